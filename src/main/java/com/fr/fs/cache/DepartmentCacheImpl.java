package com.fr.fs.cache;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.Department;
import com.fr.fs.control.dao.DepartmentDAO;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The department tree, read from the department DAO of the user data source in use when first
 * needed. The departments without parent (parent id -1) hang below a root node standing for the
 * whole company; departments whose parent is unknown (such as the marker of all departments) are
 * cached but not in the tree.
 */
public class DepartmentCacheImpl {

    /**
     * Parent id of top departments and id of the company root. The root is never put in nodes, so
     * getDepartment(-1) is null.
     */
    private static final long ROOT_ID = -1L;

    /**
     * Created when the class loads; the departments themselves are read only when first needed.
     */
    private static final DepartmentCacheImpl INSTANCE = new DepartmentCacheImpl();

    private final Map<Long, DepartmentTreeNode> nodes = new HashMap<Long, DepartmentTreeNode>();
    private DepartmentTreeNode root;
    private boolean loaded = false;

    public static DepartmentCacheImpl getInstance() {
        return INSTANCE;
    }

    private DepartmentCacheImpl() {
    }

    /**
     * Reads the departments when they are not cached yet.
     */
    public synchronized void initCacheTree() throws Exception {
        // Reading happens again only after clearCache resets the flag.
        if (loaded) {
            return;
        }
        // This drops what a failed earlier attempt left behind. If reading throws, loaded stays
        // false and the next call tries again.
        nodes.clear();
        Department company = new Department(ROOT_ID);
        company.setName(Inter.getLocText("FS-Generic-Company"));
        root = new DepartmentTreeNode(company);
        DepartmentDAO dao = FSConfig.getProviderInstance().getControl().getDepartmentDAO();
        // All nodes are made before any are linked, so a child listed before its parent still
        // finds it.
        List list = dao.findAll();
        if (list != null) {
            for (Object o : list) {
                Department department = (Department) o;
                nodes.put(department.getId(), new DepartmentTreeNode(department));
            }
            for (DepartmentTreeNode node : nodes.values()) {
                DepartmentTreeNode parent = parentOf(node.getDepartment());
                if (parent != null) {
                    parent.addNode(node);
                }
            }
        }
        loaded = true;
    }

    private DepartmentTreeNode parentOf(Department department) {
        if (department.getPid() == ROOT_ID) {
            return root;
        }
        // A department that is its own parent is kept out of the tree, so walks down the tree
        // cannot loop on it.
        return department.getPid() == department.getId() ? null : nodes.get(department.getPid());
    }

    private void ensureLoaded() {
        try {
            initCacheTree();
        } catch (Exception e) {
            // The failure is only logged. Callers go on with whatever was read, and the next call
            // reads again.
            FRContext.getLogger().error("Department Data inited failed! :" + e.getMessage(), e);
        }
    }

    /**
     * Forgets the departments; they are read again when next needed.
     */
    public synchronized void clearCache() {
        nodes.clear();
        root = null;
        loaded = false;
    }

    /**
     * Reads the departments again.
     */
    public synchronized void reInit() {
        clearCache();
        ensureLoaded();
    }

    /**
     * @return the root node (the company), whose children are the top departments
     */
    public synchronized DepartmentTreeNode getRootNode() {
        ensureLoaded();
        return root;
    }

    /**
     * @return the department, or null
     */
    public synchronized Department getDepartment(long id) {
        ensureLoaded();
        DepartmentTreeNode node = nodes.get(id);
        return node == null ? null : node.getDepartment();
    }

    /**
     * @return the department of that name below that parent, or null
     */
    public synchronized Department getDepartmentByNameAndPid(String name, long pid) {
        ensureLoaded();
        // A linear scan over all cached departments; a name is matched only under that exact
        // parent.
        for (DepartmentTreeNode node : nodes.values()) {
            Department department = node.getDepartment();
            if (department.getPid() == pid && ComparatorUtils.equals(department.getName(), name)) {
                return department;
            }
        }
        return null;
    }

