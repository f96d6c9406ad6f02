/*
 * Manages user accounts, their department and post jobs, custom roles, privileges and favorites.
 * It combines the user and favorite DAOs from FSConfig's control with the UserCacheImpl cache. The
 * root manager is never stored through the DAO. Its ID is the fixed value -999 and its User is
 * built from PrivilegeManager settings, so most methods test that ID or name before anything else.
 * Writes go to the DAO first and are then copied into UserCacheImpl. If a cache step throws, that
 * user's cache entry, or the whole cache, is dropped rather than left partly updated. Privilege
 * queries read the cache, and the JSON builders turn users, roles and favorites into arrays of
 * objects for callers.
 */
package com.fr.fs.control;

import com.fr.base.FRContext;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.RelationObject;
import com.fr.fs.FSConfig;
import com.fr.fs.FSContext;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.FavoriteNode;
import com.fr.fs.base.entity.HomePage;
import com.fr.fs.base.entity.LoginUser;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.UserCacheImpl;
import com.fr.fs.control.systemmanager.SystemManagerFavoriteAndADHOC;
import com.fr.fs.web.platform.entry.Entry;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.providers.dao.PasswordValidator;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Device;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 核心用户配置过程, 除了User的配置, 还包含部门, 权限,收藏夹等等.
 */
public class UserControl {

    /**
     * Set lazily by getInstance and never reassigned, so once created every caller shares this
     * instance.
     */
    private static UserControl uc;

    /**
     * 创建一个UserControl单利.
     *
     * @return UserControl 返回一个单利.
     */
    public static UserControl getInstance() {
        if (uc == null) {
            uc = new UserControl();
        }

        return uc;
    }

    /**
     * 获得系统管理员ID.
     */
    public long getSuperManagerID() {
        // Fixed ID standing for the root manager throughout this class. It is negative, so the id
        // < 0 checks elsewhere would reject it unless it is tested first. getHomePageURL compares
        // with the same literal value.
        return -999l;
    }

    /**
     * 根据用户名和密码获取用户.
     *
     * @param username 需要查找的用户名
     * @param password 需要查找的密码
     * @return 返回需要查找的用户
     * @throws Exception
     */
    public User getUser(String username, String password)
            throws Exception {
        // The root manager name is checked before the empty check and the DAO, because that
        // account is not looked up through the user DAO. A null password or a failed match yields
        // null rather than an exception.
        if (username != null && ComparatorUtils.equals(username, PrivilegeManager.getProviderInstance().getRootManagerName())) {
            return password == null || !isRootManagerPasswordMatch(password) ? null : getSysManagerUser();
        }
        if (StringUtils.isEmpty(username)) {
            return null;
        }
        // For ordinary users the DAO matches the name and password exactly as passed; nothing in
        // this method encodes the password first.
        return FSConfig.getProviderInstance().getControl().getUserDAO().findByUserNameAndPassWord(username, password);
    }

    /**
     * When a custom PasswordValidator is configured it decides whether the given password matches
     * the stored root password; otherwise the two strings are compared with
     * ComparatorUtils.equals.
     */
    public static boolean isRootManagerPasswordMatch(String password) {
        PasswordValidator cpv = PrivilegeManager.getProviderInstance().getCustomPasswordValidatorProcessor();
        String rootManagerPassword = PrivilegeManager.getProviderInstance().getRootManagerPassword();
        if (cpv != null) {
            return cpv.validatePassword(rootManagerPassword, password);
        } else {
            return ComparatorUtils.equals(password, rootManagerPassword);
        }
    }

    /**
     * 根据用户名获取用户.
     *
     * @param username 用户名
     * @return 获取用户
     * @throws Exception
     */
    public User getByUserName(String username)
            throws Exception {
        // The root manager name returns a freshly built root User with no password check.
        if (username != null && ComparatorUtils.equals(username, PrivilegeManager.getProviderInstance().getRootManagerName())) {
            return getSysManagerUser();
        }
        if (StringUtils.isEmpty(username)) {
            return null;
        }
        return FSConfig.getProviderInstance().getControl().getUserDAO().findByUserName(username);
    }

    /**
     * 通过user的id获取user
     * 
     * @param id 需要查找的用户id.
     * @return 获取的用户.
     * @throws Exception 异常情况.
     */
    public User getUser(long id)
            throws Exception {
        // The order matters: -999 must be tested before the negative check, or the root manager
        // would map to null.
        if (id == getSuperManagerID()) {
            return getSysManagerUser();
        }
        if (id < 0) {
            return null;
        }
        // Stored users are served from UserCacheImpl rather than straight from the DAO.
        return UserCacheImpl.getInstance().getUserById(id);
    }

    /**
     * 获得当前用户名username对应用户的ID号
     */
    public Long getUser(String username)
            throws Exception {
        // The ID is returned as a boxed Long so that empty input can give null; the root manager
        // name maps to -999 without a DAO call.
        if (StringUtils.isEmpty(username)) {
            return null;
        }
        if(ComparatorUtils.equals(username, PrivilegeManager.getProviderInstance().getRootManagerName())){
            return getSuperManagerID();
        }
        return FSConfig.getProviderInstance().getControl().getUserDAO().findByUserName(username).getId();
    }

    /**
     * 得到其他的dao
     *
     * @param u 类型
     */
    public <T> T getOpenDAO(Class<? extends T> u) {
        // Delegates to the platform control, which picks the DAO by the requested class.
        return FSConfig.getProviderInstance().getControl().getOpenDAO(u);
    }

    /**
     * 进入用户信息缓存
     */
    public void login(long userid)
            throws Exception {
        // The cache entry loaded here is removed again by logout with the same ID.
        UserCacheImpl.getInstance().cache(userid);
    }

    /**
     * 登出移除用户信息
     */
    public void logout(long userid) {
        UserCacheImpl.getInstance().removeCache(userid);
    }

