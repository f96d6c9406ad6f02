/*
 * Tests the platform's stored data in its own HSQLDB database under WEB-INF/platformdb, which the
 * first server start creates. The tests create users, departments, posts and roles through the
 * control singletons; the helpers assert that each add succeeds. After each change, the answers of
 * the static caches are compared with what the DAOs read from the database. cachesAsStored
 * collects those answers as a string, so a test can compare them with the answers after
 * restartWithEmptyCaches, when the caches are refilled from the database alone. All tests share
 * one database and static caches, so each test uses names of its own and start clears the caches.
 */
package com.fr.fs;

import com.fr.base.FRContext;
import com.fr.data.dao.RelationObject;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.HomePage;
import com.fr.fs.base.entity.PlatformManageModule;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.CompanyRoleCacheImpl;
import com.fr.fs.cache.HomePageCacheImpl;
import com.fr.fs.cache.UserCacheImpl;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.DepartmentControl;
import com.fr.fs.control.EntryControl;
import com.fr.fs.control.HomePageControl;
import com.fr.fs.control.PostControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.control.UserDataControl;
import com.fr.fs.dao.FSDAOManager;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.providers.dao.MessageDigestPasswordValidator;
import com.fr.web.ServerTestSupport;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The platform's data in its own HSQLDB database: the start, users, departments,
 * posts, roles and their caches, home pages, favourites and the platform config.
 */
public class PlatformDataTest {

    private static ServerTestSupport server;
    /**
     * Must be read before server.start, so the first test can show that the start itself created
     * the database.
     */
    private static boolean emptyBeforeStart;

    @BeforeClass
    public static void start() throws Exception {
        server = new ServerTestSupport();
        emptyBeforeStart = !new File(server.webInf(), "platformdb").exists();
        server.start();
        // the caches are static: forget what another test's platform left in them
        FSConfig.getProviderInstance().clearCache();
        // The home page cache is reset by a separate call from FSConfig's cache.
        HomePageCacheImpl.getInstance().reInit();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
        // Cleared again after stopping, so later test classes in the same JVM see none of these
        // entries.
        FSConfig.getProviderInstance().clearCache();
    }

    /** Stops the server, closes its database as the end of the process would, and starts it again. */
    private static void restart() throws Exception {
        server.stop();
        // The server stops before SHUTDOWN. HSQLDB then writes the database to its files, and the
        // following start reads it from disk.
        String url = "jdbc:hsqldb:file:" + new File(server.webInf(), "platformdb/platform").getAbsolutePath();
        try (Connection c = DriverManager.getConnection(url, "sa", "")) {
            c.createStatement().execute("SHUTDOWN");
        }
        server.start();
    }

    private static UserDataControl control() {
        // Looked up on each call because a restart gives a new config provider; the last test
        // checks that the instance changes.
        return FSConfig.getProviderInstance().getControl();
    }

    private static User user(String name) throws Exception {
        User user = new User();
        user.setUsername(name);
        user.setPassword("pw");
        // The real name is the user name in upper case, so "keeper" becomes "KEEPER". A name
        // already stored makes addUser answer false and fails the assertion.
        user.setRealname(name.toUpperCase());
        assertTrue(UserControl.getInstance().addUser(user));
        return user;
    }

    private static Department department(String name, long pid) throws Exception {
        // A pid of -1 makes a top-level department. The add gives the department its id, which
        // callers read afterwards.
        Department department = new Department(name, "", pid);
        assertTrue(DepartmentControl.getInstance().addDepartment(department));
        return department;
    }

    private static Post post(String name) throws Exception {
        Post post = new Post(name, "");
        assertTrue(PostControl.getInstance().addPost(post));
        return post;
    }

    /** The user's company roles as the cache answers and as the stored jobs give them. */
    private static void assertCompanyRolesAsStored(long userId) throws Exception {
        Set<Long> stored = new HashSet<Long>();
        // Each stored job holds a department id and a post id. getJRole maps the pair to its
        // company roles, and the union over all jobs must equal the cached set.
        for (Object o : control().getUserDAO().getJobSet(userId)) {
            RelationObject job = (RelationObject) o;
            for (CompanyRole role : CompanyRoleControl.getInstance().getJRole((Long) job.getValue(Department.class), (Long) job.getValue(Post.class))) {
                stored.add(role.getId());
            }
        }
        assertEquals(stored, UserCacheImpl.getInstance().getAllCompanyRoleIDs(userId));
    }

