/*
 * Serves the platform's lookups of users, departments, posts, roles, privileges and favourites
 * when users come from a data set. reinit turns each row into users, departments (tree-shaped or
 * by name), posts, jobs and role names, and asks the shared Store for their ids, so a name read
 * again keeps its id. Roles made on the platform, company roles, privileges and favourites are
 * read and written straight in the Store. All instance methods synchronize on the one instance,
 * and getInstance reads the data set once until release drops it. Privilege updates go through a
 * Kind that builds a privilege from an item and tells which stored privilege it replaces.
 */
package com.fr.fs.cache.tabledata;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.data.dao.ClassArrayKey;
import com.fr.data.dao.RelationObject;
import com.fr.data.impl.RecursionDataModel;
import com.fr.data.impl.RecursionTableData;
import com.fr.file.DatasourceManager;
import com.fr.fs.PlateFactory;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.FavoriteNode;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleESPrivilege;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.cache.Job;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.fun.PlateProvider;
import com.fr.fs.web.FSConstants;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The platform's users when they come from a data set (the user source of type 1): users,
 * departments, posts, jobs and custom role names are read from the data set's rows; the roles
 * made on the platform, company roles, privileges and favourites are kept in a {@link Store}
 * that the source writes into the platform config. A user's id is its row; custom roles get
 * ids from -1000 down, departments and posts keep the ids they got first.
 */
public class TableDataSyncDB implements TableDataSyncDBProvider {

    /** The highest id of a custom role of the data set; lower ones follow. */
    public static final long FIRST_ROLE_ID = -1000L;

    /**
     * Parent id of top-level departments. The all-department marker uses MARKER_PARENT instead, so
     * a lookup by parent NO_PARENT never returns the marker.
     */
    private static final long NO_PARENT = -1L;
    private static final long MARKER_PARENT = -2L;
    /** The deepest department tree read from tree-shaped data. */
    private static final int MAX_LEVEL = 64;

    /**
     * Made and read on the first getInstance and cleared by release. Both methods are static
     * synchronized, so they share the class lock.
     */
    private static TableDataSyncDB instance;

    /**
     * Taken from TableDataDAOControl when the instance is made. The id maps, platform roles,
     * privileges and favourites all live here and outlast reinit, which never clears them.
     */
    private final Store store;

    /**
     * Holds one entry per row with a non-empty user name. A name on several rows therefore appears
     * several times here, while usersByName keeps only the first row's User.
     */
    private final List<TableDataUser> tableDataUsers = new ArrayList<TableDataUser>();
    /**
     * Keyed by user id, in the order users first appear in the rows; findAllUser and
     * findUserSetBySRoleId iterate in this order.
     */
    private final Map<Long, User> usersById = new LinkedHashMap<Long, User>();
    private final Map<String, User> usersByName = new HashMap<String, User>();
    /**
     * Maps a user id to the (department id, post id) pairs from every row of that user. The
     * LinkedHashSet per user drops repeated pairs.
     */
    private final Map<Long, Set<Job>> jobs = new HashMap<Long, Set<Job>>();
    /** User name to the names of the roles the data set gives. */
    private final Map<String, Set<String>> tableRoles = new HashMap<String, Set<String>>();
    /**
     * Rebuilt on every reinit from store ids. It starts with the all-department marker, so the
     * marker comes first in findAllDepartment.
     */
    private final Map<Long, Department> departments = new LinkedHashMap<Long, Department>();
    /**
     * Rebuilt like departments, and it starts with the all-post marker.
     */
    private final Map<Long, Post> posts = new LinkedHashMap<Long, Post>();

    /** Read state of tree-shaped data: the mark and parent mark of each row. */
    private String[] rowMarks;
    /**
     * Same length and row index as rowMarks. The parent mark comes from the parent column or, when
     * there is none, from the model.
     */
    private String[] rowParentMarks;
    /**
     * Holds the department column's text per row; it names the department a mark creates.
     */
    private String[] rowDepartmentNames;

    /**
     * @return the instance, reading the data set when it is made
     */
    public static synchronized TableDataSyncDB getInstance() {
        // The first caller builds the instance and reads the data set. An exception from reinit is
        // only logged, so the instance keeps whatever was read before the failure and is not read
        // again until release.
        if (instance == null) {
            instance = new TableDataSyncDB(TableDataDAOControl.getInstance().getStore());
            try {
                instance.reinit();
            } catch (Exception e) {
                FRContext.getLogger().error("Users of the data set not read: " + e.getMessage(), e);
            }
        }
        return instance;
    }

    /**
     * Drops what was read from the data set; it is read again when next needed.
     */
    public static synchronized void release() {
        // The next getInstance builds a new instance over the store TableDataDAOControl then
        // gives, so a changed data set or column setting is seen only after this call.
        instance = null;
    }

    private TableDataSyncDB(Store store) {
        this.store = store;
    }

    // reading the data set

    public synchronized void reinit() throws Exception {
        // Everything taken from the data set is dropped first. The store is kept, so names read
        // again get back their old ids.
        tableDataUsers.clear();
        usersById.clear();
        usersByName.clear();
        jobs.clear();
        tableRoles.clear();
        departments.clear();
        posts.clear();
        // The marker department and post are added before any row, so they take their store ids
        // even when the data set is missing or empty.
        addMarkers();

        TableDataDAOControl control = TableDataDAOControl.getInstance();
        String name = control.getTableDataName();
        // An empty name or an unknown data set leaves only the markers.
        TableData tableData = StringUtils.isEmpty(name) ? null : DatasourceManager.getProviderInstance().getTableData(name);
        if (tableData == null) {
            return;
        }
        DataModel model = tableData.createDataModel(Calculator.createCalculator());
        int rows = model.getRowCount();
        int departmentColumn = control.getColumnIndex(TableDataDAOControl.DEPARTMENT);
        int postColumn = control.getColumnIndex(TableDataDAOControl.POST);
        // Tree-shaped data is read first so that rowMarks is set. The row loop below then takes
        // each row's department from its mark instead of from the department column's text.
        if (tableData instanceof RecursionTableData && model instanceof RecursionDataModel) {
            readTree((RecursionTableData) tableData, (RecursionDataModel) model, departmentColumn);
        }
        // Rows with an empty user name are skipped entirely, so they give no user, job or role.
        for (int row = 0; row < rows; row++) {
            String username = text(model, row, control.getColumnIndex(TableDataDAOControl.USER_NAME));
            if (StringUtils.isEmpty(username)) {
                continue;
            }
            TableDataUser tdUser = new TableDataUser(row, username, text(model, row, control.getColumnIndex(TableDataDAOControl.PASSWORD)));
            tdUser.setName(text(model, row, control.getColumnIndex(TableDataDAOControl.REAL_NAME)));
            tdUser.setEmail(text(model, row, control.getColumnIndex(TableDataDAOControl.EMAIL)));
            tdUser.setMobile(text(model, row, control.getColumnIndex(TableDataDAOControl.MOBILE)));
            // The department, post and role values stay on the row's TableDataUser as read, even
            // for tree data where the department comes from the mark.
            tdUser.setDepartmentValue(text(model, row, departmentColumn));
            tdUser.setPostValue(text(model, row, postColumn));
            tdUser.setRoleValue(text(model, row, control.getColumnIndex(TableDataDAOControl.ROLE)));
            tableDataUsers.add(tdUser);

            // A name seen before keeps its first User, but this row's job and role are still
            // added. For example, rows 3 and 7 that both name amy, in departments Sales and HR,
            // give amy one user and two jobs.
            User user = usersByName.get(username);
            if (user == null) {
                user = tdUser.getUser();
                usersByName.put(username, user);
                usersById.put(user.getId(), user);
            }
            Department department = rowMarks != null ? treeDepartmentOf(row) : flatDepartment(tdUser.getDepartmentValue());
            // A job needs both a department and a post. A post named only on rows without a
            // department never becomes a Post.
            if (department != null && StringUtils.isNotEmpty(tdUser.getPostValue())) {
                Post post = post(tdUser.getPostValue());
                addTo(jobs, user.getId(), new Job(department.getId(), post.getId()));
            }
            if (StringUtils.isNotEmpty(tdUser.getRoleValue())) {
                addTo(tableRoles, username, tdUser.getRoleValue());
                // The data set's role names get their store id here, so role and
                // findSRoleByUserName find an id already kept for them.
                store.roleId(tdUser.getRoleValue());
            }
        }
        // The row arrays serve only this read. Once they are null, later calls to
        // initRecursionTableDataDepartment return at once.
        rowMarks = null;
        rowParentMarks = null;
        rowDepartmentNames = null;
    }

