package com.fr.cluster;

import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.DatasourceManager;
import com.fr.stable.fun.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A test plugin's service on a node: puts a data connection into the node's DatasourceManager
 * (cmd=put&name=&url=) or gives the URL of one (cmd=get&name=).
 */
public class ClusterTestService implements Service {

    /**
     * The op= value this service answers; the plugin.xml that registers it is written on the main
     * node only.
     */
    public String actionOP() {
        return "cluster_test";
    }

    /**
     * Without cmd=put it only reads. The connection is looked up by name after any put, so a put
     * answers the URL it stored.
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        String name = req.getParameter("name");
        if ("put".equals(req.getParameter("cmd"))) {
            DatasourceManager.getProviderInstance().putConnection(name,
                    new JDBCDatabaseConnection("org.hsqldb.jdbcDriver", req.getParameter("url"), "SA", ""));
        }
        JDBCDatabaseConnection c = (JDBCDatabaseConnection) DatasourceManager.getProviderInstance().getConnection(name);
        // A name with no connection prints "none" instead of failing.
        res.getWriter().print(c == null ? "none" : c.getURL());
    }
}