    /**
     * 添加用户, id 和 用户名是唯一的.
     *
     * @param user 需要添加的用户.
     * @return 成功与否.
     */
    public boolean addUser(User user)
            throws Exception {
        // Null users, and users whose name equals the root manager's, are refused with false; the
        // root name is read through getSysManagerUser.
        if (user != null && !ComparatorUtils.equals(
                UserControl.getInstance().getSysManagerUser().getUsername(), user.getUsername())) {
            // 密码加密
            user.setPassword(encodePassword(user.getPassword(), user.getUsername()));
            FSContext.setUsingFS();
            // The ID is reset to -1 so the save creates a new record. After the save, a
            // non-negative ID is the sign that a record was created, and it drives both the
            // caching and the return value.
            user.setId(-1L);
            FSConfig.getProviderInstance().getControl().getUserDAO().save(user);
            // 如果添加成功，则缓存用户信息
            long id = user.getId();
            if (id >= 0) {
                UserCacheImpl.getInstance().cache(id);
                // A newly created account is also put in the cache's no-role set; adding a job
                // later takes it out again.
                UserCacheImpl.getInstance().addNoRoleUser(id);
            }
            return (user.getId() >= 0L);
        }
        return false;
    }

    /**
     * 通过用户主键删除人员.
     *
     * @param id 主键.
     * @return 删除成功与否.
     */
    public boolean deleteUser(long id)
            throws Exception {
        // Negative IDs, including the root manager's -999, return false without touching the DAO.
        if (id >= 0L) {
            // 移除用户的登录状态
            User user = FSConfig.getProviderInstance().getControl().getUserDAO().findByID(id);
            // The username is read before the delete because the login record is looked up by
            // name.
            String osb = user.getUsername();

            boolean success = FSConfig.getProviderInstance().getControl().getUserDAO().deleteByID(id);
            if (success) {
                // The login record and the cache entry are cleared only when the DAO reports that
                // the row was deleted.
                LoginUser useredit = LoginUserControl.getLoginUser(osb);
                LoginUserControl.deleteLoginUser(useredit);
                try {
                    // 移除缓存
                    UserCacheImpl.getInstance().removeCache(id);
                } catch (Exception e) {
                    // 如果 user 已经被清空了或许会发生异常，此时清空缓存
                    UserCacheImpl.getInstance().removeAllCache();
                }
            }
            return success;
        }
        return false;
    }

    /**
     * 更新用户的权限信息 用户名不能重复 用户名和真是姓名都不能为空
     *
     * @param user 需要更新的用户.
     * @return 更新成功与否.
     * @throws Exception
     */
    public boolean updateUserAuthInfo(User user)
            throws Exception {
        // The fields are copied out first; pwd is reassigned below to its encoded form or to the
        // stored hash.
        long id = user.getId();
        String username = user.getUsername();
        String pwd = user.getPassword();
        String realname = user.getRealname();
        String email = user.getEmail();
        String mobile = user.getMobile();
        // 判断用户ID、用户名、真实姓名是否合法
        if (isValidateUser(id, username, realname)) {
            return false;
        }
        User oldUser = FSConfig.getProviderInstance().getControl().getUserDAO().findByID(id);
        // 判断是否是改用户名
        boolean usernameChanged = !ComparatorUtils.equals(username, oldUser.getUsername());
        if (usernameChanged) {
            // The login record follows the rename before the cache is refreshed.
            updateLoginUserInfo(oldUser.getUsername(), username);
        }

        /*
         * 判断修改密码的情况，当用户名改变时，密码也重新生成 当用户名不改变时，密码为 null 表示不修改密码，密码不为 null 则表示修改密码
         */
        if (usernameChanged || pwd != null) {
            pwd = encodePassword(pwd, username);
        } else {
            pwd = oldUser.getPassword();
        }
        // 包含手机号的更新
        return UserCacheImpl.getInstance().refreshCacheInfo(id, username, pwd, realname, mobile, email);
    }

    /**
     * 用户名改变，对应的登陆用户名也要改变
     *
     * @param oldName 旧名字.
     * @param newName 新名字.
     * @throws Exception 异常情况.
     */
    private void updateLoginUserInfo(String oldName, String newName)
            throws Exception {
        // Only an existing login record is renamed; when there is none, nothing is created.
        if (LoginUserControl.hasLoginUser(oldName)) {
            LoginUser user = LoginUserControl.getLoginUser(oldName);
            user.setUsername(newName);
            LoginUserControl.saveOrUpdateLoginUser(user);
        }
    }

    /**
     * 更新用户个人信息 系统管理员写入权限配置, 不存在的用户不能更新
     *
     * @param user 需要更新的用户.
     * @return 更新成功与否.
     * @throws Exception
     */
    public boolean updateUserPersonalInfo(User user)
            throws Exception {
        // The root manager's details live in PrivilegeManager, not the DAO, so they are set there
        // and written back as a resource of the current environment.
        if (user.getId() == UserControl.getInstance().getSuperManagerID()) {
            // 系统管理员
            PrivilegeManager.getProviderInstance().setUserInfo(user.getRealname(), user.getBirthday(), user.isMale(), user.getMobile(), user.getWorkphone(), user.getEmail());
            FRContext.getCurrentEnv().writeResource(PrivilegeManager.getProviderInstance());
            return true;
        } else if (user.getId() >= 0) {
            // 一般用户
            return FSConfig.getProviderInstance().getControl().getUserDAO().update(user.getId(), user.isMale(), user.getBirthday(), user.getMobile(), user.getEmail());
        } else {
            return false;
        }
    }

    /**
     * 更新用户的密码(无权限检查)
     * 旧密码不正确或用户不存在时抛出异常
     */
    public boolean updatePassword(long userid, String oldPassword, String newPassword)
            throws Exception {
        // The root branch is taken only when the old password matches. With a wrong old password,
        // -999 falls through to the negative case and returns false instead of throwing.
        if (userid == getSuperManagerID()
                && isRootManagerPasswordMatch(oldPassword)) {
            // 系统管理员
            PrivilegeManager.getProviderInstance().setRootManagerPassword(newPassword);
            FRContext.getCurrentEnv().writeResource(PrivilegeManager.getProviderInstance());
            return true;
        } else if (userid >= 0) {
            // 一般用户
            User userEdit = getUser(userid);
            if (userEdit != null) {
                String username = userEdit.getUsername();
                String pwd = userEdit.getPassword();
                // The old password is encoded with the username as salt so it can be compared with
                // the stored value.
                oldPassword = encodePassword(oldPassword, username);
                // 密码不正确抛出异常信息_无法做到DAO层和Control层的完全隔氧
                if (!ComparatorUtils.equals(oldPassword, pwd)
                        && !ComparatorUtils.equals(CodeUtils.customPasswordEncode(oldPassword), pwd)) {
                    throw new RuntimeException("Password is not right!");
                }
                newPassword = encodePassword(newPassword, username);
                // 密码存在DB中修改为加密后的
                return FSConfig.getProviderInstance().getControl().getUserDAO().updatePassword(userid, CodeUtils.customPasswordEncode(newPassword));
            } else {
                throw new RuntimeException("User not exist!");
            }
        }
        return false;
    }