    /**
     * @return the id of the department pid (when it is one) and the ids of all departments below
     * it, parents before children
     */
    public synchronized Long[] getDpidsByPid(long pid) {
        ensureLoaded();
        List<Long> ids = new ArrayList<Long>();
        // Pid -1 gives every department in the tree but not -1 itself, since only real departments
        // add their own id.
        DepartmentTreeNode node = pid == ROOT_ID ? root : nodes.get(pid);
        if (node != null) {
            if (node != root) {
                ids.add(pid);
            }
            addDescendants(node, ids);
        }
        return ids.toArray(new Long[ids.size()]);
    }

    private static void addDescendants(DepartmentTreeNode node, List<Long> ids) {
        for (DepartmentTreeNode child : node.getChildren()) {
            ids.add(child.getDepartment().getId());
            addDescendants(child, ids);
        }
    }

    /**
     * Caches a new or changed department.
     */
    public synchronized void cache(Department department) {
        // Negative ids are skipped, so the company root and the all-departments marker are never
        // cached this way.
        if (department == null || department.getId() < 0) {
            return;
        }
        ensureLoaded();
        DepartmentTreeNode old = nodes.get(department.getId());
        DepartmentTreeNode node = new DepartmentTreeNode(department);
        if (old != null) {
            // The new node takes over the old one's children, so a changed department keeps its
            // subtree. Taking the old node out of its old parent covers a department moved to
            // another parent.
            for (DepartmentTreeNode child : old.getChildren()) {
                node.addNode(child);
            }
            DepartmentTreeNode oldParent = parentOf(old.getDepartment());
            if (oldParent != null) {
                oldParent.removeNode(old);
            }
        }
        nodes.put(department.getId(), node);
        DepartmentTreeNode parent = parentOf(department);
        if (parent != null) {
            parent.addNode(node);
        }
        // Adopts departments that name this one as parent but were not linked yet, such as those
        // cached before it.
        for (DepartmentTreeNode other : nodes.values()) {
            if (other != node && other.getDepartment().getPid() == department.getId() && !node.getChildren().contains(other)) {
                node.addNode(other);
            }
        }
    }

    /**
     * Renames a cached department.
     */
    public synchronized void cacheNewName(long id, String name) {
        // Renames the cached Department object itself; the data source is not written.
        Department department = getDepartment(id);
        if (department != null) {
            department.setName(name);
        }
    }

    /**
     * Deletes the department from the data source and the cache. The departments below it stay,
     * as DepartmentControl.deleteDepartment takes out the role and user cache of this one only.
     *
     * @return whether it was deleted
     */
    public synchronized boolean removeCache(long id) throws Exception {
        ensureLoaded();
        DepartmentTreeNode node = nodes.get(id);
        if (node == null) {
            return false;
        }
        // The data source is written before the cache. If deleteByID throws, the cache is
        // unchanged; if it returns false, the department still leaves the cache.
        boolean result = FSConfig.getProviderInstance().getControl().getDepartmentDAO().deleteByID(id);
        // The children stay in nodes but lose their link to the tree. Their paths then start at
        // themselves.
        nodes.remove(id);
        DepartmentTreeNode parent = parentOf(node.getDepartment());
        if (parent != null) {
            parent.removeNode(node);
        }
        return result;
    }

    /**
     * @return the names of the departments from the top down to this one, joined by splitChar
     * ("-" when null); null for an unknown department
     */
    public synchronized String getShowDepartmentName(long id, String splitChar) {
        Long[] path = getDepartmentPath(id);
        if (path == null) {
            return null;
        }
        String split = splitChar == null ? "-" : splitChar;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < path.length; i++) {
            if (i > 0) {
                sb.append(split);
            }
            // Not null, because the path ids were just taken from nodes under the same lock.
            sb.append(getDepartment(path[i]).getName());
        }
        return sb.toString();
    }

    /**
     * @return the ids of the departments from the top down to this one, or null for an unknown
     * department
     */
    public synchronized Long[] getDepartmentPath(long id) {
        ensureLoaded();
        List<Long> path = new ArrayList<Long>();
        DepartmentTreeNode node = nodes.get(id);
        // The contains check stops on a cycle: with A under B and B under A, A's path is [B, A].
        while (node != null && !path.contains(node.getDepartment().getId())) {
            path.add(0, node.getDepartment().getId());
            // A top department's parent -1 is not in nodes, so the walk ends there without the
            // company. With C under B and B at the top, C's path is [B, C].
            node = nodes.get(node.getDepartment().getPid());
        }
        return path.isEmpty() ? null : path.toArray(new Long[path.size()]);
    }
}
