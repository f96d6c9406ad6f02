package com.fr.web;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * Starts the server with the real web.xml on a copy of src/main/webapp, on a free port.
 */
public class ServerTestSupport {

    public final File webapp;
    private Server server;
    private int port;

    public ServerTestSupport() throws IOException {
        // Each instance works on its own temporary copy, so tests can write config files,
        // templates and plugins under WEB-INF without touching src/main/webapp.
        webapp = Files.createTempDirectory("webapp").toFile();
        // The source path is relative to the working directory, so tests must run from the project
        // root.
        copy(new File("src/main/webapp").toPath(), webapp.toPath());
    }

    public File webInf() {
        return new File(webapp, "WEB-INF");
    }

    public void start() throws Exception {
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        // Only loopback is bound, and no port is set, so Jetty picks a free one when it starts.
        connector.setHost("127.0.0.1");
        server.addConnector(connector);
        WebAppContext context = new WebAppContext(webapp.getAbsolutePath(), "/");
        // Classes on the test class path come first, so the web app uses the same static managers
        // that the tests read and assert on.
        context.setParentLoaderPriority(true);
        server.setHandler(context);
        server.start();
        // The port is known only after start, and a restart may give a different one; get, open
        // and post always use the latest.
        port = connector.getLocalPort();
    }

    public void stop() throws Exception {
        // Stopping before any start does nothing.
        if (server != null) {
            server.stop();
        }
    }

    /** GETs ReportServer with the query and returns the status and body as "status\nbody". */
    public String get(String query) throws IOException {
        return read(open(query));
    }

    /** Opens a GET of ReportServer with the query, for reading its headers; read gives its body. */
    public HttpURLConnection open(String query) throws IOException {
        // An empty query adds no "?", so the servlet gets no parameters at all.
        return (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/ReportServer" + (query.isEmpty() ? "" : "?" + query)).openConnection();
    }

    /** POSTs the form body to ReportServer with the query. */
    public String post(String query, String form) throws IOException {
        return post(query, form, "application/x-www-form-urlencoded");
    }

    /** POSTs the body, of the content type, to ReportServer with the query. */
    public String post(String query, String body, String contentType) throws IOException {
        // Unlike open, this always appends "?", even for an empty query.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/ReportServer?" + query).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", contentType);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return read(c);
    }

    /** Returns the status and body of the connection as "status\nbody". */
    public static String read(HttpURLConnection c) throws IOException {
        int status = c.getResponseCode();
        // HttpURLConnection throws when reading the input stream of a 4xx or 5xx answer, so the
        // error stream is read instead; it may be null when there is no body.
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            in.transferTo(body);
            in.close();
        }
        // An empty body gives just the status and the newline, e.g. "200\n".
        return status + "\n" + body.toString(StandardCharsets.UTF_8);
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                // Files.walk lists a directory before its contents, so parents exist before their
                // files are copied; the root maps to the target itself.
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