    /**
     * 加密密码, 使用框架本身的PasswordValidator.
     *
     * @param password 需要加密的密码.
     * @return 返回加密后的密码.
     */
    public String encodePassword(String password) {
        // This overload never uses a username, and null input gives null.
        if (password == null) {
            return null;
        }

        return FSConfig.getProviderInstance().getControl().getPv().encodePassword(password);
    }

    /**
     * 加密密码, 使用框架本身的PasswordValidator.
     *
     * @param password 需要加密的密码,允许为空.
     * @param username 加密密码的盐.
     * @return 返回加密后的密码.
     */
    public String encodePassword(String password, String username) {
        // The validator from the platform control decides whether the username takes part in
        // encoding.
        PasswordValidator pv = FSConfig.getProviderInstance().getControl().getPv();
        // When the username is ignored, a null password stays null.
        if (pv.shouldIgnoreUsername()) {
            return password == null ? null : pv.encodePassword(password);
        }

        // When the username is used, a null password is replaced by a fixed default before
        // encoding, so this path never returns null for a null password.
        if (password == null) {
            password = "123456";
        }
        return pv.encodePassword(password, username);
    }

    /**
     * 获得当前用户拥有的所有的自定义岗位名称
     *
     * @return 自定义岗位
     * @throws Exception
     */
    public FArray getAllSRoleNames(long userId)
            throws Exception {
        // Role names are collected in the order the set's iterator gives them.
        Set roles = getSRoles(userId);
        FArray fArray = new FArray();
        if (roles != null) {
            Iterator iterator = roles.iterator();
            while (iterator.hasNext()) {
                CustomRole role = (CustomRole) iterator.next();
                fArray.add(role.getRolename());
            }
        }
        return fArray;
    }

    /**
     * 查找所有的用户.
     *
     * @return 按用户名排序的所有用户
     * @throws Exception
     */
    public List findAllUser()
            throws Exception {
        return FSConfig.getProviderInstance().getControl().getUserDAO().findAllSortByUserName();
    }

    /**
     * Same DAO listing as findAllUser but without sorting by user name.
     */
    public List findAllUserWithoutSort()
            throws Exception {
        return FSConfig.getProviderInstance().getControl().getUserDAO().findAll();
    }

    /**
     * 返回一个json数组包含所有包含邮箱用户识别码
     *
     * @param showRealName 是否群发邮件时希望显示用户真实姓名
     * @return 返回邮箱
     * @throws Exception
     */
    public JSONArray getAllMailUser(Boolean showRealName)
            throws Exception {
        // Each entry is {text, value}: text is the username or "realname(username)", and value is
        // the email. Users with a blank email are left out. Example: realname A, username a1 and
        // showRealName true give text "A(a1)".
        JSONArray jsonExEmail = new JSONArray();
        List list = findAllUser();
        for (int i = 0; i < list.size(); i++) {
            User u = (User) list.get(i);
            if (StringUtils.isNotBlank(u.getEmail())) {
                JSONObject jo = new JSONObject();
                if (showRealName) {
                    jo.put("text", u.getRealname() + "(" + u.getUsername() + ")");
                } else {
                    jo.put("text", u.getUsername());
                }
                jo.put("value", u.getEmail());
                jsonExEmail.put(jo);
            }
        }
        return jsonExEmail;
    }

    /**
     * 返回一个json数组包含所有包含邮箱用户
     *
     * @return 邮箱
     * @throws Exception
     */
    public JSONArray getAllMailUser()
            throws Exception {

        // Defaults to showing the username only.
        return this.getAllMailUser(false);
    }

    /**
     * The root manager gets every user. Anyone else gets only the users reachable through their
     * department and custom-role privileges, plus every user who has no role.
     */
    public List findAllAuthUser(long userid)
            throws Exception {
        List<User> ulist = findAllUser();
        if (userid == getSuperManagerID()) { // 为系统管理员，所有成员返回
            return ulist;
        } else {
            List authUser = new ArrayList();
            if (ulist != null) { // 不为系统管理员，要取得当前用户有权限的用户列
                // Each privilege is expanded into users: type 1 through a department, type 2
                // through a custom role.
                Set<RoleDepAndCRolePrivilege> set = getAllDepAndCRolePrivilege(userid);
                Set<User> allUser = new HashSet<User>(); // 当前用户所有权限用户集合
                for (RoleDepAndCRolePrivilege rdcr : set) {
                    allUser.addAll(findAllRoleUsers(rdcr));
                }
                // Users with no role are added for every caller.
                allUser.addAll(getNoRoleUsers()); //加上所有无岗位用户

                // 判断当前用户权限用户集合是否包含查询出来的用户集合
                Iterator<User> it = ulist.iterator();
                // Walking ulist rather than allUser keeps findAllUser's username order and drops
                // anything not in that list. The contains test relies on User's equals and
                // hashCode.
                while (it.hasNext()) {
                    User user = (User) it.next();
                    if (allUser.contains(user)) {
                        authUser.add(user);
                    }
                }
            }
            return authUser;
        }
    }

    /**
     * Type 1 loads the department named by deporcroleid and returns its users. Type 2 takes the
     * custom role's user relations and extracts the User from each. Other types, or a missing
     * department, give an empty set.
     */
    protected Set<User> findAllRoleUsers(RoleDepAndCRolePrivilege rdcr)
            throws Exception {
        Set<User> userSet = new HashSet<User>(); // 某角色的用户集合
        if (rdcr.getType() == 1) { // 单位岗位角色
            Department dep = DepartmentControl.getInstance().getDepartment(rdcr.getDeporcroleid());
            if (dep != null) { // 对应单位岗位角色ID
                userSet = DepartmentControl.getInstance().getUsers(dep.getId());
            }
        } else if (rdcr.getType() == 2) { // 自定义岗位角色
            Set<RelationObject> userSets = CustomRoleControl.getInstance().getUsers(rdcr.getDeporcroleid(), true);
            for (RelationObject ro : userSets) {
                userSet.add((User) ro.getValue(User.class));
            }
        }
        return userSet;
    }

    protected Set<User> getNoRoleUsers()
            throws Exception {
        return UserCacheImpl.getInstance().getNoRoleUsers();
    }

    /**
     * 获得所有用户的部门和(或)自定义岗位信息
     *
     * @return
     * @throws Exception
     */