    /**
     * The marker department's store key is its plain name, apart from the "name:" and "mark:" keys
     * of read departments, so no read department can take its id.
     */
    private void addMarkers() {
        Department all = new Department(FSConstants.COMPANYROLE.DEPARTMENT_ALL_NAME, "", MARKER_PARENT);
        all.setId(store.departmentId(FSConstants.COMPANYROLE.DEPARTMENT_ALL_NAME));
        departments.put(all.getId(), all);
        post(FSConstants.COMPANYROLE.POST_ALL_NAME);
    }

    /**
     * Copies the marks, parent marks and department names per row, then builds the department tree
     * from the top down, starting at level 0.
     */
    private void readTree(RecursionTableData tableData, RecursionDataModel model, int departmentColumn) throws Exception {
        int rows = model.getRowCount();
        rowMarks = new String[rows];
        rowParentMarks = new String[rows];
        rowDepartmentNames = new String[rows];
        int markColumn = tableData.getMarkFieldIndex();
        int parentColumn = tableData.getParentmarkFieldIndex();
        for (int row = 0; row < rows; row++) {
            rowMarks[row] = text(model, row, markColumn);
            rowParentMarks[row] = parentColumn < 0 ? model.getParentValue(row) : text(model, row, parentColumn);
            rowDepartmentNames[row] = text(model, row, departmentColumn);
        }
        initRecursionTableDataDepartment(null, model, 0);
    }

    /**
     * Reads the departments below dp (the top ones when dp is null) from tree-shaped data: each
     * mark whose parent mark is dp's becomes a department, named by the department column.
     */
    public synchronized void initRecursionTableDataDepartment(Department dp, RecursionDataModel rdm, int level) throws Exception {
        // Recursion stops past MAX_LEVEL. Departments more than 64 levels below a top one are not
        // made, and rows inside them find no department.
        if (rowMarks == null || level > MAX_LEVEL) {
            return;
        }
        // Collects all non-empty marks, used to tell whether a row's parent mark names some row.
        Set<String> marks = new HashSet<String>();
        for (String mark : rowMarks) {
            if (StringUtils.isNotEmpty(mark)) {
                marks.add(mark);
            }
        }
        // The parent's mark is found back from its store key.
        String parentMark = dp == null ? null : markOf(dp);
        // A mark shared by several rows, such as several users of one department, makes one
        // department per call, named from the first such row.
        Set<String> done = new HashSet<String>();
        for (int row = 0; row < rowMarks.length; row++) {
            String mark = rowMarks[row];
            if (StringUtils.isEmpty(mark) || done.contains(mark)) {
                continue;
            }
            String rowParent = rowParentMarks[row];
            // A row is top when its parent mark is empty, names no row, or is its own mark. For
            // example, rows A (parent empty), B (parent A) and C (parent Z, with no row Z) make A
            // and C top and B a child of A.
            boolean top = StringUtils.isEmpty(rowParent) || !marks.contains(rowParent) || ComparatorUtils.equals(rowParent, mark);
            // With dp null only top rows match; otherwise only non-top rows whose parent mark is
            // dp's mark.
            if (dp == null ? top : !top && ComparatorUtils.equals(rowParent, parentMark)) {
                done.add(mark);
                Department department = new Department(rowDepartmentNames[row], "", dp == null ? NO_PARENT : dp.getId());
                // The id is keyed by the mark alone, so the same mark keeps its id across reads
                // whatever its name or parent.
                department.setId(store.departmentId("mark:" + mark));
                departments.put(department.getId(), department);
                // Goes depth first: a department's whole subtree is built before the next sibling.
                initRecursionTableDataDepartment(department, rdm, level + 1);
            }
        }
    }

    /**
     * Reverse lookup over every store department key. Each key has its own id, so at most one
     * "mark:" entry matches, and a department read by name gets null.
     */
    private String markOf(Department department) {
        for (Map.Entry<String, Long> entry : store.departmentIds.entrySet()) {
            if (entry.getValue() == department.getId() && entry.getKey().startsWith("mark:")) {
                return entry.getKey().substring("mark:".length());
            }
        }
        return null;
    }

    /**
     * Rows with an empty mark, or whose department was not made in this read, get null and so no
     * job.
     */
    private Department treeDepartmentOf(int row) {
        String mark = rowMarks[row];
        return StringUtils.isEmpty(mark) ? null : departments.get(store.departmentIds.get("mark:" + mark));
    }

    /**
     * Departments read by name are flat: each distinct name is one top-level department keyed
     * "name:" + name, so two rows naming Sales share one.
     */
    private Department flatDepartment(String name) {
        if (StringUtils.isEmpty(name)) {
            return null;
        }
        long id = store.departmentId("name:" + name);
        Department department = departments.get(id);
        if (department == null) {
            department = new Department(name, "", NO_PARENT);
            department.setId(id);
            departments.put(id, department);
        }
        return department;
    }

    /**
     * Posts are keyed by name alone, so equal names share one Post, and the id stays the same
     * across reads.
     */
    private Post post(String name) {
        long id = store.postId(name);
        Post post = posts.get(id);
        if (post == null) {
            post = new Post(name, "");
            post.setId(id);
            posts.put(id, post);
        }
        return post;
    }

    /**
     * A column index below zero or past the last column gives "", as does a null cell, so unmapped
     * columns read as empty.
     */
    private static String text(DataModel model, int row, int column) throws Exception {
        if (column < 0 || column >= model.getColumnCount()) {
            return "";
        }
        Object value = model.getValueAt(row, column);
        return value == null ? "" : value.toString();
    }

