/*
 * Tests set_pl_role of op page on a server of its own, as the role it sets makes the filter refuse
 * reports for later requests. As used here, state 1 adds newRoleName, 0 renames roleName to
 * newRoleName and 2 removes roleName. Each change is checked both in the filter from
 * AuthorityRoleDAOManager, read in the test's JVM, and in WEB-INF/resources/privilege.xml.
 */
package com.fr.web.core.cmd;

import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.filter.AuthorityRoleDAOManager;
import com.fr.web.ServerTestSupport;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The designer's set_pl_role cmd; apart from the other cmds, as the role filter it sets refuses
 * reports afterwards.
 */
public class PlatformRoleTest {

    /**
     * Started with no seeded files; the roles are created by the test itself.
     */
    private static ServerTestSupport server;

    @BeforeClass
    public static void start() throws Exception {
        server = new ServerTestSupport();
        server.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    @Test
    public void setPlatformRole() throws Exception {
        assertEquals("without a state nothing is set", "200\n", server.get("op=page&cmd=set_pl_role"));
        // Both lists are URL-encoded JSON arrays: one report to add, none to remove.
        String reports = "&reports_add=" + URLEncoder.encode("[\"demo/plain.cpt\"]", "UTF-8") + "&reports_remove=%5B%5D";
        assertEquals("200\n", server.get("op=page&cmd=set_pl_role&state=1&newRoleName=clerk" + reports));
        // The same filter object is queried after each later cmd to see the rename and the
        // removal.
        AuthorityControlFilter filter = AuthorityRoleDAOManager.getAuthControlFilter(false);
        assertNotNull(filter.getAuthorityAllocation("clerk"));
        assertTrue(privilegeXml().contains("<Authority name=\"clerk\"/>") && privilegeXml().contains("demo/plain.cpt"));
        server.get("op=page&cmd=set_pl_role&state=0&roleName=clerk&newRoleName=writer" + reports);
        assertNull(filter.getAuthorityAllocation("clerk"));
        assertNotNull(filter.getAuthorityAllocation("writer"));
        server.get("op=page&cmd=set_pl_role&state=2&roleName=writer");
        assertNull(filter.getAuthorityAllocation("writer"));
        assertFalse(privilegeXml().contains("writer"));
    }

    /**
     * Read again on every call, so each check sees the server's latest write.
     */
    private static String privilegeXml() throws Exception {
        return new String(Files.readAllBytes(new File(server.webInf(), "resources/privilege.xml").toPath()), StandardCharsets.UTF_8);
    }

}