    public JSONArray getAllUserInfo4D()
            throws Exception {
        // Builds one JSON object per department, {departmentname, users:[{id,text}]}, then an
        // extra group for users with no jobs.
        JSONArray jArray = new JSONArray();
        List<User> userList = findAllUser();
        // Keyed by department ID. A HashMap keeps no order, so the department groups come out in
        // no set order.
        Map<Long, Set<User>> depUserMap = new HashMap<Long, Set<User>>(32);
        Set<User> noDepUserSet = new HashSet<User>();
        if (userList != null) {
            int size = userList.size();
            for (int i = 0; i < size; i++) {
                User user = (User) userList.get(i);
                // The root manager is skipped; each other user's jobs come from the DAO job set.
                if (user.getId() != UserControl.getInstance().getSuperManagerID()) { //非系统管理员
                    Set jobSet = getJobs(user.getId()); //获得所有岗位信息
                    // flag stays false when the job set is null or empty, which sends the user to
                    // the no-department group.
                    boolean flag = false;
                    if (jobSet != null) {
                        Iterator jobit = jobSet.iterator();
                        while (jobit.hasNext()) {
                            flag = true;
                            RelationObject job = (RelationObject) jobit.next();
                            // A user with two jobs in one department is added to that set once; a
                            // user with jobs in two departments appears in both groups.
                            Set<User> userSet = depUserMap.get(job.getValue(Department.class));
                            if (userSet == null) {
                                userSet = new HashSet<User>();
                                depUserMap.put((Long) job.getValue(Department.class), userSet);
                            }
                            userSet.add(user);
                        }
                    }
                    if (!flag) {
                        noDepUserSet.add(user);
                    }
                }
            }
        }
        dealWithDepartmentUser(jArray, depUserMap);
        dealWithNoDepUser(jArray, noDepUserSet);
        return jArray;
    }

    /**
     * Negative IDs, including the root manager's, yield null rather than an empty set, so callers
     * must handle null.
     */
    public Set getJobs(long userID)
            throws Exception {
        if (userID < 0) {
            return null;
        }
        return FSConfig.getProviderInstance().getControl().getUserDAO().getJobSet(userID);
    }

    public Set getDepartPostUsers(long depID, long postID)
            throws Exception {
        // Null when either ID is negative; otherwise the DAO returns the users holding that
        // department and post.
        if (depID < 0 || postID < 0) {
            return null;
        }
        return FSConfig.getProviderInstance().getControl().getUserDAO().getUserSet(depID, postID);
    }

    /**
     * 获得当前用户主要的部门信息
     *
     * @param userID
     * @return
     * @throws Exception
     */

    public String getCacheDepart(long userID)
            throws Exception {
        // Only the first relation the set's iterator yields is used, so with several jobs the
        // department shown depends on set order. A user with no jobs gets null.
        if (userID < 0) {
            return null;
        }
        Set<RelationObject> dpset = getJobs(userID);
        for (RelationObject ro : dpset) {
            long depId = (Long) ro.getValue(Department.class);
            return DepartmentControl.getInstance().getDepartmentShowName(depId);
        }
        return null;
    }

    /**
     * 当前用户的部门信息
     *
     * @param userID
     * @return 部门与职务信息, 没有时返回null
     * @throws Exception
     */
    public FArray getUserDP(long userID)
            throws Exception {
        Set<RelationObject> dpset = getJobs(userID);
        if (dpset == null) {
            return null;
        }
        Iterator<RelationObject> rit = dpset.iterator();
        FArray jArray = new FArray();
        while (rit.hasNext()) {
            JSONObject jsonO = new JSONObject();
            RelationObject perDep = rit.next();
            // Department names are joined with ",". Relations whose department or post name cannot
            // be resolved are skipped.
            String departname = DepartmentControl.getInstance().getDepartmentShowName((Long) perDep.getValue(Department.class), ",");
            if (departname == null) {
                continue;
            }
            String postname = PostControl.getInstance().getPostName((Long) perDep.getValue(Post.class));
            if (postname == null) {
                continue;
            }
            // Each entry is {departments, jobTitle}.
            jArray.add(jsonO.put("departments", departname).put("jobTitle", postname));
        }
        // An empty result is returned as null rather than as an empty array.
        return jArray.length() > 0 ? jArray : null;
    }

    /**
     * 增加用户的某条岗位信息
     *
     * @param userID       用户ID
     * @param departmentID 部门ID
     * @param postID       职务ID
     * @return 新岗位信息的ID, 失败返回-1
     * @throws Exception
     */
    public long addDepartmentAndPost2User(long userID, long departmentID, long postID)
            throws Exception {
        // Only the user ID is checked; the department and post IDs are used as given.
        if (userID < 0) {
            return -1;
        }
        DAOBean depart = new Department(departmentID);
        DAOBean post = new Post(postID);

        // The relation pairs the department and the post. After a successful add its ID is
        // returned as the new job's ID.
        RelationObject ro = RelationObject.getInstance(depart, post);
        boolean flag = FSConfig.getProviderInstance().getControl().getUserDAO().addJob(userID, ro);
        if (flag) { // 如果添加成功，则缓存新的岗位信息
            try {
                // After the DAO succeeds, the cache receives the new job and the user leaves the
                // no-role set. If either step throws, the user's whole entry is dropped instead.
                UserCacheImpl.getInstance().cacheJob(userID, departmentID, postID);
                UserCacheImpl.getInstance().removeNoRoleUser(userID);
            } catch (Exception e) { //如果缓存新的岗位信息失败，此时清缓存，下次登录重新刷入缓存
                UserCacheImpl.getInstance().removeCache(userID);
            }
            return ro.getId();
        }
        return -1;
    }

    /**
     * 移除用户的某条岗位信息
     *
     * @param userID       用户ID
     * @param departmentID 部门ID
     * @param postID       职务ID
     * @return true：成功 false:失败
     * @throws Exception
     */
    public boolean removeDepartmentAndPost2User(long userID, long departmentID, long postID)
            throws Exception {
        // Any negative ID returns false before the DAO is reached.
        if (departmentID < 0 || postID < 0) {
            return false;
        }
        if (userID < 0) {
            return false;
        }
        DAOBean depart = new Department(departmentID);
        DAOBean post = new Post(postID);
        RelationObject ro = RelationObject.getInstance(depart, post);
        boolean flag = FSConfig.getProviderInstance().getControl().getUserDAO().removeJob(userID, ro);
        if (flag) {
            try {
                // The cached job list is rebuilt, then checkAndAddNoRoleUser re-evaluates the
                // user's place in the no-role set. A failure drops the user's entry.
                UserCacheImpl.getInstance().refreshCacheJob(userID);
                UserCacheImpl.getInstance().checkAndAddNoRoleUser(userID);
            } catch (Exception e) { //如果缓存新的岗位信息失败，此时清缓存，下次登录重新刷入缓存
                UserCacheImpl.getInstance().removeCache(userID);
            }
            return true;
        }
        return false;
    }

