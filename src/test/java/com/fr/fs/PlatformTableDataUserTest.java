/*
 * Checks that the platform, with its user source set to a table data, reads users, departments,
 * posts and roles from an in-memory HSQLDB table, and that privileges stored by role name reach
 * those users. The class setup creates and fills the STAFF table, writes a datasource file that
 * exposes it as the table data "staff", and starts one shared server. It then clears the static
 * caches and installs a TableDataDAOControl that maps each user field to a column. Both tests
 * share that server and control, and the first restarts the server to show that the setting
 * persists.
 */
package com.fr.fs;

import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.HomePage;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.cache.HomePageCacheImpl;
import com.fr.fs.cache.UserCacheImpl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.HomePageControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.control.dao.tabledata.TableDataCustomRoleDAO;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.json.JSONObject;
import com.fr.web.ServerTestSupport;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The platform's users read from a table data: the user source of type 1.
 */
public class PlatformTableDataUserTest {

    /**
     * Shared by both tests: started once in start and stopped once in stop.
     */
    private static ServerTestSupport server;

    @BeforeClass
    public static void start() throws Exception {
        // The server later opens this same in-memory URL through the datasource file, so it sees
        // the rows written here.
        try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:platformusers", "SA", "");
             Statement s = c.createStatement()) {
            s.execute("CREATE TABLE STAFF (USERNAME VARCHAR(50), PASSWORD VARCHAR(50), REALNAME VARCHAR(50),"
                    + " DEPT VARCHAR(50), POST VARCHAR(50), ROLE VARCHAR(50))");
            // ann and cat share the role readers and ben alone has writers, which is why two users
            // are expected for readers and none of the readers privileges reach ben.
            s.execute("INSERT INTO STAFF VALUES ('ann', 'a1', 'Ann', 'Sales', 'Clerk', 'readers'),"
                    + " ('ben', 'b1', 'Ben', 'Sales', 'Boss', 'writers'), ('cat', 'c1', 'Cat', 'IT', 'Clerk', 'readers')");
        }
        server = new ServerTestSupport();
        // The file is placed under the server's WEB-INF before start, so the server loads the
        // connection staffdb and the table data staff when it starts.
        File datasource = new File(server.webInf(), "resources/datasource.xml");
        datasource.getParentFile().mkdirs();
        Files.write(datasource.toPath(), ("<DatasourceManager xmlVersion=\"20170715\"><ConnectionMap>"
                + "<Connection name=\"staffdb\" class=\"com.fr.data.impl.JDBCDatabaseConnection\">"
                + "<JDBCDatabaseAttr driver=\"org.hsqldb.jdbcDriver\" url=\"jdbc:hsqldb:mem:platformusers\" user=\"SA\" password=\"___\"/>"
                + "</Connection></ConnectionMap><TableDataMap>"
                + "<TableData name=\"staff\" class=\"com.fr.data.impl.DBTableData\"><Attributes maxMemRowCount=\"-1\"/>"
                + "<Connection class=\"com.fr.data.impl.NameDatabaseConnection\"><DatabaseName>staffdb</DatabaseName></Connection>"
                + "<Query>SELECT * FROM STAFF</Query></TableData></TableDataMap></DatasourceManager>").getBytes(StandardCharsets.UTF_8));
        // Must follow the datasource write and come before the control is installed, which names
        // the table data "staff".
        server.start();
        // the caches are static: forget what another test's platform left in them
        FSConfig.getProviderInstance().clearCache();
        HomePageCacheImpl.getInstance().reInit();
        // as the user source settings give it: the table data and the column of each field
        TableDataDAOControl control = TableDataDAOControl.getInstance();
        // Each number is a zero-based column position in the SELECT * result, from USERNAME at 0
        // to ROLE at 5.
        control.parseJSON(new JSONObject("{\"dsName\":\"staff\",\"userName\":0,\"password\":1,\"name\":2,"
                + "\"department\":3,\"post\":4,\"role\":5}"));
        // setControl answers true when the switch succeeds; from then on UserControl and the
        // caches read users from the table data.
        assertTrue(FSConfig.getProviderInstance().setControl(control));
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
        // Cleared again so the static provider cache keeps nothing from this platform for later
        // test classes.
        FSConfig.getProviderInstance().clearCache();
    }

    /**
     * Keeps the list's order, so comparing the result with a list also checks the order in which
     * findAllUser returns users.
     */
    private static List<String> names(List users) {
        List<String> names = new ArrayList<String>();
        for (Object user : users) {
            names.add(((User) user).getUsername());
        }
        return names;
    }

    @Test
    public void usersAreListedFromTheTableData() throws Exception {
        UserControl users = UserControl.getInstance();
        // The expected order matches the order in which the rows were inserted.
        assertEquals(Arrays.asList("ann", "ben", "cat"), names(users.findAllUser()));
        User ann = users.getByUserName("ann");
        assertEquals("Ann", ann.getRealname());
        // getUser checks the password against column 1; the matching id shows it returns the same
        // user, and a wrong password yields null.
        assertEquals(ann.getId(), users.getUser("ann", "a1").getId());
        assertNull(users.getUser("ann", "wrong"));
        // The department and the post come from columns 3 and 4, returned as a JSON array with one
        // entry.
        assertEquals("[{\"departments\":\"Sales\",\"jobTitle\":\"Clerk\"}]", users.getUserDP(ann.getId()).toString());
        CustomRole readers = CustomRoleControl.getInstance().findByCustomRoleName("readers");
        // The value in column 5 becomes a custom role that can be found by name, and it is ann's
        // only role.
        assertEquals(Collections.singleton(readers), users.getSRoles(ann.getId()));
        // ann and cat.
        assertEquals(2, CustomRoleControl.getInstance().getUsersID(readers.getId()).size());
        // refused: the table data's users are not written
        try {
            // An AssertionError is not caught by this catch, so if addUser returns instead of
            // throwing, the test fails; after the refusal the count must still be three.
            users.addUser(new User("dan", "d1", "Dan", null, true, null, null, null));
            throw new AssertionError("a user was added to the table data");
        } catch (UnsupportedOperationException e) {
            assertEquals(3, users.findAllUser().size());
        }

        // After the restart the provider must still report control type 1 and list the same three
        // users.
        server.stop();
        server.start();
        assertEquals(1, FSConfig.getProviderInstance().getControl().getControlType());
        assertEquals(Arrays.asList("ann", "ben", "cat"), names(users.findAllUser()));
    }

    @Test
    public void privilegesOfTheTableDataRolesReachItsUsers() throws Exception {
        UserControl users = UserControl.getInstance();
        long ann = users.getByUserName("ann").getId();
        long ben = users.getByUserName("ben").getId();
        HomePage page = new HomePage();
        page.setName("Readers");
        page.setUrl("http://localhost/readers");
        // The page id is read only after addHomePage, which gives the page its id.
        HomePageControl.getInstance().addHomePage(page);
        // kept by role name, as the home page roles action keeps them for the table data's roles
        TableDataCustomRoleDAO roles = TableDataCustomRoleDAO.getInstance();
        // The privileges are keyed by the role name "readers", not by a role id.
        roles.updateHomePagePrivileges("readers", Collections.singletonList(new RoleHomePagePrivilege(page.getId(), 1L)), null);
        roles.updateModulePrivileges("readers", Collections.singletonList(new RoleModulePrivilege(5L, 1L, 1L)), null);
        // The later contains check with the two-argument form of the same type and id expects this
        // five-argument instance to be equal to it.
        roles.updateEntryPrivileges("readers", Collections.singletonList(EntryTypeAndID.getInstance(2, 9L, 1L, 1L, 0L)), null);

        // Cast because containHomePagePrivilege and the getAll lookups are called on
        // UserCacheImpl.
        UserCacheImpl cache = (UserCacheImpl) UserCacheImpl.getInstance();
        assertTrue(cache.containHomePagePrivilege(ann, page.getId()));
        // ben's role is writers, so each negative check shows that the privileges follow the role
        // rather than every user.
        assertFalse(cache.containHomePagePrivilege(ben, page.getId()));
        assertEquals(page.getId(), cache.getAllHomePagePrivileges(ann).iterator().next().getHomePageId());
        assertTrue(users.hasModulePrivilege(ann, 5L));
        assertFalse(users.hasModulePrivilege(ben, 5L));
        assertTrue(cache.getAllEntryPrivileges(ann).contains(EntryTypeAndID.getInstance(2, 9L)));
        assertTrue(cache.getAllEntryPrivileges(ben).isEmpty());
    }
}