    /**
     * Uses insertion-ordered sets, so a repeated value is dropped and the order of first addition
     * is kept.
     */
    private static <K, V> void addTo(Map<K, Set<V>> map, K key, V value) {
        Set<V> set = map.get(key);
        if (set == null) {
            set = new LinkedHashSet<V>();
            map.put(key, set);
        }
        set.add(value);
    }

    // users, departments and posts

    public synchronized User findUserByUserId(long userId) {
        return usersById.get(userId);
    }

    /**
     * Each list getter returns a new list, so changes made by callers do not reach the maps.
     */
    public synchronized List<User> findAllUser() {
        return new ArrayList<User>(usersById.values());
    }

    public synchronized List<TableDataUser> getAllTableDataUsers() {
        return new ArrayList<TableDataUser>(tableDataUsers);
    }

    public synchronized User findUserByUserName(String name) {
        return name == null ? null : usersByName.get(name);
    }

    /**
     * @return the user's jobs (Job)
     */
    public synchronized Iterator findJobsByUserId(long userID) {
        // The iterator runs over a copy, so it never fails on later changes, and its remove leaves
        // the jobs untouched.
        Set<Job> set = jobs.get(userID);
        return set == null ? new ArrayList<Job>().iterator() : new ArrayList<Job>(set).iterator();
    }

    public synchronized String findPostNameById(long postId) {
        Post post = posts.get(postId);
        return post == null ? null : post.getPostname();
    }

    /**
     * @return the ids of the users holding the post (by name) in the department; a null
     * department or post matches any
     */
    public synchronized Set<Long> findUserSetByDpAndPost(Department department, String postName) {
        // Departments match by id but posts by name, through findPostNameById. A user with several
        // matching jobs is added once.
        Set<Long> ids = new LinkedHashSet<Long>();
        for (Map.Entry<Long, Set<Job>> entry : jobs.entrySet()) {
            for (Job job : entry.getValue()) {
                if ((department == null || job.getDepartmentID() == department.getId())
                        && (postName == null || ComparatorUtils.equals(findPostNameById(job.getPostID()), postName))) {
                    ids.add(entry.getKey());
                }
            }
        }
        return ids;
    }

    public synchronized Post findPostById(long postID) {
        return posts.get(postID);
    }

    public synchronized List<Post> findAllPost() {
        return new ArrayList<Post>(posts.values());
    }

    /**
     * A linear scan in insertion order. Post names are unique here, since post ids are keyed by
     * name.
     */
    public synchronized Post findPostByPostName(String name) {
        for (Post post : posts.values()) {
            if (ComparatorUtils.equals(post.getPostname(), name)) {
                return post;
            }
        }
        return null;
    }

    public synchronized Department findDepartmentByID(long departmentID) {
        return departments.get(departmentID);
    }

    public synchronized List<Department> findAllDepartment() {
        return new ArrayList<Department>(departments.values());
    }

    /**
     * Only departments with the given parent id match, so top-level ones need NO_PARENT (-1) and
     * the marker needs MARKER_PARENT (-2).
     */
    public synchronized Department findDepartmentByDPNameAndPid(String name, long pID) {
        for (Department department : departments.values()) {
            if (department.getPid() == pID && ComparatorUtils.equals(department.getName(), name)) {
                return department;
            }
        }
        return null;
    }

    /**
     * @param departmentID the department
     * @param highStyle    true for relations holding the User and Post objects, false for ids
     * @return the job relations (user, post) of the department's users
     */
    public synchronized Iterator findUserAndPostIterator(long departmentID, boolean highStyle) {
        List<RelationObject> list = new ArrayList<RelationObject>();
        ClassArrayKey key = ClassArrayKey.getInstance(new Class[]{User.class, Post.class});
        for (Map.Entry<Long, Set<Job>> entry : jobs.entrySet()) {
            for (Job job : entry.getValue()) {
                if (job.getDepartmentID() != departmentID) {
                    continue;
                }
                Object[] values = highStyle
                        ? new Object[]{usersById.get(entry.getKey()), posts.get(job.getPostID())}
                        : new Object[]{entry.getKey(), job.getPostID()};
                // The first argument of each relation is its position in the list: 0, 1, 2 and so
                // on.
                list.add(RelationObject.getInstance(list.size(), key, values, highStyle));
            }
        }
        return list.iterator();
    }

    // custom roles

    private Set<String> roleNames() {
        // Data-set names come first, then the names of roles made on the platform; a name given
        // both ways is kept once.
        Set<String> names = new LinkedHashSet<String>();
        for (Set<String> roles : tableRoles.values()) {
            names.addAll(roles);
        }
        for (CustomRole role : store.addedRoles.values()) {
            names.add(role.getRolename());
        }
        return names;
    }

    private CustomRole role(String name) {
        // Only current names give a role. A name kept in the store whose data-set rows are gone
        // returns null.
        if (name == null || !roleNames().contains(name)) {
            return null;
        }
        long id = store.roleId(name);
        CustomRole added = store.addedRoles.get(id);
        // Builds a new CustomRole on each call, so changing the result changes nothing kept. Only
        // roles made on the platform carry a description.
        CustomRole role = new CustomRole(name, added == null ? "" : added.getDescription());
        role.setId(id);
        return role;
    }

    /**
     * Reverse lookup of the id over every store role name; null when no name has that id.
     */
    private String roleName(long id) {
        for (Map.Entry<String, Long> entry : store.roleIds.entrySet()) {
            if (entry.getValue() == id) {
                return entry.getKey();
            }
        }
        return null;
    }

    public synchronized CustomRole findSRoleBySRoleName(String name) {
        return role(name);
    }

    public synchronized CustomRole findSRoleBySRoleID(long id) {
        return role(roleName(id));
    }

    /**
     * @return relations holding the ids of the user's custom roles
     */
    public synchronized Set<RelationObject> findSRoleByUserName(String name) {
        Set<RelationObject> set = new LinkedHashSet<RelationObject>();
        ClassArrayKey key = ClassArrayKey.getInstance(new Class[]{CustomRole.class});
        for (String roleName : rolesOf(name)) {
            // Each relation carries only the role id, at position -1.
            set.add(RelationObject.getInstance(-1, key, new Object[]{store.roleId(roleName)}, false));
        }
        return set;
    }

    private Set<String> rolesOf(String username) {
        Set<String> names = new LinkedHashSet<String>();
        if (tableRoles.containsKey(username)) {
            names.addAll(tableRoles.get(username));
        }
        if (store.userRoles.containsKey(username)) {
            names.addAll(store.userRoles.get(username));
        }
        // Names that no longer exist are dropped. A platform grant of a role the data set stopped
        // giving stays in the store but is not returned.
        names.retainAll(roleNames());
        return names;
    }

    public synchronized boolean addSRole(String name, CustomRole sRole) {
        // Returns false when the role does not exist or the user already has it from either
        // source. The user name itself is not checked against the users read.
        if (name == null || sRole == null || role(sRole.getRolename()) == null || rolesOf(name).contains(sRole.getRolename())) {
            return false;
        }
        addTo(store.userRoles, name, sRole.getRolename());
        return true;
    }