    /**
     * @param roID
     * @return
     * @throws Exception
     * @功能：删除用户的某条岗位信息
     */

    public boolean removeDepartmentAndPost2User(long roID)
            throws Exception {
        if (roID < 0) {
            return false;
        }
        // The DAO reports the owning user's ID; a negative value means nothing was removed.
        long userID = FSConfig.getProviderInstance().getControl().getUserDAO().removeJob(roID);
        if (userID >= 0) {
            try {
                UserCacheImpl.getInstance().refreshCacheJob(userID);
            } catch (Exception e) {
                UserCacheImpl.getInstance().removeCache(userID);
            }
            return true;
        }
        return false;
    }

    /**
     * 修改用户的某个岗位
     *
     * @param jobID  要修改的岗位ID
     * @param userID 岗位的新用户ID
     * @param postID 要修改的职务ID
     * @return 能否修改成功
     * @throws Exception
     */
    public boolean updateDepartmentAndPost2User(long jobID, long userID, long postID)
            throws Exception {
        // isValidateDepUser returns true only when all three passed values are non-negative; here
        // they are the job, user and post IDs.
        if (!isValidateDepUser(jobID, userID, postID)) {
            return false;
        }
        // The DAO returns the relation holding the previous user and department, or null on
        // failure, which ends the method with false.
        RelationObject ro = FSConfig.getProviderInstance().getControl().getUserDAO().updateJob(jobID, userID, postID);
        if (ro == null) {
            return false;
        }
        long userID_old = (Long) ro.getValue(User.class);
        long depID_old = (Long) ro.getValue(Department.class);
        // When the job moved to another user, the old owner's jobs are refreshed and their no-role
        // status rechecked. The new owner gets the job cached with the old department and the new
        // post, and leaves the no-role set. Each step falls back to dropping that user's entry.
        if (userID_old != userID) {
            try {
                UserCacheImpl.getInstance().refreshCacheJob(userID_old);
                UserCacheImpl.getInstance().checkAndAddNoRoleUser(userID_old);
            } catch (Exception e) {
                UserCacheImpl.getInstance().removeCache(userID_old);
            }
            try {
                UserCacheImpl.getInstance().cacheJob(userID, depID_old, postID);
                UserCacheImpl.getInstance().removeNoRoleUser(userID);
            } catch (Exception e) {
                UserCacheImpl.getInstance().removeCache(userID);
            }
        } else {
            //刷新原本的缓存
            try {
                UserCacheImpl.getInstance().refreshCacheJob(userID);
            } catch (Exception e) {
                UserCacheImpl.getInstance().removeCache(userID);
            }
        }
        return true;
    }

    /**
     * 获得用户的自定义岗位列表
     *
     * @param userid 用户ID
     * @return 岗位列表
     */
    public Set<CustomRole> getSRoles(long userid)
            throws Exception {
        // The cache may return null; an empty set is substituted so callers can always iterate.
        Set<CustomRole> roles = UserCacheImpl.getInstance().getSRoles(userid);
        return roles == null ? new HashSet<CustomRole>() : roles;
    }

    /**
     * 增加某个自定义岗位
     *
     * @param userID 用户ID
     * @param roleID 自定义岗位ID
     * @return 能否添加成功
     * @throws Exception
     */
    public boolean addSRole(long userID, long roleID)
            throws Exception {
        if (userID < 0) {
            return false;
        }
        // The role is loaded by ID and handed to the DAO. The same object is then cached, or the
        // user's entry is dropped if caching throws.
        CustomRole cu = CustomRoleControl.getInstance().getCustomRole(roleID);
        boolean flag = FSConfig.getProviderInstance().getControl().getUserDAO().addSRole(userID, cu);
        if (flag) {
            try {
                UserCacheImpl.getInstance().cacheSRole(userID, cu);
            } catch (Exception e) {
                UserCacheImpl.getInstance().removeCache(userID);
            }
            return true;
        }
        return false;
    }

    /**
     * 移除某个自定义岗位
     *
     * @param userID 用户ID
     * @param roleID 自定义岗位ID
     * @return 是否删除成功
     * @throws Exception
     */
    public boolean removeSRole(long userID, long roleID)
            throws Exception {
        if (userID < 0) {
            return false;
        }
        // Mirrors addSRole: DAO removal first, then the role is removed from the cache, with the
        // same fallback.
        CustomRole cu = CustomRoleControl.getInstance().getCustomRole(roleID);
        boolean flag = FSConfig.getProviderInstance().getControl().getUserDAO().removeSRole(userID, cu);
        if (flag) {
            try {
                UserCacheImpl.getInstance().removeCacheSRole(userID, cu);
            } catch (Exception e) {
                UserCacheImpl.getInstance().removeCache(userID);
            }
            return true;
        }
        return false;
    }

    /**
     * 获得当前用户拥有的所有的Entry权限(包括岗位权限,自定义岗位权限)
     *
     * @return Entry的所有权限
     * @throws Exception
     */
    public Set getAllEntryPrivileges(long userid)
            throws Exception {
        return UserCacheImpl.getInstance().getAllEntryPrivileges(userid);
    }

    /**
     * 获得当前用户拥有的所有模板权限
     */
    public Set getAllTemplatePrivileges(long userid)
            throws Exception {
        return UserCacheImpl.getInstance().getAllTemplatePrivileges(userid);
    }

