package com.fr.fs.cache;

import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A node of the cached department tree: a department and the nodes of its child departments,
 * in the order of their ids.
 */
public class DepartmentTreeNode implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The id a department privilege gives to mean all departments. */
    private static final long ALL_DEPARTMENTS = -1L;
    /** The privilege type of departments (roles are type 1). */
    private static final int DEPARTMENT_TYPE = 0;

    private final Department department;
    private final List<DepartmentTreeNode> children = new ArrayList<DepartmentTreeNode>();

    DepartmentTreeNode(Department department) {
        this.department = department;
    }

    public Department getDepartment() {
        return department;
    }

    void addNode(DepartmentTreeNode node) {
        int index = 0;
        // Inserts before the first child with an equal or higher id, so children stay sorted:
        // adding 4 to 2, 5 gives 2, 4, 5.
        while (index < children.size() && children.get(index).department.getId() < node.department.getId()) {
            index++;
        }
        children.add(index, node);
    }

    boolean removeNode(DepartmentTreeNode node) {
        // DepartmentTreeNode does not override equals, so this removes only that very node object.
        return children.remove(node);
    }

    List<DepartmentTreeNode> getChildren() {
        // Returns the live list, which addNode and removeNode change.
        return children;
    }

    /**
     * @return the nodes of the child departments
     */
    public DepartmentTreeNode[] getNodes() {
        return children.toArray(new DepartmentTreeNode[children.size()]);
    }

    /**
     * The highest departments below this node that the user has department privilege on (with
     * their whole subtrees): a child the user may manage is taken, else the search goes on in
     * its children.
     *
     * @param userID     the user
     * @param privileges the user's department and role privileges, or null to look them up
     * @return the nodes
     */
    public DepartmentTreeNode[] getNodes(long userID, Set<RoleDepAndCRolePrivilege> privileges) {
        if (privileges == null) {
            try {
                privileges = UserCacheImpl.getInstance().getAllDepAndCRolePrivileges(userID);
            } catch (Exception e) {
                // A failed lookup counts as no privileges, and no node is returned.
                privileges = null;
            }
        }
        Set<Long> allowed = new HashSet<Long>();
        if (privileges != null) {
            for (RoleDepAndCRolePrivilege privilege : privileges) {
                if (privilege.getType() == DEPARTMENT_TYPE) {
                    allowed.add(privilege.getDeporcroleid());
                }
            }
        }
        // The all-departments privilege returns only the direct children, each with its whole
        // subtree.
        if (allowed.contains(ALL_DEPARTMENTS)) {
            return getNodes();
        }
        List<DepartmentTreeNode> result = new ArrayList<DepartmentTreeNode>();
        collectAllowed(allowed, result);
        return result.toArray(new DepartmentTreeNode[result.size()]);
    }

    private void collectAllowed(Set<Long> allowed, List<DepartmentTreeNode> result) {
        for (DepartmentTreeNode child : children) {
            // A taken child's subtree is not searched, so departments below it are never listed on
            // their own.
            if (allowed.contains(child.department.getId())) {
                result.add(child);
            } else {
                child.collectAllowed(allowed, result);
            }
        }
    }

    /**
     * @return the department's JSON with its subtree under "ChildNodes"
     */
    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = department.createJSONConfig();
        if (children.isEmpty()) {
            // A department without children is marked as a leaf and gets no "ChildNodes" key.
            jo.put("leaf", true);
            jo.put("hasChildren", false);
        } else {
            JSONArray array = new JSONArray();
            for (DepartmentTreeNode child : children) {
                array.put(child.createJSONConfig());
            }
            jo.put("ChildNodes", array);
            jo.put("hasChildren", true);
        }
        return jo;
    }
}