    /**
     * Makes a new custom role; the role gets its id. False when the name is taken.
     */
    public synchronized boolean addSRole(CustomRole sRole) {
        // The name must be new among both data-set and platform roles.
        if (sRole == null || StringUtils.isEmpty(sRole.getRolename()) || roleNames().contains(sRole.getRolename())) {
            return false;
        }
        // store.roleId reuses any id the store already holds for this name, else takes the next
        // one down. The caller's object gets the id, and the store keeps its own CustomRole, so
        // later changes to sRole are not seen there.
        sRole.setId(store.roleId(sRole.getRolename()));
        CustomRole kept = new CustomRole(sRole.getRolename(), sRole.getDescription());
        kept.setId(sRole.getId());
        store.addedRoles.put(kept.getId(), kept);
        return true;
    }

    /**
     * Takes the role from a user; roles the data set gives can't be taken.
     */
    public synchronized boolean removeSRole(String name, CustomRole sRole) {
        // Only platform grants are looked at, so removing a role the data set gives returns false.
        Set<String> roles = name == null ? null : store.userRoles.get(name);
        return sRole != null && roles != null && roles.remove(sRole.getRolename());
    }

    /**
     * Deletes a role made on the platform, with its users and privileges; roles of the data set
     * can't be deleted.
     */
    public synchronized boolean removeSRole(CustomRole sRole) {
        if (sRole == null) {
            return false;
        }
        // A role without a name is found by its id.
        String name = sRole.getRolename() != null ? sRole.getRolename() : roleName(sRole.getId());
        long id = store.roleId(name);
        // Only roles in addedRoles can be deleted; for a data-set role nothing changes and false
        // comes back.
        if (store.addedRoles.remove(id) == null) {
            return false;
        }
        for (Set<String> roles : store.userRoles.values()) {
            roles.remove(name);
        }
        store.privileges.remove("S" + name);
        // The name's id is dropped only when the data set does not also give that name, so a
        // data-set role keeps its id.
        if (!roleNames().contains(name)) {
            store.roleIds.remove(name);
        }
        return true;
    }

    /**
     * Renames a role made on the platform.
     */
    public synchronized boolean updateSRoleName(long id, String name) {
        CustomRole role = store.addedRoles.get(id);
        // Only platform roles can be renamed, and not to an empty name or one already in use.
        if (role == null || StringUtils.isEmpty(name) || roleNames().contains(name)) {
            return false;
        }
        String old = role.getRolename();
        role.setRolename(name);
        // The id moves to the new name, and the user grants and privileges follow it. For example,
        // renaming role -1003 from Sales to Ops moves the privilege key "SSales" to "SOps".
        store.roleIds.remove(old);
        store.roleIds.put(name, id);
        for (Set<String> roles : store.userRoles.values()) {
            if (roles.remove(old)) {
                roles.add(name);
            }
        }
        Privileges privileges = store.privileges.remove("S" + old);
        if (privileges != null) {
            store.privileges.put("S" + name, privileges);
        }
        return true;
    }

    /**
     * Gives one role per name in roleNames order, data-set roles first.
     */
    public synchronized List<Object> findAllSRole() {
        List<Object> list = new ArrayList<Object>();
        for (String name : roleNames()) {
            list.add(role(name));
        }
        return list;
    }

    /**
     * @param highStyle true for relations holding the users, false for their ids
     * @return relations of the role's users
     */
    public synchronized Set<RelationObject> findUserSetBySRoleId(long id, boolean highStyle) {
        Set<RelationObject> set = new LinkedHashSet<RelationObject>();
        String name = roleName(id);
        if (name == null) {
            return set;
        }
        ClassArrayKey key = ClassArrayKey.getInstance(new Class[]{User.class});
        // Only users read from the data set are found. A platform grant for a name with no row
        // adds nothing.
        for (User user : usersById.values()) {
            if (rolesOf(user.getUsername()).contains(name)) {
                // With highStyle the relation holds the User, else its id; the cast lets both go
                // into one Object array.
                set.add(RelationObject.getInstance(-1, key, new Object[]{highStyle ? user : (Object) user.getId()}, highStyle));
            }
        }
        return set;
    }

    public synchronized void addUsersToSRole(CustomRole sRole, Set<User> users) {
        if (sRole == null || users == null) {
            return;
        }
        // Each user goes through addSRole, so users who already have the role or a missing role
        // are passed over silently.
        for (User user : users) {
            String username = nameOf(user);
            if (username != null) {
                addSRole(username, sRole);
            }
        }
    }

    /**
     * Takes from the users every role given on the platform.
     */
    public synchronized void removeUsersFromSRole(Set<User> users) {
        if (users == null) {
            return;
        }
        for (User user : users) {
            // Takes the user's whole set of platform grants, whatever the role; roles given by the
            // data set stay.
            store.userRoles.remove(nameOf(user));
        }
    }

    public synchronized void removeUsersFromSRole(Set<User> users, CustomRole sRole) {
        if (users == null || sRole == null) {
            return;
        }
        for (User user : users) {
            removeSRole(nameOf(user), sRole);
        }
    }

    /**
     * Prefers the name on the object. A User carrying only an id is looked up among the users
     * read, and null comes back when neither gives a name.
     */
    private String nameOf(User user) {
        if (user == null) {
            return null;
        }
        if (user.getUsername() != null) {
            return user.getUsername();
        }
        User known = usersById.get(user.getId());
        return known == null ? null : known.getUsername();
    }

    // favourites

    public synchronized void saveFavoriteNode(FavoriteNode fn) {
        // An id below zero marks a new node, which gets the next favourite id. A node that has an
        // id is stored over any node with the same id.
        if (fn.getId() < 0) {
            fn.setId(store.nextFavoriteId++);
        }
        store.favorites.put(fn.getId(), fn);
    }

    public synchronized FavoriteNode findFavoriteById(long id) {
        return store.favorites.get(id);
    }

    public synchronized void deleteFavoriteNode(FavoriteNode fn) {
        store.favorites.remove(fn.getId());
    }

    public synchronized List<FavoriteNode> findFavoriteNodes(long userID) {
        List<FavoriteNode> list = new ArrayList<FavoriteNode>();
        for (FavoriteNode node : store.favorites.values()) {
            if (node.getUserId() == userID) {
                list.add(node);
            }
        }
        return list;
    }

    /**
     * Removes every node of the user on that entry, not just the first.
     */
    public synchronized void deleteFavoriteNode(long userID, int entryType, long entryID) {
        Iterator<FavoriteNode> it = store.favorites.values().iterator();
        while (it.hasNext()) {
            FavoriteNode node = it.next();
            if (node.getUserId() == userID && node.getType() == entryType && node.getEntryid() == entryID) {
                it.remove();
            }
        }
    }

    // company roles

    public synchronized CompanyRole findJRoleByCompanyRoleID(long id) {
        return store.companyRoles.get(id);
    }

    public synchronized List<CompanyRole> findAllJRole() {
        return new ArrayList<CompanyRole>(store.companyRoles.values());
    }