    /**
     * 获得当前用户拥有的所有的岗位信息(包括岗位权限,自定义岗位权限)
     *
     * @return 所有的岗位信息数组
     * @throws Exception
     */
    public JSONArray getAllDepAndCRoleInfo(long userid)
            throws Exception {
        // The ID is compared with CustomRoleControl's super custom role ID. A match returns every
        // company role followed by every custom role.
        if (userid == CustomRoleControl.getInstance().getSuperCustomRoleID()) { // 为超级管理员，直接返回所有单位岗位所有自定岗位对象
            JSONArray ja = CompanyRoleControl.getInstance().getAllCompanyRoleInfo();
            JSONArray jac = CustomRoleControl.getInstance().getAllCustomRoleInfo();
            int length = jac.length();
            for (int i = 0; i < length; i++) {
                ja.put(jac.get(i));
            }
            return ja;
        } else {
            // 判断是否有超级权限，若是，返回所有可能的岗位
            JSONArray sa = new JSONArray();
            Iterator<RoleDepAndCRolePrivilege> it = getAllDepAndCRolePrivilege(userid).iterator();
            while (it.hasNext()) {
                RoleDepAndCRolePrivilege role = (RoleDepAndCRolePrivilege) it.next();
                // Type 0 entries act as wildcards: deporcroleid -1 adds all company roles and -2
                // adds all custom roles. Nothing removes duplicates, so overlapping privileges can
                // list a role twice.
                if (role.getDeporcroleid() == -1 && role.getType() == 0) {
                    JSONArray ja = CompanyRoleControl.getInstance().getAllCompanyRoleInfo();
                    int length = ja.length();
                    for (int i = 0; i < length; i++) {
                        sa.put(ja.get(i));
                    }
                } else if (role.getDeporcroleid() == -2 && role.getType() == 0) {
                    JSONArray jac = CustomRoleControl.getInstance().getAllCustomRoleInfo();
                    int length = jac.length();
                    for (int i = 0; i < length; i++) {
                        sa.put(jac.get(i));
                    }
                } else if (role.getType() == 1) {
                    List<CompanyRole> list = CompanyRoleControl.getInstance().getAllCompanyRole();
                    int roleSize = list.size();
                    for (int i = 0; i < roleSize; i++) {
                        CompanyRole cp = (CompanyRole) list.get(i);
                        if (cp.getDepartmentId() == role.getDeporcroleid()) {
                            JSONObject jo = cp.createJSONConfig();
                            String depname = DepartmentControl.getInstance().getDepartmentShowName(cp.getDepartmentId(), ",");
                            String postname = PostControl.getInstance().getPostName(cp.getPostId());
                            if (depname != null && postname != null) {
                                jo.put("departmentname", depname);
                                jo.put("postname", postname);
                                sa.put(jo);
                            }
                        }
                    }
                } else if (role.getType() == 2) {
                    // Type 2 adds a single custom role and is skipped when that role no longer
                    // exists.
                    CustomRole cr = CustomRoleControl.getInstance().getCustomRole(role.getDeporcroleid());
                    if (cr == null) {
                        continue;
                    }
                    sa.put(cr.createJSONConfig());
                }
            }
            return sa;
        }
    }

    /**
     * 获得当前用户拥有的所有的模块权限(包括岗位权限,自定义岗位权限)
     */
    public Set getAllModulePrivileges(long userid)
            throws Exception {
        return UserCacheImpl.getInstance().getAllModulePrivileges(userid);
    }

    /**
     * 获得当前用户拥有的所有的首页模板的权限(包括岗位权限,自定义岗位权限)
     */
    public Set<RoleHomePagePrivilege> getAllHomePagePrivileges(long userId)
            throws Exception {
        return UserCacheImpl.getInstance().getAllHomePagePrivileges(userId);
    }

    /**
     * 获得当前用户拥有的所有的连接池权限(包括岗位权限,自定义岗位权限)
     */
    public Set<RoleDataConnectionPrivilege> getAllDataConnectionPrivileges(long userId)
            throws Exception {
        return UserCacheImpl.getInstance().getAllDataConnectionPrivileges(userId);
    }

    /**
     * 获得当前用户拥有的所有的连接池权限(包括岗位权限,自定义岗位权限)
     */
    public Set<String> getAllDataConnectionPrivilegeNames(long userId)
            throws Exception {
        // Only the names are kept, so privileges that share a name collapse into one.
        Set<RoleDataConnectionPrivilege> rdcp = UserCacheImpl.getInstance().getAllDataConnectionPrivileges(userId);
        Set<String> dcpSet = new HashSet<String>();
        for (RoleDataConnectionPrivilege dp : rdcp) {
            dcpSet.add(dp.getName());
        }
        return dcpSet;
    }

    /**
     * 是否拥有该模块权限，如系统管理，报表设置,系统监控等
     *
     * @param userid
     * @param permission
     * @return
     */
    public boolean hasModulePrivilege(long userid, long permission) {
        return UserCacheImpl.getInstance().containModulePrivilege(userid, permission);
    }

    /**
     * 判断是否有权限对该实体进行操作(包括新增,删除,编辑,重命名等)
     *
     * @param entrytype entry类型
     * @param entryid   entryID
     */
    public boolean hasEntryPrivilege(long userid, int entrytype, long entryid) {
        return UserCacheImpl.getInstance().containEntryPrivilege(userid, entrytype, entryid);
    }

    /**
     * 获得收藏夹节点
     *
     * @param userID 用户ID
     * @return 收藏夹列表
     * @throws Exception
     */

    public List getFavoriteNodes(long userID)
            throws Exception {
        // The root manager's favorites come from SystemManagerFavoriteAndADHOC; other negative IDs
        // yield null.
        if (userID == getSuperManagerID()) { //超级管理员
            //返回SystemManagerFavoriteAndADHOC里的变量
            return SystemManagerFavoriteAndADHOC.getInstance().findSysFavoriteNodes();
        }
        if (userID < 0) {
            return null;
        }
        return FSConfig.getProviderInstance().getControl().getFavoriteNodeDAO().findByUserID(userID);

    }