    /** The user's custom roles as the cache answers and as the database answers. */
    private static void assertCustomRolesAsStored(long userId) throws Exception {
        Set<Long> stored = new HashSet<Long>();
        for (Object o : control().getUserDAO().getSRoleSet(userId)) {
            // Each stored row gives one custom role id, and the set must match the roles
            // UserControl answers.
            stored.add((Long) ((RelationObject) o).getValue(CustomRole.class));
        }
        Set<Long> cached = new HashSet<Long>();
        for (CustomRole role : UserControl.getInstance().getSRoles(userId)) {
            cached.add(role.getId());
        }
        assertEquals(stored, cached);
    }

    private static boolean isNoRoleUser(long userId) throws Exception {
        // A linear scan of the cached no-role users.
        for (User user : UserCacheImpl.getInstance().getNoRoleUsers()) {
            if (user.getId() == userId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks each cache answer on the users (company roles, no role), departments and company
     * roles against the database, and gives the answers.
     */
    private static String cachesAsStored(long[] users, long[] departmentIds, long[] roleIds) throws Exception {
        // For each user the string gains the role set and the no-role flag, for example
        // "[7]false". For each department and role it gains an existence flag. Callers only
        // compare two of these strings for equality.
        StringBuilder answers = new StringBuilder();
        for (long id : users) {
            assertCompanyRolesAsStored(id);
            Set<Long> roles = UserCacheImpl.getInstance().getAllCompanyRoleIDs(id);
            // A user counts as having no role when it has neither company role ids nor stored
            // custom role rows.
            boolean noRole = roles.isEmpty() && control().getUserDAO().getSRoleSet(id).isEmpty();
            assertEquals(noRole, isNoRoleUser(id));
            answers.append(roles).append(noRole);
        }
        for (long id : departmentIds) {
            // The lookup builds a Department from the id alone, so it matches through Department's
            // equals.
            boolean stored = control().getDepartmentDAO().findAll().contains(new Department(id));
            assertEquals(stored, DepartmentControl.getInstance().getDepartment(id) != null);
            answers.append(stored);
        }
        for (long id : roleIds) {
            boolean stored = CompanyRoleControl.getInstance().getJRole(id) != null;
            // Role existence read from the database must agree with the company role cache.
            assertEquals(stored, CompanyRoleCacheImpl.getInstance().containCache(id));
            answers.append(stored);
        }
        return answers.toString();
    }

    /** Restarts the server with empty caches, as a new process starts, and loads the roles as the platform does. */
    private static void restartWithEmptyCaches() throws Exception {
        restart();
        // Clearing and re-initialising after the restart drops every entry the earlier steps
        // cached, so the caches hold only what was loaded from the files.
        FSConfig.getProviderInstance().clearCache();
        CompanyRoleCacheImpl.getInstance().initCache();
    }

    @Test
    public void startCreatesTheTablesAndRestartKeepsWhatWasStored() throws Exception {
        // Fails if platformdb is left over from an earlier run, because then this start did not
        // create it.
        assertTrue(emptyBeforeStart);
        File script = new File(server.webInf(), "platformdb/platform.script");
        // HSQLDB keeps a file database's schema and data in its .script file.
        assertTrue(script.isFile());
        String url = "jdbc:hsqldb:file:" + new File(server.webInf(), "platformdb/platform").getAbsolutePath();
        Set<String> tables = new HashSet<String>();
        try (Connection c = DriverManager.getConnection(url, "sa", "");
             ResultSet rs = c.getMetaData().getTables(null, null, "FR_FS_%", null)) {
            while (rs.next()) {
                tables.add(rs.getString("TABLE_NAME"));
            }
        }
        assertTrue(tables.toString(), tables.containsAll(Arrays.asList("FR_FS_USER", "FR_FS_DEPARTMENT", "FR_FS_POST",
                "FR_FS_COMPANYROLE", "FR_FS_CUSTOMROLE", "FR_FS_USER_JOB", "FR_FS_USER_CUSTOMROLE", "FR_FS_HOMEPAGE",
                "FR_FS_FAVORITENODE", "FR_FS_MODULE")));
        // PlatformManageModuleDataInitJob filled the modules of the platform and of the mobile plate
        int modules = FSDAOManager.createSession().list(PlatformManageModule.class).size();
        assertEquals(8, modules);

        User keeper = user("keeper");
        // The user, created before the restart, must come back with the same id and real name.
        restart();
        User stored = control().getUserDAO().findByUserName("keeper");
        assertEquals(keeper.getId(), stored.getId());
        assertEquals("KEEPER", stored.getRealname());
        // The module count does not grow on the second start, so the module rows are not added
        // twice.
        assertEquals(modules, FSDAOManager.createSession().list(PlatformManageModule.class).size());
    }

    @Test
    public void usersDepartmentsPostsAndRolesKeepTheCachesAsStored() throws Exception {
        DepartmentControl departments = DepartmentControl.getInstance();
        CustomRoleControl customRoles = CustomRoleControl.getInstance();
        CompanyRoleControl companyRoles = CompanyRoleControl.getInstance();
        UserControl users = UserControl.getInstance();

        Department sales = department("Sales", -1L);
        Department north = department("North", sales.getId());
        // The show name joins the parent and child names with "-".
        assertEquals("Sales-North", departments.getDepartmentShowName(north.getId()));
        assertFalse(departments.addDepartment(new Department("North", "", sales.getId())));
        Post clerk = post("Clerk");
        User carol = user("carol");
        assertFalse(users.addUser(new User("carol", "x", "Other", null, true, null, null, null)));
        // A new user with no job and no custom role is listed as having no role.
        assertTrue(isNoRoleUser(carol.getId()));

        CompanyRole northClerk = new CompanyRole(clerk.getId(), north.getId(), "");
        assertTrue(companyRoles.addCompanyRole(northClerk));
        assertTrue(users.addDepartmentAndPost2User(carol.getId(), north.getId(), clerk.getId()) >= 0);
        assertCompanyRolesAsStored(carol.getId());
        assertTrue(UserCacheImpl.getInstance().getAllCompanyRoleIDs(carol.getId()).contains(northClerk.getId()));
        assertFalse(isNoRoleUser(carol.getId()));
        // One row per job in the department, carrying the user name and the post name.
        JSONArray rows = departments.getUserAndPostsInfo(north.getId());
        assertEquals(1, rows.length());
        assertEquals("carol", rows.getJSONObject(0).getString("username"));
        assertEquals("Clerk", rows.getJSONObject(0).getString("postname"));

        CustomRole auditors = new CustomRole("auditors", "");
        assertTrue(customRoles.addCustomRole(auditors));
        assertTrue(users.addSRole(carol.getId(), auditors.getId()));
        assertCustomRolesAsStored(carol.getId());
        assertEquals(Collections.singleton(carol.getId()), customRoles.getUsersID(auditors.getId()));

        // renamed
        assertTrue(departments.updateDepartmentName(sales.getId(), "Sales and Marketing"));
        department("South", sales.getId());
        // Renaming North is refused because its sibling South already has that name. The show name
        // below reflects the renamed parent.
        assertFalse(departments.updateDepartmentName(north.getId(), "South"));
        assertEquals("Sales and Marketing-North", departments.getDepartmentShowName(north.getId()));
        assertTrue(control().getDepartmentDAO().findAll().toString().contains("Sales and Marketing"));
        // The update works from a User that holds only the id and the new names. Both the cache
        // and the DAO must then give the new user name.
        User renamed = new User(carol.getId());
        renamed.setUsername("caroline");
        renamed.setRealname("Caroline");
        assertTrue(users.updateUserAuthInfo(renamed));
        assertEquals("caroline", UserCacheImpl.getInstance().getUserById(carol.getId()).getUsername());
        assertEquals("caroline", control().getUserDAO().findByID(carol.getId()).getUsername());
        // Moving the role to another department changes which jobs it matches, and the cached
        // roles must follow.
        assertTrue(companyRoles.updateDepartmentAndPost(northClerk.getId(), sales.getId(), clerk.getId()));
        assertCompanyRolesAsStored(carol.getId());

        // removed
        assertTrue(users.removeSRole(carol.getId(), auditors.getId()));
        assertCustomRolesAsStored(carol.getId());
        assertTrue(users.removeDepartmentAndPost2User(carol.getId(), north.getId(), clerk.getId()));
        assertCompanyRolesAsStored(carol.getId());
        // With its job and custom role gone, the user is again listed as having no role.
        assertTrue(isNoRoleUser(carol.getId()));
        assertTrue(companyRoles.deleteCompanyRole(northClerk.getId()));
        assertNull(companyRoles.getJRole(northClerk.getId()));
        assertFalse(CompanyRoleCacheImpl.getInstance().containCache(northClerk.getId()));
        assertTrue(customRoles.deleteCustomRole(auditors.getId()));
        assertNull(control().getCustomRoleDAO().findByID(auditors.getId()));
        assertTrue(PostControl.getInstance().deletePost(clerk.getId()));
        assertNull(PostControl.getInstance().getPost(clerk.getId()));
        assertTrue(departments.deleteDepartment(sales.getId()));
        assertNull(departments.getDepartment(sales.getId()));
        assertTrue(users.deleteUser(carol.getId()));
        assertNull(control().getUserDAO().findByID(carol.getId()));
        // A deleted user no longer appears in the no-role list.
        assertFalse(isNoRoleUser(carol.getId()));
    }

    @Test
    public void deletingAPostAUserHoldsKeepsTheCachesAsStored() throws Exception {
        CompanyRoleControl companyRoles = CompanyRoleControl.getInstance();
        Department plant = department("Plant", -1L);
        Department floor = department("Floor", plant.getId());
        Post welder = post("Welder");
        User ida = user("ida");
        User jon = user("jon");
        // Each role covers all posts of one department: the top department and its child.
        long[] roles = {companyRoles.getOrCreateAllRole(plant.getId(), companyRoles.getPostAllID()).getId(),
                companyRoles.getOrCreateAllRole(floor.getId(), companyRoles.getPostAllID()).getId()};
        UserControl.getInstance().addDepartmentAndPost2User(ida.getId(), floor.getId(), welder.getId());

        // The deleted post is the one the first user's job holds. The answers taken now must equal
        // those after a restart with empty caches, so the updates made at deletion match a fresh
        // load.
        assertTrue(PostControl.getInstance().deletePost(welder.getId()));
        long[] users = {ida.getId(), jon.getId()};
        long[] departmentIds = {plant.getId(), floor.getId()};
        String answers = cachesAsStored(users, departmentIds, roles);
        restartWithEmptyCaches();
        assertEquals(answers, cachesAsStored(users, departmentIds, roles));
    }

    @Test
    public void deletingADepartmentWithSubDepartmentsKeepsTheCachesAsStored() throws Exception {
        CompanyRoleControl companyRoles = CompanyRoleControl.getInstance();
        Department works = department("Works", -1L);
        Department shop = department("Shop", works.getId());
        Post fitter = post("Fitter");
        User kim = user("kim");
        User max = user("max");
        long[] roles = {companyRoles.getOrCreateAllRole(works.getId(), companyRoles.getPostAllID()).getId(),
                companyRoles.getOrCreateAllRole(shop.getId(), companyRoles.getPostAllID()).getId(),
                companyRoles.getOrCreateAllRole(companyRoles.getDepartmentAllID(), companyRoles.getPostAllID()).getId()};
        UserControl.getInstance().addDepartmentAndPost2User(kim.getId(), shop.getId(), fitter.getId());
        UserControl.getInstance().addDepartmentAndPost2User(max.getId(), works.getId(), fitter.getId());

        // the departments below stay; the jobs in a deleted one give the roles of all departments
        assertTrue(DepartmentControl.getInstance().deleteDepartment(works.getId()));
        long[] users = {kim.getId(), max.getId()};
        long[] departmentIds = {works.getId(), shop.getId()};
        String answers = cachesAsStored(users, departmentIds, roles);
        restartWithEmptyCaches();
        assertEquals(answers, cachesAsStored(users, departmentIds, roles));
    }

    @Test
    public void updateDepartmentAndPost2UserGivesADepartmentRowToAnotherUserAndPost() throws Exception {
        UserControl users = UserControl.getInstance();
        Department it = department("IT", -1L);
        Post admin = post("Admin");
        Post lead = post("Lead");
        User dan = user("dan");
        User eve = user("eve");
        users.addDepartmentAndPost2User(dan.getId(), it.getId(), admin.getId());
        // the department's rows carry the job's id, its user and its post, as the row editor sends them
        JSONObject row = DepartmentControl.getInstance().getUserAndPostsInfo(it.getId()).getJSONObject(0);
        // The job keeps its id but moves to the second user and the Lead post.
        assertTrue(users.updateDepartmentAndPost2User(row.getLong("id"), eve.getId(), lead.getId()));

        assertTrue(users.getJobs(dan.getId()).isEmpty());
        RelationObject job = (RelationObject) users.getJobs(eve.getId()).iterator().next();
        assertEquals(row.getLong("id"), job.getId());
        assertEquals(it.getId(), job.getValue(Department.class));
        assertEquals(lead.getId(), job.getValue(Post.class));
        assertCompanyRolesAsStored(dan.getId());
        assertCompanyRolesAsStored(eve.getId());
        // The first user loses its only job and so counts as having no role again.
        assertTrue(isNoRoleUser(dan.getId()));
        assertFalse(isNoRoleUser(eve.getId()));
        // refused: a job that is not there, or a negative id
        assertFalse(users.updateDepartmentAndPost2User(9999L, dan.getId(), lead.getId()));
        assertFalse(users.updateDepartmentAndPost2User(row.getLong("id"), -1L, lead.getId()));
    }

    @Test
    public void addingAndRemovingJobsAndRolesOfAUserAnswerAsStored() throws Exception {
        UserControl users = UserControl.getInstance();
        Department ops = department("Ops", -1L);
        Post tech = post("Tech");
        User finn = user("finn");
        CustomRole oncall = new CustomRole("oncall", "");
        CustomRoleControl.getInstance().addCustomRole(oncall);

        // A repeated add answers false, and a repeated remove does too, so the role rows are never
        // duplicated.
        assertTrue(users.addSRole(finn.getId(), oncall.getId()));
        assertFalse(users.addSRole(finn.getId(), oncall.getId()));
        assertCustomRolesAsStored(finn.getId());
        assertFalse(isNoRoleUser(finn.getId()));
        assertTrue(users.removeSRole(finn.getId(), oncall.getId()));
        assertFalse(users.removeSRole(finn.getId(), oncall.getId()));
        assertCustomRolesAsStored(finn.getId());
        assertTrue(isNoRoleUser(finn.getId()));
        // Adding or removing users from the role's side also updates the no-role status.
        CustomRoleControl.getInstance().addUsers(oncall.getId(), new long[]{finn.getId()});
        assertFalse(isNoRoleUser(finn.getId()));
        CustomRoleControl.getInstance().removeUsers(oncall.getId(), new long[]{finn.getId()});
        assertCustomRolesAsStored(finn.getId());
        assertTrue(isNoRoleUser(finn.getId()));

        assertTrue(users.addDepartmentAndPost2User(finn.getId(), ops.getId(), tech.getId()) >= 0);
        // A job the user already holds is refused with -1, and the user still has one job.
        assertEquals(-1, users.addDepartmentAndPost2User(finn.getId(), ops.getId(), tech.getId()));
        assertEquals(1, users.getJobs(finn.getId()).size());
        assertFalse(isNoRoleUser(finn.getId()));
        assertTrue(users.removeDepartmentAndPost2User(finn.getId(), ops.getId(), tech.getId()));
        assertFalse(users.removeDepartmentAndPost2User(finn.getId(), ops.getId(), tech.getId()));
        assertTrue(users.getJobs(finn.getId()).isEmpty());
        assertCompanyRolesAsStored(finn.getId());
        // refused: a user that is not stored
        try {
            users.addSRole(9999L, oncall.getId());
            throw new AssertionError("a role was given to a missing user");
        } catch (RuntimeException e) {
            // The message is compared exactly as the code throws it.
            assertEquals("The user don't exist!", e.getMessage());
        }
    }

    @Test
    public void renamingACustomRoleAnswersWhetherItWasRenamed() throws Exception {
        CustomRoleControl customRoles = CustomRoleControl.getInstance();
        CustomRole role = new CustomRole("viewers", "");
        customRoles.addCustomRole(role);
        // The new name must reach both the control's answer and the stored row; renaming an
        // unknown id answers false.
        assertTrue(customRoles.updateCustomRoleName(role.getId(), "watchers"));
        assertEquals("watchers", customRoles.getCustomRoleName(role.getId()));
        assertEquals("watchers", control().getCustomRoleDAO().findByID(role.getId()).getRolename());
        assertFalse(customRoles.updateCustomRoleName(9999L, "nobody"));
    }

    @Test
    public void addingARoleAfterTheCachesAreClearedKeepsTheStoredRoles() throws Exception {
        CustomRole stored = new CustomRole("testers", "");
        assertTrue(CustomRoleControl.getInstance().addCustomRole(stored));
        Department lab = department("Lab", -1L);
        CompanyRole labChemist = new CompanyRole(post("Chemist").getId(), lab.getId(), "");
        assertTrue(CompanyRoleControl.getInstance().addCompanyRole(labChemist));

        // After the cache is cleared, adding new roles must not leave the cache with only the new
        // entries: the earlier stored roles must still be found.
        FSConfig.getProviderInstance().clearCache();
        assertTrue(CustomRoleControl.getInstance().addCustomRole(new CustomRole("reviewers", "")));
        assertTrue(CompanyRoleControl.getInstance().addCompanyRole(new CompanyRole(post("Analyst").getId(), lab.getId(), "")));
        assertEquals("testers", CustomRoleControl.getInstance().getCustomRoleName(stored.getId()));
        assertTrue(CompanyRoleCacheImpl.getInstance().containCache(labChemist.getId()));
    }

    @Test
    public void rootManagerChangesAPasswordKeptThroughAValidator() throws Exception {
        PrivilegeManager manager = PrivilegeManager.getInstance();
        String name = manager.getRootManagerName();
        // The old password is kept so the finally block can restore it.
        String before = manager.getRootManagerPassword();
        // The validator stays in use while the password is changed and checked; the finally block
        // removes it.
        manager.setCustomPasswordValidatorProcessor(new MessageDigestPasswordValidator());
        try {
            // The change needs the current password, taken as the old one.
            assertTrue(UserControl.getInstance().updatePassword(UserControl.getInstance().getSuperManagerID(), before, "new-pw"));
            assertNotNull(UserControl.getInstance().getUser(name, "new-pw"));
        } finally {
            manager.setCustomPasswordValidatorProcessor(null);
            manager.setRootManagerPassword(before);
            // Writing the manager out keeps the restored password for later tests and starts.
            FRContext.getCurrentEnv().writeResource(manager);
        }
    }

    @Test
    public void homePagesAndFavouritesAreStoredAndListedPerRoleAndUser() throws Exception {
        UserControl users = UserControl.getInstance();
        HomePageControl homePages = HomePageControl.getInstance();
        Department hr = department("HR", -1L);
        Post staff = post("Staff");
        User gus = user("gus");
        User hal = user("hal");
        users.addDepartmentAndPost2User(gus.getId(), hr.getId(), staff.getId());
        CustomRole readers = new CustomRole("readers", "");
        CustomRoleControl.getInstance().addCustomRole(readers);
        users.addSRole(hal.getId(), readers.getId());

        HomePage board = new HomePage();
        board.setName("HR board");
        board.setUrl("http://localhost/hr");
        HomePage news = new HomePage();
        news.setName("News");
        news.setUrl("http://localhost/news");
        assertTrue(homePages.addHomePage(board));
        assertTrue(homePages.addHomePage(news));
        assertEquals(2, homePages.getAllHomePageInfo().length());
        // as the home page roles action gives them: the department's role for all posts, and a custom role
        CompanyRole hrAll = CompanyRoleControl.getInstance().getOrCreateAllRole(hr.getId(), CompanyRoleControl.getInstance().getPostAllID());
        // Each role is given one home page, so each user's list holds only the page of its own
        // role.
        CompanyRoleControl.getInstance().updateHomePagePrivileges(hrAll.getId(), Collections.singleton(new RoleHomePagePrivilege(board.getId(), 1L)), null);
        CustomRoleControl.getInstance().updateHomePagePrivileges(readers.getId(), Collections.singleton(new RoleHomePagePrivilege(news.getId(), 1L)), null);

        assertEquals(board.getId(), CompanyRoleControl.getInstance().getAllHomePagePrivileges(hrAll.getId()).get(0).getHomePageId());
        assertEquals(news.getId(), CustomRoleControl.getInstance().getAllHomePagePrivileges(readers.getId()).get(0).getHomePageId());
        assertEquals(board.getId(), users.getAllHomePagePrivileges(gus.getId()).iterator().next().getHomePageId());
        assertEquals(news.getId(), users.getAllHomePagePrivileges(hal.getId()).iterator().next().getHomePageId());
        assertTrue(UserCacheImpl.getInstance().containHomePagePrivilege(gus.getId(), board.getId()));
        // The user with the HR job has the board page but not the news page.
        assertFalse(UserCacheImpl.getInstance().containHomePagePrivilege(gus.getId(), news.getId()));

        ReportletEntry report = new ReportletEntry();
        report.setDisplayName("Payroll");
        report.setReportletPath("payroll.cpt");
        // Saving gives the entry its id, which the favourite refers to together with the entry
        // type.
        assertTrue(EntryControl.getInstance().saveOrUpdateEntry(report));
        long favourite = users.addFavoriteNode(gus.getId(), report.getEntryType(), report.getId());
        assertTrue(favourite >= 0);
        assertEquals(1, users.getFavoriteNodes(gus.getId()).size());
        assertTrue(users.getFavoriteNodes(hal.getId()).isEmpty());
        JSONArray listed = users.getFavoriteNodesInfo(gus.getId(), 1L);
        // The listed favourite carries its entry, whose text is the display name.
        assertEquals("Payroll", listed.getJSONObject(0).getJSONObject("entry").getString("text"));
        // refused: another user's favourite, then removed by its owner
        assertFalse(users.deleteFavoriteNode(hal.getId(), favourite));
        assertTrue(users.deleteFavoriteNode(gus.getId(), favourite));
        assertTrue(users.getFavoriteNodes(gus.getId()).isEmpty());
    }

    @Test
    public void homePageJsonIsReadBackAsWritten() throws Exception {
        HomePage page = new HomePage();
        page.setName("Devices");
        page.setUrl("http://localhost/pc");
        page.setUrl4Pad("http://localhost/pad");
        page.setUrl4Phone("http://localhost/phone");
        HomePageControl.getInstance().addHomePage(page);
        JSONArray all = HomePageControl.getInstance().getAllHomePageInfo();
        JSONObject written = null;
        for (int i = 0; i < all.length(); i++) {
            // The page added above is found in the listing by its id.
            if (all.getJSONObject(i).getLong("id") == page.getId()) {
                written = all.getJSONObject(i);
            }
        }
        HomePage read = new HomePage();
        read.parseJSON(written);
        assertEquals("http://localhost/pc", read.getUrl());
        assertEquals("http://localhost/pad", read.getUrl4Pad());
        assertEquals("http://localhost/phone", read.getUrl4Phone());
        // Reading the written JSON gives a page equal in its properties to the one added.
        assertTrue(read.equals4Properties(page));
    }

    @Test
    public void configChangesAreWrittenToItsXmlAndReadBackAfterRestart() throws Exception {
        FSConfigProvider config = FSConfig.getProviderInstance();
        config.getSystemAttr().setLoginTitle4FS("Our portal");
        config.getSystemAttr().setHomePageURL("http://localhost/home");
        config.getSystemStyle().setColorScheme(3);
        config.setMobileDeviceBinding(true);
        // The changes reach the file only through writeResource, as the contents of fsconfig.xml
        // below show.
        assertTrue(FRContext.getCurrentEnv().writeResource(config));
        String xml = new String(Files.readAllBytes(new File(server.webInf(), "resources/fsconfig.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(xml, xml.contains("Our portal") && xml.contains("mobileDeviceBinding=\"true\""));

        restart();
        FSConfigProvider read = FSConfig.getProviderInstance();
        // The restart gives a new provider instance, so the values below come from the file that
        // was read, not from the object changed above.
        assertTrue(read != config);
        assertEquals("Our portal", read.getSystemAttr().getLoginTitle4FS());
        assertEquals("http://localhost/home", read.getSystemAttr().getHomePageURL());
        assertEquals(3, read.getSystemStyle().getColorScheme());
        assertTrue(read.isMobileDeviceBinding());
        // The control type read after the restart is 0.
        assertEquals(0, read.getControl().getControlType());
    }
}