    /**
     * Stores the company role; a new one (id below 0) gets its id.
     */
    public synchronized void saveJRole(CompanyRole jRole) {
        // Ids start at 1 and only rise. A role with an id of zero or above replaces the company
        // role stored under that id.
        if (jRole.getId() < 0) {
            jRole.setId(store.nextCompanyRoleId++);
        }
        store.companyRoles.put(jRole.getId(), jRole);
    }

    public synchronized List<CompanyRole> findJRoleByPost(Post jPost) {
        List<CompanyRole> list = new ArrayList<CompanyRole>();
        for (CompanyRole role : store.companyRoles.values()) {
            // A null post matches no role.
            if (jPost != null && role.getPostId() == jPost.getId()) {
                list.add(role);
            }
        }
        return list;
    }

    public synchronized List<CompanyRole> findJRoleByDepartment(Long departmentID) {
        List<CompanyRole> list = new ArrayList<CompanyRole>();
        for (CompanyRole role : store.companyRoles.values()) {
            if (departmentID != null && role.getDepartmentId() == departmentID) {
                list.add(role);
            }
        }
        return list;
    }

    public synchronized List<CompanyRole> findJRoleByPostAndDepartment(Long postID, Long[] departmentIDs) {
        List<CompanyRole> list = new ArrayList<CompanyRole>();
        if (postID == null || departmentIDs == null) {
            return list;
        }
        for (CompanyRole role : store.companyRoles.values()) {
            if (role.getPostId() != postID) {
                continue;
            }
            // A role is listed once even when several of the given departments match, because the
            // loop breaks at the first match.
            for (Long departmentID : departmentIDs) {
                if (departmentID != null && role.getDepartmentId() == departmentID) {
                    list.add(role);
                    break;
                }
            }
        }
        return list;
    }

    // privileges

    private static String companyKey(long id) {
        // Company roles file their privileges under "J" + id, for example "J12".
        return "J" + id;
    }

    /**
     * Custom roles file under "S" + name, so an unknown id gives a null key and every lookup
     * through it yields nothing.
     */
    private String customKey(long id) {
        String name = roleName(id);
        return name == null ? null : "S" + name;
    }

    private static String customKey(String name) {
        return name == null ? null : "S" + name;
    }

    private Privileges privileges(String key) {
        return key == null ? null : store.privileges.get(key);
    }

    /**
     * Makes and stores an empty Privileges when the key has none. The update methods call this
     * only after known passes, so unknown roles get no entry.
     */
    private Privileges privilegesToChange(String key) {
        Privileges privileges = store.privileges.get(key);
        if (privileges == null) {
            privileges = new Privileges();
            store.privileges.put(key, privileges);
        }
        return privileges;
    }

    /**
     * Each item is cloned through a public clone method found by reflection; where that fails, the
     * item itself goes in. The returned set is always new, so callers can change it without
     * touching the stored list.
     */
    private static <T> Set<T> copies(List<T> list) {
        Set<T> set = new LinkedHashSet<T>();
        if (list != null) {
            for (T item : list) {
                try {
                    set.add((T) item.getClass().getMethod("clone").invoke(item));
                } catch (Exception e) {
                    set.add(item);
                }
            }
        }
        return set;
    }

    public synchronized Set<RoleTemplatePrivilege> findTemplatePrivilegeByCompanyRoleId(long companyRoleID) {
        // Each find method takes one list of the role's Privileges; a role with no entry gives an
        // empty set.
        Privileges p = privileges(companyKey(companyRoleID));
        return copies(p == null ? null : p.templates);
    }

    public synchronized Set<RoleTemplatePrivilege> findTemplatePrivilegeByCustomRoleId(long customRoleID) {
        Privileges p = privileges(customKey(customRoleID));
        return copies(p == null ? null : p.templates);
    }

    public synchronized Set<RoleTemplatePrivilege> findTemplatePrivilegeByCustomRoleName(String customRoleName) {
        Privileges p = privileges(customKey(customRoleName));
        return copies(p == null ? null : p.templates);
    }

    public synchronized Set<RoleDataConnectionPrivilege> findDataConnectionPrivilegesByCompanyRoleId(long companyRoleID) {
        Privileges p = privileges(companyKey(companyRoleID));
        return copies(p == null ? null : p.dataConnections);
    }

    public synchronized Set<RoleDataConnectionPrivilege> findDataConnectionPrivilegesByCustomRoleId(long customRoleID) {
        Privileges p = privileges(customKey(customRoleID));
        return copies(p == null ? null : p.dataConnections);
    }

    public synchronized Set<RoleDataConnectionPrivilege> findDataConnectionPrivilegesByCustomRoleName(String customRoleName) {
        Privileges p = privileges(customKey(customRoleName));
        return copies(p == null ? null : p.dataConnections);
    }

    public synchronized Set<RoleDepAndCRolePrivilege> findDepAndCRolePrivilegeByCompanyRoleId(long companyRoleID) {
        Privileges p = privileges(companyKey(companyRoleID));
        return copies(p == null ? null : p.depAndCRoles);
    }

    public synchronized Set<RoleDepAndCRolePrivilege> findDepAndCRolePrivilegeByCustomRoleId(long customRoleID) {
        Privileges p = privileges(customKey(customRoleID));
        return copies(p == null ? null : p.depAndCRoles);
    }

    public synchronized Set<RoleDepAndCRolePrivilege> findDepAndCRolePrivilegeByCustomRoleName(String customRoleName) {
        Privileges p = privileges(customKey(customRoleName));
        return copies(p == null ? null : p.depAndCRoles);
    }

    public synchronized Set<RoleEntryPrivilege> findEntryPrivilegesByJRoleId(long companyRoleID) {
        Privileges p = privileges(companyKey(companyRoleID));
        return copies(p == null ? null : p.entries);
    }

    public synchronized Set<RoleEntryPrivilege> findEntryPrivilegesBySRoleId(long customRoleID) {
        Privileges p = privileges(customKey(customRoleID));
        return copies(p == null ? null : p.entries);
    }

    public synchronized Set<RoleEntryPrivilege> findEntryPrivilegesBySRoleName(String customRoleName) {
        Privileges p = privileges(customKey(customRoleName));
        return copies(p == null ? null : p.entries);
    }

    public synchronized Set<RoleESPrivilege> findESPrivilegesByJRoleId(long companyRoleID) {
        Privileges p = privileges(companyKey(companyRoleID));
        return copies(p == null ? null : p.es);
    }

    public synchronized Set<RoleESPrivilege> findESPrivilegesBySRoleId(long customRoleID) {
        Privileges p = privileges(customKey(customRoleID));
        return copies(p == null ? null : p.es);
    }

    public synchronized Set<RoleModulePrivilege> findModulePrivilegesByJRoleId(long companyRoleID) {
        Privileges p = privileges(companyKey(companyRoleID));
        return copies(p == null ? null : p.modules);
    }

    public synchronized Set<RoleModulePrivilege> findModulePrivilegesBySRoleId(long customRoleID) {
        Privileges p = privileges(customKey(customRoleID));
        return copies(p == null ? null : p.modules);
    }

    public synchronized Set<RoleModulePrivilege> findModulePrivilegeBySRoleName(String customRoleName) {
        Privileges p = privileges(customKey(customRoleName));
        return copies(p == null ? null : p.modules);
    }

