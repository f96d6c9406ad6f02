package com.fr.cluster;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

import java.io.File;

/**
 * One node of the cluster: Jetty with the real web.xml on a webapp folder, at a port and context
 * path. Run as a main (arguments: webapp folder, port, context path) it is a node in its own JVM.
 */
public class ClusterNode {

    public static void main(String[] args) throws Exception {
        // join() blocks until the server stops, so a node started as its own JVM keeps running
        // until its process is destroyed.
        start(new File(args[0]), Integer.parseInt(args[1]), args[2]).join();
    }

    public static Server start(File webapp, int port, String contextPath) throws Exception {
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        // Binds to loopback only, the address every node in cluster.xml and every test URL uses.
        connector.setHost("127.0.0.1");
        connector.setPort(port);
        server.addConnector(connector);
        WebAppContext context = new WebAppContext(webapp.getAbsolutePath(), contextPath);
        // Classes come from the JVM's class path before the webapp's own, so a node in the test
        // JVM shares the managers the test calls.
        context.setParentLoaderPriority(true);
        server.setHandler(context);
        server.start();
        return server;
    }
}