    /**
     * 通过用户ID获得某个用户的所有收藏夹信息
     *
     * @param userID       用户ID
     * @param deviceConfig 返回收藏夹节点的类型
     * @return 收藏夹信息
     * @throws Exception
     */
    public JSONArray getFavoriteNodesInfo(long userID, long deviceConfig)
            throws Exception {
        JSONArray fArray = new JSONArray();
        List list = this.getFavoriteNodes(userID);
        if (list != null) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                FavoriteNode node = (FavoriteNode) it.next();
                // Each node is resolved to its entry by type and ID. The output object is {id:
                // favorite node ID, entry: entry JSON}, kept only when the device check passes.
                Entry entry = EntryControl.getInstance().getEntry(node.getType(), node.getEntryid());
                // 不存在这个entry时跳过
                if (entry == null) {
                    continue;
                }
                JSONObject jo = entry.createJSONConfig();
                if (checkFavoriteNodeToAdd(jo, deviceConfig)) {
                    JSONObject fo = new JSONObject();
                    fo.put("id", node.getId());
                    fo.put("entry", jo);
                    fArray.put(fo);
                }
            }
        }
        return fArray;
    }

    /**
     * 检查收藏夹节点类型 是否返回给类型为deviceConfig的用户
     *
     * @param jo           收藏夹节点
     * @param deviceConfig 用户类型
     * @return 是否添加
     * @throws JSONException
     */
    private boolean checkFavoriteNodeToAdd(JSONObject jo, long deviceConfig)
            throws JSONException {
        // Decided by bit masks. When mobileDeviceConfig is present, the node passes only if it,
        // parentDeviceConfig and deviceConfig share a bit: 3 & 1 & 2 = 0 drops it, and 3 & 3 & 2 =
        // 2 keeps it. Without the key, only the lowest bit of deviceConfig counts: 2 drops the
        // node and 3 keeps it.
        boolean toAdd = true;
        if (jo.has("mobileDeviceConfig")) {
            long tmp = jo.getLong("mobileDeviceConfig") & jo.getLong("parentDeviceConfig") & deviceConfig;
            if (tmp == 0) {
                toAdd = false;
            }
        } else {
            if ((1L & deviceConfig) == 0) {
                toAdd = false;
            }

        }
        return toAdd;
    }

    /**
     * 添加收藏夹，需缓存
     *
     * @param userID  用户ID
     * @param type    收藏夹类型 ENTRY_TYPE_FILE等
     * @param entryID 收藏夹实体ID
     * @return 收藏夹节点
     * @throws Exception
     */
    public long addFavoriteNode(long userID, int type, long entryID)
            throws Exception {
        //超级管理员
        if (userID == getSuperManagerID()) {
            // Root manager favorites are saved through SystemManagerFavoriteAndADHOC and skip the
            // negative-ID check below.
            FavoriteNode fo = new FavoriteNode(userID, type, entryID);
            SystemManagerFavoriteAndADHOC.getInstance().saveFavoriteNode(fo);
            return fo.getId();
        }
        if (userID < 0 || entryID < 0) {
            return -1;
        }
        FavoriteNode fo = new FavoriteNode(userID, type, entryID);
        // -1 marks the node as new for the DAO. The returned ID is whatever the save left on the
        // node, and -1 is returned for negative input.
        fo.setId(-1L);
        FSConfig.getProviderInstance().getControl().getFavoriteNodeDAO().save(fo);
        return fo.getId();
    }

    /**
     * 通过用户ID和收藏夹节点ID来删除收藏夹节点
     *
     * @param userID         用户ID
     * @param favoriteNodeID 收藏夹节点ID
     * @return 是否删除成功
     * @throws Exception
     */
    public boolean deleteFavoriteNode(long userID, long favoriteNodeID)
            throws Exception {
        if (userID == getSuperManagerID()) { //超级管理员
            return SystemManagerFavoriteAndADHOC.getInstance().deleteFavoriteNodeById(favoriteNodeID);

        }
        if (userID < 0) {
            return false;
        }
        // A node is deleted only if it belongs to this user: its ID must appear among the user's
        // own nodes, otherwise the result is false.
        List nodes = FSConfig.getProviderInstance().getControl().getFavoriteNodeDAO().findByUserID(userID);
        if (nodes == null) {
            return false;
        }
        for (Object o : nodes) {
            FavoriteNode node = (FavoriteNode) o;
            if (node != null && node.getId() == favoriteNodeID) {
                return FSConfig.getProviderInstance().getControl().getFavoriteNodeDAO().deleteByID(favoriteNodeID);
            }
        }
        return false;
    }

    /**
     * 获取系统管理员的用户信息.
     *
     * @return 系统管理员的用户信息.
     */
    private User getSysManagerUser() {
        // Built fresh on each call from PrivilegeManager's root settings, including the root
        // password as stored there. The ID is set to -999 so the rest of the class recognises it.
        User user = new User(PrivilegeManager.getProviderInstance().getRootManagerName(), PrivilegeManager.getProviderInstance().getRootManagerPassword(),
                PrivilegeManager.getProviderInstance().getRootManagerRealname(), PrivilegeManager.getProviderInstance().getRootManagerBirthday(), PrivilegeManager.getProviderInstance().isRootManagerMale(),
                PrivilegeManager.getProviderInstance().getRootManagerMobile(), PrivilegeManager.getProviderInstance().getRootManagerWorkphone(), PrivilegeManager.getProviderInstance().getRootManagerEmail());
        user.setId(getSuperManagerID());
        return user;
    }

    /**
     * 判断用户和权限关系.
     *
     * @param roleDepSet 需要判断的权限.
     * @param user       需要判断的用户.
     * @return 是否有.
     * @throws Exception
     */
    private boolean hasUserPrivilege(Set<RoleDepAndCRolePrivilege> roleDepSet, User user)
            throws Exception {
        // Returns true as soon as any privilege covers the user. Type 1 scans the department's
        // user-and-post JSON for a matching userid; type 2 looks the ID up in the custom role's
        // user ID set. Other types are ignored.
        long userId = user.getId();
        Iterator<RoleDepAndCRolePrivilege> privilegeIt = roleDepSet.iterator();
        while (privilegeIt.hasNext()) {
            RoleDepAndCRolePrivilege privilege = privilegeIt.next();
            if (privilege.getType() == 1) {//部门
                Department dep = DepartmentControl.getInstance().getDepartment(privilege.getDeporcroleid());
                if (dep != null) {
                    JSONArray userAndPostsInfo = DepartmentControl.getInstance().getUserAndPostsInfo(dep.getId());
                    int length = userAndPostsInfo.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject jo = userAndPostsInfo.getJSONObject(i);
                        long uid = jo.getLong("userid");
                        if (uid == userId) {
                            return true;
                        }
                    }
                }
            } else if (privilege.getType() == 2) {//自定义角色
                Set userIDSet = CustomRoleControl.getInstance().getUsersID(privilege.getDeporcroleid());
                if (userIDSet.contains(new Long(user.getId()))) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 用户是否不属于任何部门或者岗位
     *
     * @param user 待判断的用户
     * @return boolean
     * @throws Exception
     */
    private boolean isNoDeptOrRoleUser(User user)
            throws Exception {
        // True only when the user has no company role IDs and no custom role names.
        Set onghuaList = this.getAllCompanyRoleIDs(user.getId());
        FArray customRoleList = this.getAllSRoleNames(user.getId());
        return onghuaList.isEmpty() && customRoleList.length() == 0;
    }

    /**
     * 检查用户信息是否合法.
     *
     * @param userid   用户id.
     * @param username 用户名
     * @param realname 名字.
     * @return 是否合法.
     */
    private boolean isValidateUser(long userid, String username, String realname) {
        // Returns true for bad input: a negative ID, or a blank username or real name.
        return userid < 0 || StringUtils.isBlank(username) || StringUtils.isBlank(realname);
    }

    /**
     * 获得用户拥有的所有单位岗位ID集合
     *
     * @param userid
     * @return Set当中是java.lang.Long
     * @throws Exception
     */
    public Set<Long> getAllCompanyRoleIDs(long userid)
            throws Exception {
        return UserCacheImpl.getInstance().getAllCompanyRoleIDs(userid);
    }

    /**
     * 用户部门 岗位信息是否合法
     *
     * @param userID       用户ID
     * @param departmentID 部门ID
     * @param postID       职务ID
     * @return 是否合法
     */
    private boolean isValidateDepUser(long userID, long departmentID, long postID) {
        // True only when all three values are non-negative.
        return !(userID < 0 || departmentID < 0 || postID < 0);
    }

    /**
     * 处理有部门信息的用户
     *
     * @param jArray     需要改变的json.
     * @param depUserMap 部门ID与其用户的对应关系.
     * @throws JSONException
     */
    private void dealWithDepartmentUser(JSONArray jArray, Map<Long, Set<User>> depUserMap)
            throws JSONException {
        // A department whose user set is null still gets an entry, but without a "users" key.
        Iterator<Map.Entry<Long, Set<User>>> entryIt = depUserMap.entrySet().iterator();
        while (entryIt.hasNext()) {    //有岗位的用户
            Map.Entry<Long, Set<User>> entry = entryIt.next();
            JSONObject userDep = new JSONObject();  //部门用户信息
            long depid = entry.getKey();
            String depname = DepartmentControl.getInstance().getDepartmentShowName(depid); //部门名
            userDep.put("departmentname", depname);
            Set<User> userSet = entry.getValue();
            if (userSet != null) {
                JSONArray usersArray = new JSONArray(); //部门用户的集合
                userDep.put("users", usersArray);
                Iterator<User> userIt = userSet.iterator();
                while (userIt.hasNext()) {
                    User u = userIt.next();
                    JSONObject uo = new JSONObject();
                    uo.put("id", u.getId());
                    uo.put("text", u.getUsername());
                    usersArray.put(uo);
                }
            }
            jArray.put(userDep);
        }
    }

    /**
     * 取得当前用户的所有独立岗位角色(包括公司岗位、自定义岗位信息)权限
     *
     * @param userid
     * @return 所有的岗位信息样式
     * @throws Exception
     */
    private Set getAllDepAndCRolePrivilege(long userid)
            throws Exception {
        return UserCacheImpl.getInstance().getAllDepAndCRolePrivileges(userid);
    }

    /**
     * 处理没有部门的用户
     *
     * @param jArray       需要改变的json.
     * @param noDepUserSet 没有部门的用户.
     * @throws JSONException
     */
    private void dealWithNoDepUser(JSONArray jArray, Set<User> noDepUserSet)
            throws JSONException {
        Iterator<User> noDepUserIt = noDepUserSet.iterator();
        // The no-department group is added only when at least one such user exists; its name is
        // localized text.
        if (noDepUserIt.hasNext()) {
            JSONObject noDepUser = new JSONObject(); //没有部门的用户
            noDepUser.put("departmentname", Inter.getLocText("FS-User-No_Department"));
            JSONArray noDepUsersArray = new JSONArray();
            noDepUser.put("users", noDepUsersArray);
            while (noDepUserIt.hasNext()) {
                User u = noDepUserIt.next();
                JSONObject uo = new JSONObject();
                uo.put("id", u.getId());
                uo.put("text", u.getUsername());
                noDepUsersArray.put(uo);
            }
            jArray.put(noDepUser);
        }
    }

    /**
     * 获取指定自定义角色首页
     *
     * @param userId   用户id
     * @param frCheckUrl 校验地址
     * @param device 当前的设备
     * @return 首页地址
     * @throws Exception
     */
    public String getHomePageURL(long userId, String frCheckUrl, Device device) throws Exception {
        // Starts from the system-wide home page for the device; the root manager keeps that one.
        String homePageURL = FSConfig.getProviderInstance().getSystemAttr().getHomePageURL(device);
        // 系统管理员(-999)保持原样 , 其他用户按角色选择对应角色的
        if (userId != -999L) {
            // Starting at 0 means only home pages with a sortindex above 0 can replace the
            // default, and a tie keeps the earlier page. Example: sort indexes 2, 5, 5 select the
            // first page with 5; no privileges keep the default.
            long maxSortIndex = 0;
            //首页组为空则循环中不会执行，用户无权限,不论其是否有岗位角色都为获得初始url
            for (RoleHomePagePrivilege hp : getAllHomePagePrivileges(userId)) {
                HomePage homePage = HomePageControl.getInstance().getHomePage(hp.getHomePageId());
                if (homePage.getSortindex() > maxSortIndex) {
                    maxSortIndex = homePage.getSortindex();
                    homePageURL = homePage.getUrl(device);
                }
            }
        }

        return dealWithUrl(homePageURL, frCheckUrl, device);
    }

    /**
     * 处理 URL.
     *
     * @param url url字符串
     * @param frCheckUrl 校验地址
     * @return 处理后的url
     */
    private String dealWithUrl(String url, String frCheckUrl, Device device) {
        // On PC an empty or null URL becomes about:blank. On other devices null becomes "" and an
        // empty URL passes through.
        if(device.isPC() && StringUtils.isEmpty(url)) {
            return "about:blank";
        }

        if (url == null) {
            return "";
        }

        if (StringUtils.isEmpty(frCheckUrl)) {
            return url;
        }

        // Example: "a.jsp?x=1" with check value c becomes "a.jsp?x=1&fr_check_url=c", and "a.jsp"
        // becomes "a.jsp?fr_check_url=c". A '?' only at index 0 does not count, so '?' is used.
        if (url.indexOf("?") > 0) {
            url += "&fr_check_url=" + frCheckUrl;
        } else {
            url += "?fr_check_url=" + frCheckUrl;
        }
        return url;
    }
}