    public synchronized Set<RoleHomePagePrivilege> findHomePagePrivilegesByJRoleId(long companyRoleID) {
        Privileges p = privileges(companyKey(companyRoleID));
        return copies(p == null ? null : p.homePages);
    }

    public synchronized Set<RoleHomePagePrivilege> findHomePagePrivilegesBySRoleId(long customRoleID) {
        Privileges p = privileges(customKey(customRoleID));
        return copies(p == null ? null : p.homePages);
    }

    public synchronized Set<RoleHomePagePrivilege> findHomePagePrivilegeBySRoleName(String sRoleName) {
        Privileges p = privileges(customKey(sRoleName));
        return copies(p == null ? null : p.homePages);
    }

    public synchronized Set<RelationObject> findPrivilegesByCompanyRoleIDWithPlateName(long companyRoleID, String plateName) {
        return plateRelations(privileges(companyKey(companyRoleID)), CompanyRole.class, companyRoleID, plateName);
    }

    public synchronized Set<RelationObject> findPrivilegesByCustomRoleIDWithPlateName(long customRoleID, String plateName) {
        return plateRelations(privileges(customKey(customRoleID)), CustomRole.class, customRoleID, plateName);
    }

    /**
     * Relations of the role (its id) to each plate item (its id) it may use.
     */
    private static Set<RelationObject> plateRelations(Privileges privileges, Class roleClass, long roleID, String plateName) {
        Set<RelationObject> set = new LinkedHashSet<RelationObject>();
        // No privileges, or nothing stored for the plate, gives an empty set.
        Set<Long> ids = privileges == null ? null : privileges.plates.get(plateName);
        if (ids == null) {
            return set;
        }
        PlateProvider plate = PlateFactory.getPlateByName(plateName);
        // The item class comes from the plate's relation class, or is Long when the plate or its
        // class is unknown.
        Class itemClass = plate == null || plate.getRelationClass() == null ? Long.class : plate.getRelationClass();
        ClassArrayKey key = ClassArrayKey.getInstance(new Class[]{roleClass, itemClass});
        for (Long id : ids) {
            // Each relation holds the role id and an item id, at position -1.
            set.add(RelationObject.getInstance(-1, key, new Object[]{roleID, id}, false));
        }
        return set;
    }

    // privilege updates

    /**
     * Makes the privilege of an update item and tells privileges on the same item.
     */
    private interface Kind<T> {
        /**
         * Builds a privilege from one item of the add or remove lists.
         */
        T create(Object item);

        /**
         * True when both privileges are on the same item, whatever their flags. This makes a new
         * privilege replace the stored one instead of standing beside it.
         */
        boolean sameItem(T stored, T created);
    }

    private static final Kind<RoleEntryPrivilege> ENTRY = new Kind<RoleEntryPrivilege>() {
        public RoleEntryPrivilege create(Object item) {
            EntryTypeAndID entry = (EntryTypeAndID) item;
            // Only the type and entry id identify the entry; view, authorized and edit ride along.
            // Adding the same entry with new flags therefore replaces the old flags.
            return new RoleEntryPrivilege(entry.getType(), entry.getId(), entry.getView(), entry.getAuthorized(), entry.getEdit());
        }

        public boolean sameItem(RoleEntryPrivilege stored, RoleEntryPrivilege created) {
            return stored.getType() == created.getType() && stored.getEntryid() == created.getEntryid();
        }
    };

    private static final Kind<RoleESPrivilege> ES = new Kind<RoleESPrivilege>() {
        public RoleESPrivilege create(Object item) {
            EntryTypeAndID entry = (EntryTypeAndID) item;
            // Identified by type and entry id, like entry privileges, but with no flags.
            return new RoleESPrivilege(entry.getType(), entry.getId());
        }

        public boolean sameItem(RoleESPrivilege stored, RoleESPrivilege created) {
            return stored.getType() == created.getType() && stored.getEntryID() == created.getEntryID();
        }
    };

    private static final Kind<RoleModulePrivilege> MODULE = new Kind<RoleModulePrivilege>() {
        public RoleModulePrivilege create(Object item) {
            RoleModulePrivilege given = (RoleModulePrivilege) item;
            // A new privilege is made from the given one, so the list holds no object the caller
            // keeps.
            return new RoleModulePrivilege(given.getModuleid(), given.getView(), given.getAuthorized());
        }

        public boolean sameItem(RoleModulePrivilege stored, RoleModulePrivilege created) {
            return stored.getModuleid() == created.getModuleid();
        }
    };

    private static final Kind<RoleHomePagePrivilege> HOME_PAGE = new Kind<RoleHomePagePrivilege>() {
        public RoleHomePagePrivilege create(Object item) {
            RoleHomePagePrivilege given = (RoleHomePagePrivilege) item;
            return new RoleHomePagePrivilege(given.getHomePageId(), given.getView());
        }

        public boolean sameItem(RoleHomePagePrivilege stored, RoleHomePagePrivilege created) {
            return stored.getHomePageId() == created.getHomePageId();
        }
    };

    private static final Kind<RoleTemplatePrivilege> TEMPLATE = new Kind<RoleTemplatePrivilege>() {
        public RoleTemplatePrivilege create(Object item) {
            // Items may be privileges, or anything whose text is the path.
            return new RoleTemplatePrivilege(item instanceof RoleTemplatePrivilege ? ((RoleTemplatePrivilege) item).getPath() : String.valueOf(item));
        }

        public boolean sameItem(RoleTemplatePrivilege stored, RoleTemplatePrivilege created) {
            return ComparatorUtils.equals(stored.getPath(), created.getPath());
        }
    };

    private static final Kind<RoleDataConnectionPrivilege> DATA_CONNECTION = new Kind<RoleDataConnectionPrivilege>() {
        public RoleDataConnectionPrivilege create(Object item) {
            return new RoleDataConnectionPrivilege(item instanceof RoleDataConnectionPrivilege ? ((RoleDataConnectionPrivilege) item).getName() : String.valueOf(item));
        }

        public boolean sameItem(RoleDataConnectionPrivilege stored, RoleDataConnectionPrivilege created) {
            return ComparatorUtils.equals(stored.getName(), created.getName());
        }
    };

    /**
     * Items are "type" + "id" descriptions (a one-digit type) or privileges.
     */
    private static final Kind<RoleDepAndCRolePrivilege> DEP_AND_CROLE = new Kind<RoleDepAndCRolePrivilege>() {
        public RoleDepAndCRolePrivilege create(Object item) {
            if (item instanceof RoleDepAndCRolePrivilege) {
                RoleDepAndCRolePrivilege given = (RoleDepAndCRolePrivilege) item;
                return new RoleDepAndCRolePrivilege(given.getType(), given.getDeporcroleid());
            }
            String description = String.valueOf(item);
            // The first character is the type digit and the rest is the id: "31234" gives type 3
            // and id 1234. A non-digit first character gives type -1, and an empty text or a
            // non-numeric rest throws.
            return new RoleDepAndCRolePrivilege(Character.digit(description.charAt(0), 10), Long.parseLong(description.substring(1)));
        }

        public boolean sameItem(RoleDepAndCRolePrivilege stored, RoleDepAndCRolePrivilege created) {
            return stored.getType() == created.getType() && stored.getDeporcroleid() == created.getDeporcroleid();
        }
    };

    /**
     * Removes the privileges on the items to remove, then puts those on the items to add in
     * place of any on the same item.
     *
     * @return whether the privileges changed
     */
    private static <T> boolean update(List<T> stored, List add, List remove, Kind<T> kind) {
        // Removal runs first, so an item in both lists ends up granted. Every added item sets
        // changed, even when an equal privilege was already stored, but a removal sets it only
        // when something matched.
        boolean changed = false;
        if (remove != null) {
            for (Object item : remove) {
                changed |= removeSame(stored, kind.create(item), kind);
            }
        }
        if (add != null) {
            for (Object item : add) {
                T created = kind.create(item);
                // Drops any privilege on the same item, so each item has at most one privilege.
                removeSame(stored, created, kind);
                stored.add(created);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Walks the whole list, removes every match and tells whether any went.
     */
    private static <T> boolean removeSame(List<T> stored, T created, Kind<T> kind) {
        boolean removed = false;
        Iterator<T> it = stored.iterator();
        while (it.hasNext()) {
            if (kind.sameItem(it.next(), created)) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    private boolean known(String key) {
        // "S" keys need a current role name and "J" keys a stored company role; the part after "J"
        // must parse as a long.
        return key != null && (key.startsWith("S") ? roleNames().contains(key.substring(1))
                : store.companyRoles.containsKey(Long.parseLong(key.substring(1))));
    }

    public synchronized boolean updateSRoleTemplatePrivileges(String name, List<RoleTemplatePrivilege> privilegeAdd, List<RoleTemplatePrivilege> privilegeDelete) {
        String key = customKey(name);
        // Short-circuit evaluation means privilegesToChange runs only for known roles.
        return known(key) && update(privilegesToChange(key).templates, privilegeAdd, privilegeDelete, TEMPLATE);
    }

    public synchronized boolean updateJRoleTemplatePrivileges(long id, List<RoleTemplatePrivilege> privilegeAdd, List<RoleTemplatePrivilege> privilegeDelete) {
        String key = companyKey(id);
        return known(key) && update(privilegesToChange(key).templates, privilegeAdd, privilegeDelete, TEMPLATE);
    }

    public synchronized boolean updateSRoleTemplatePrivileges(long id, List<RoleTemplatePrivilege> privilegeAdd, List<RoleTemplatePrivilege> privilegeDelete) {
        // The id route goes through the role name, so an unknown id gives a null key and false.
        return updateSRoleTemplatePrivileges(roleName(id), privilegeAdd, privilegeDelete);
    }

    public synchronized boolean updateJRoleDataConnectionPrivileges(long id, List<String> privilegeAdd, List<String> privilegeDelete) {
        String key = companyKey(id);
        return known(key) && update(privilegesToChange(key).dataConnections, privilegeAdd, privilegeDelete, DATA_CONNECTION);
    }

    public synchronized boolean updateSRoleDataConnectionPrivileges(long id, List<String> privilegeAdd, List<String> privilegeDelete) {
        return updateSRoleDataConnectionPrivileges(roleName(id), privilegeAdd, privilegeDelete);
    }

    public synchronized boolean updateSRoleDataConnectionPrivileges(String name, List<String> privilegeAdd, List<String> privilegeDelete) {
        String key = customKey(name);
        return known(key) && update(privilegesToChange(key).dataConnections, privilegeAdd, privilegeDelete, DATA_CONNECTION);
    }

    public synchronized boolean updateSRoleEntryPrivileges(long id, List<EntryTypeAndID> privilegeAdd, List<EntryTypeAndID> privilegeDelete) {
        return updateSRoleEntryPrivileges(roleName(id), privilegeAdd, privilegeDelete);
    }

    public synchronized boolean updateJRoleEntryPrivileges(long id, List<EntryTypeAndID> privilegeAdd, List<EntryTypeAndID> privilegeDelete) {
        String key = companyKey(id);
        return known(key) && update(privilegesToChange(key).entries, privilegeAdd, privilegeDelete, ENTRY);
    }

    public synchronized boolean updateSRoleEntryPrivileges(String name, List<EntryTypeAndID> privilegeAdd, List<EntryTypeAndID> privilegeDelete) {
        String key = customKey(name);
        return known(key) && update(privilegesToChange(key).entries, privilegeAdd, privilegeDelete, ENTRY);
    }

    public synchronized boolean updateJRoleESPrivileges(long id, List<EntryTypeAndID> privilegeAdd, List<EntryTypeAndID> privilegeDelete) {
        String key = companyKey(id);
        return known(key) && update(privilegesToChange(key).es, privilegeAdd, privilegeDelete, ES);
    }

    public synchronized boolean updateSRoleESPrivileges(long id, List<EntryTypeAndID> privilegeAdd, List<EntryTypeAndID> privilegeDelete) {
        String key = customKey(id);
        // Gives the same result as going through roleName, since customKey(long) does that lookup.
        return known(key) && update(privilegesToChange(key).es, privilegeAdd, privilegeDelete, ES);
    }

    public synchronized boolean updateCompanyRoleDepAndCRolePrivileges(long id, List<String> privilegeAdd, List<String> privilegeDelete) {
        String key = companyKey(id);
        return known(key) && update(privilegesToChange(key).depAndCRoles, privilegeAdd, privilegeDelete, DEP_AND_CROLE);
    }

    public synchronized boolean updateCustomRoleDepAndCRolePrivileges(long id, List<String> privilegeAdd, List<String> privilegeDelete) {
        return updateCustomRoleDepAndCRolePrivileges(roleName(id), privilegeAdd, privilegeDelete);
    }

    public synchronized boolean updateCustomRoleDepAndCRolePrivileges(String name, List<String> privilegeAdd, List<String> privilegeDelete) {
        String key = customKey(name);
        return known(key) && update(privilegesToChange(key).depAndCRoles, privilegeAdd, privilegeDelete, DEP_AND_CROLE);
    }

    public synchronized boolean updateJRoleModulePrivileges(long id, List<RoleModulePrivilege> privilegeAdd, List<RoleModulePrivilege> privilegeDelete) {
        String key = companyKey(id);
        return known(key) && update(privilegesToChange(key).modules, privilegeAdd, privilegeDelete, MODULE);
    }

    public synchronized boolean updateSRoleModulePrivileges(long id, List<RoleModulePrivilege> privilegeAdd, List<RoleModulePrivilege> privilegeDelete) {
        return updateSRoleModulePrivileges(roleName(id), privilegeAdd, privilegeDelete);
    }

    public synchronized boolean updateSRoleModulePrivileges(String name, List<RoleModulePrivilege> privilegeAdd, List<RoleModulePrivilege> privilegeDelete) {
        String key = customKey(name);
        return known(key) && update(privilegesToChange(key).modules, privilegeAdd, privilegeDelete, MODULE);
    }

    /**
     * The items are the ids of the plate's items.
     */
    public synchronized boolean updateCompanyRolePlatePrivileges(long companyRoleID, List<RoleEntryPrivilege> privilegeAdd, List<RoleEntryPrivilege> privilegeDelete, String plateType) {
        return updatePlate(companyKey(companyRoleID), privilegeAdd, privilegeDelete, plateType);
    }

    public synchronized boolean updateCustomRolePlatePrivileges(long customRoleID, List<RoleEntryPrivilege> privilegeAdd, List<RoleEntryPrivilege> privilegeDelete, String plateType) {
        return updatePlate(customKey(customRoleID), privilegeAdd, privilegeDelete, plateType);
    }

    private boolean updatePlate(String key, List add, List remove, String plateName) {
        // An unknown role or a null plate name changes nothing.
        if (!known(key) || plateName == null) {
            return false;
        }
        Map<String, Set<Long>> plates = privilegesToChange(key).plates;
        Set<Long> ids = plates.get(plateName);
        if (ids == null) {
            ids = new LinkedHashSet<Long>();
            // The plate's set is made even when the call then adds nothing.
            plates.put(plateName, ids);
        }
        boolean changed = false;
        if (remove != null) {
            for (Object id : remove) {
                // Items become ids through their text, so each must read as a long or Long.valueOf
                // throws NumberFormatException. For example, Integer 7 and "7" both give 7L.
                changed |= ids.remove(Long.valueOf(String.valueOf(id)));
            }
        }
        if (add != null) {
            for (Object id : add) {
                changed |= ids.add(Long.valueOf(String.valueOf(id)));
            }
        }
        // Unlike update, this is true only when the set really changed.
        return changed;
    }

    public synchronized boolean updateJRoleHomePagePrivileges(long companyRoleID, List<RoleHomePagePrivilege> privilegeAdd, List<RoleHomePagePrivilege> privilegeDelete) {
        String key = companyKey(companyRoleID);
        return known(key) && update(privilegesToChange(key).homePages, privilegeAdd, privilegeDelete, HOME_PAGE);
    }

    public synchronized boolean updateSRoleHomePagePrivileges(long customRoleID, List<RoleHomePagePrivilege> privilegeAdd, List<RoleHomePagePrivilege> privilegeDelete) {
        return updateSRoleHomePagePrivileges(roleName(customRoleID), privilegeAdd, privilegeDelete);
    }

    public synchronized boolean updateSRoleHomePagePrivileges(String customRoleName, List<RoleHomePagePrivilege> privilegeAdd, List<RoleHomePagePrivilege> privilegeDelete) {
        String key = customKey(customRoleName);
        return known(key) && update(privilegesToChange(key).homePages, privilegeAdd, privilegeDelete, HOME_PAGE);
    }

    /**
     * The privileges of one role.
     */
    static final class Privileges implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * The lists keep insertion order, and the update path keeps one privilege per item through
         * Kind.sameItem.
         */
        final List<RoleEntryPrivilege> entries = new ArrayList<RoleEntryPrivilege>();
        final List<RoleESPrivilege> es = new ArrayList<RoleESPrivilege>();
        final List<RoleModulePrivilege> modules = new ArrayList<RoleModulePrivilege>();
        final List<RoleHomePagePrivilege> homePages = new ArrayList<RoleHomePagePrivilege>();
        final List<RoleTemplatePrivilege> templates = new ArrayList<RoleTemplatePrivilege>();
        final List<RoleDataConnectionPrivilege> dataConnections = new ArrayList<RoleDataConnectionPrivilege>();
        final List<RoleDepAndCRolePrivilege> depAndCRoles = new ArrayList<RoleDepAndCRolePrivilege>();
        /** Plate name to the ids of its items. */
        final Map<String, Set<Long>> plates = new HashMap<String, Set<Long>>();
    }

    /**
     * What the platform keeps about users of a data set: the ids given to department, post and
     * role names, the roles made on the platform and the roles given to users there, company
     * roles, the roles' privileges (by "J" + company role id or "S" + custom role name) and
     * favourites. It is written into the platform config as one text.
     */
    public static final class Store implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Keys are "name:" + name for flat departments, "mark:" + mark for tree ones and the plain
         * marker name for the all-department. Ids run up from 1.
         */
        final Map<String, Long> departmentIds = new HashMap<String, Long>();
        final Map<String, Long> postIds = new HashMap<String, Long>();
        /**
         * Holds the ids of both data-set and platform role names. Ids run down from -1000, so the
         * first three names get -1000, -1001 and -1002.
         */
        final Map<String, Long> roleIds = new HashMap<String, Long>();
        final Map<Long, CustomRole> addedRoles = new LinkedHashMap<Long, CustomRole>();
        /**
         * Maps a user name to the names of roles given on the platform; roles given by the data
         * set are not here.
         */
        final Map<String, Set<String>> userRoles = new HashMap<String, Set<String>>();
        final Map<Long, CompanyRole> companyRoles = new LinkedHashMap<Long, CompanyRole>();
        /**
         * Keyed by "J" + company role id or "S" + custom role name.
         */
        final Map<String, Privileges> privileges = new HashMap<String, Privileges>();
        final Map<Long, FavoriteNode> favorites = new LinkedHashMap<Long, FavoriteNode>();
        /**
         * The counters are serialized with the maps, so ids keep rising across saves and reloads,
         * and an id once given is not given again.
         */
        long nextDepartmentId = 1;
        long nextPostId = 1;
        long nextRoleId = FIRST_ROLE_ID;
        long nextCompanyRoleId = 1;
        long nextFavoriteId = 1;

        /**
         * The maps are plain HashMaps. These methods lock the store itself, while the outer class
         * reads and writes the maps directly under its own instance lock.
         */
        synchronized long departmentId(String key) {
            Long id = departmentIds.get(key);
            if (id == null) {
                id = nextDepartmentId++;
                departmentIds.put(key, id);
            }
            return id;
        }

        synchronized long postId(String name) {
            Long id = postIds.get(name);
            if (id == null) {
                id = nextPostId++;
                postIds.put(name, id);
            }
            return id;
        }

        /**
         * Counts down, so custom role ids stay negative and apart from the positive department,
         * post and company role ids.
         */
        synchronized long roleId(String name) {
            Long id = roleIds.get(name);
            if (id == null) {
                id = nextRoleId--;
                roleIds.put(name, id);
            }
            return id;
        }

        /**
         * @return the store as text for the config
         */
        public synchronized String toText() throws Exception {
            // Uses Java serialization of the whole store, nested Privileges and entity objects
            // included, then Base64 so the result fits in text config. An object in it that is not
            // serializable makes writeObject throw.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(this);
            out.close();
            return Base64.getEncoder().encodeToString(bytes.toByteArray());
        }

        /**
         * @return the store written as that text
         */
        public static Store fromText(String text) throws Exception {
            // Surrounding whitespace is trimmed before decoding. Text that is not Base64 of a
            // serialized Store throws, from decoding, from reading or from the cast.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text.trim())));
            try {
                return (Store) in.readObject();
            } finally {
                in.close();
            }
        }
    }
}
