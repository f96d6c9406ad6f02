/*
 * Keeps the environment on disk under one root folder. Each method that opens, writes or lists a
 * file builds its path through resolve, which refuses any path leading out of the root. Reads give
 * null for a missing file, writes create the folders they need, and resource files are written to
 * a temporary file and then moved over the target. The database methods open a JDBC connection
 * from the given connection, ask an AbstractDialect or the metadata, and close the connection in a
 * finally block. The root is the only state, and writeResource is synchronized.
 */
package com.fr.base;

import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dialect.AbstractDialect;
import com.fr.data.impl.Connection;
import com.fr.data.impl.storeproc.ProcedureDataModel;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.file.filetree.FileNode;
import com.fr.plugin.Plugin;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.file.XMLFileManagerProvider;
import com.fr.stable.xml.XMLPrintWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The environment of a server working on a folder of its own disk, such as the WEB-INF folder of
 * the web application. Every path given to it is relative to that folder and must stay inside it.
 */
public class LocalEnv implements Env {

    /**
     * Plugins sit in plugins/<node name>/plugin.xml under the root.
     */
    private static final String PLUGINS = "plugins";
    private static final String PLUGIN_FILE = "plugin.xml";

    /**
     * Canonical folder, or absolute if that fails; resolve checks every path against it.
     */
    private final File root;

    /**
     * @param path the folder of the environment; it is created when missing
     */
    public LocalEnv(String path) {
        // A relative path such as "WEB-INF" becomes absolute against the working directory; the
        // canonical form resolves links and "..", so resolve compares normalized paths with a root
        // of the same form.
        File folder = new File(path).getAbsoluteFile();
        try {
            folder = folder.getCanonicalFile();
        } catch (IOException e) {
            // the absolute path serves as well
        }
        // Creates the folder and its parents when missing; an existing folder is left as it is.
        folder.mkdirs();
        this.root = folder;
    }

    public String getPath() {
        return root.getPath();
    }

    public String getReportletsPath() {
        return new File(root, REPORTLETS).getPath();
    }

    public String getResourcesPath() {
        return new File(root, RESOURCES).getPath();
    }

    /**
     * Resolves a file of a folder of the environment.
     *
     * @throws FileNotFoundException when the path leads out of the environment's folder
     */
    private File resolve(String folder, String name) throws FileNotFoundException {
        // An empty folder or name is skipped, so resolve(folder, null) gives the folder itself and
        // resolve(null, null) gives the root.
        File file = root;
        if (StringUtils.isNotEmpty(folder)) {
            file = new File(file, folder);
        }
        if (StringUtils.isNotEmpty(name)) {
            file = new File(file, name);
        }
        // normalize drops "." and ".." segments, and Path.startsWith compares whole segments: with
        // root /srv/env, folder "../other" becomes /srv/other and is refused, and /srv/env2 does
        // not match either.
        File normal = file.toPath().normalize().toFile();
        if (!normal.toPath().startsWith(root.toPath())) {
            throw new FileNotFoundException("Path outside the environment: " + folder + "/" + name);
        }
        return normal;
    }

    public InputStream readBean(String beanName, String folder) throws Exception {
        File file = resolve(folder, beanName);
        // A missing path and a folder both give null.
        return file.isFile() ? new FileInputStream(file) : null;
    }

    public OutputStream writeBean(String beanName, String folder) throws Exception {
        File file = resolve(folder, beanName);
        File parent = file.getParentFile();
        // A parent is created only when missing, so a false from mkdirs here means it could not be
        // made.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Can't create the folder " + parent);
        }
        return new FileOutputStream(file);
    }

    public InputStream readResource(String name) throws Exception {
        return readBean(name, RESOURCES);
    }

    /**
     * Writes the XML into a temporary file first and then moves it in place, so a failed write
     * leaves the former file whole. A cluster member's proxy of the main node's manager has that
     * manager write itself there.
     */
    public synchronized boolean writeResource(XMLFileManagerProvider manager) throws Exception {
        // A null manager writes nothing and reports false.
        if (manager == null) {
            return false;
        }
        // A dynamic proxy writes through its own writeResource instead of having its XML written
        // here.
        if (Proxy.isProxyClass(manager.getClass())) {
            return manager.writeResource();
        }
        File target = resolve(RESOURCES, manager.fileName());
        File folder = target.getParentFile();
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Can't create the folder " + folder);
        }
        // The temporary file lies beside the target, as widgets.xml.tmp for widgets.xml; a
        // leftover from a failed write is truncated by the next one.
        File temp = new File(folder, target.getName() + ".tmp");
        OutputStream out = new FileOutputStream(temp);
        try {
            XMLPrintWriter writer = XMLPrintWriter.create(new OutputStreamWriter(out, StandardCharsets.UTF_8), true);
            manager.writeXML(writer);
            writer.flush();
            writer.close();
        } finally {
            // Closed even when writeXML throws; the move is then skipped and the target keeps its
            // former content.
            out.close();
        }
        // REPLACE_EXISTING lets the new file take the place of the former one.
        Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return true;
    }

    /**
     * @param path path relative to the environment's folder, such as "reportlets/a.cpt"
     */
    public boolean fileExists(String path) throws Exception {
        // A null or blank path answers false without touching the disk.
        if (StringUtils.isBlank(path)) {
            return false;
        }
        try {
            return resolve(null, path).exists();
        } catch (FileNotFoundException e) {
            return false;
        }
    }

    public FileNode[] listFile(String folder) throws Exception {
        File dir = resolve(folder, null);
        // null when the folder is missing or is a file, which gives the empty array below.
        File[] files = dir.listFiles();
        if (files == null) {
            return new FileNode[0];
        }
        // Folders come before files; names compare by String.compareTo, so case counts and "B.cpt"
        // sorts before "a.cpt".
        Arrays.sort(files, new Comparator<File>() {
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareTo(b.getName());
            }
        });
        // Backslashes become slashes, so listing "reportlets\sub" gives nodes such as
        // "reportlets/sub/a.cpt"; an empty folder gives bare names.
        String prefix = StringUtils.isEmpty(folder) ? "" : folder.replace('\\', '/') + "/";
        FileNode[] nodes = new FileNode[files.length];
        for (int i = 0; i < files.length; i++) {
            nodes[i] = new FileNode(prefix + files[i].getName(), files[i].isDirectory());
        }
        return nodes;
    }

    /**
     * Sets the active element of the plugin's plugin.xml, in the plugin's folder of plugins.
     */
    public void writePlugin(Plugin plugin) throws Exception {
        File file = resolve(PLUGINS + "/" + plugin.getNodeName(), PLUGIN_FILE);
        // A missing plugin.xml is reported before modifyActive is called.
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        plugin.modifyActive(file);
    }

    /**
     * Runs the procedure with the parameters; the local environment gives all rows, whatever
     * rowCount asks.
     */
    public ProcedureDataModel[] previewProcedureDataModel(StoreProcedure procedure, Map parameterMap, int rowCount) throws Exception {
        Calculator calculator = Calculator.createCalculator();
        // Pushing the parameters as a namespace lets the procedure's formulas see them by name; a
        // null map runs with none.
        if (parameterMap != null) {
            calculator.pushNameSpace(ParameterMapNameSpace.create(parameterMap));
        }
        return procedure.creatDataModel(calculator);
    }

    /**
     * The local environment serves a single user, who may use every connection: nothing is dropped.
     */
    public void removeNoPrivilegeConnection() {
    }

    public String[] getTableSchema(Connection connection) throws Exception {
        // The JDBC connection is closed in finally, whether the listing succeeds or throws.
        java.sql.Connection sqlConnection = connection.createConnection();
        try {
            return new AbstractDialect().getSchemas(sqlConnection);
        } finally {
            sqlConnection.close();
        }
    }

    public TableProcedure[] getTableProcedure(Connection connection, String type, String schemaName) throws Exception {
        java.sql.Connection sqlConnection = connection.createConnection();
        try {
            AbstractDialect dialect = new AbstractDialect();
            if ("PROCEDURE".equals(type)) {
                // The catalog is passed only with a schema; with a null schema, null catalog and
                // schema ask for all procedures.
                String catalog = schemaName == null ? null : sqlConnection.getCatalog();
                return dialect.getProcedureList(sqlConnection, null, catalog, schemaName);
            }
            if ("VIEW".equals(type)) {
                return listViews(dialect, sqlConnection, schemaName);
            }
            // Any type other than PROCEDURE and VIEW lists tables, with the flag true only for
            // "ALLTABLE".
            return dialect.getTableProcedure(connection, sqlConnection, schemaName, "ALLTABLE".equals(type));
        } finally {
            sqlConnection.close();
        }
    }

    private static TableProcedure[] listViews(AbstractDialect dialect, java.sql.Connection sqlConnection, String schemaName) throws Exception {
        String catalog = schemaName == null ? null : sqlConnection.getCatalog();
        DatabaseMetaData meta = sqlConnection.getMetaData();
        List<TableProcedure> views = new ArrayList<TableProcedure>();
        // "%" matches every name; by JDBC, columns 2, 3 and 4 are the schema, the name and the
        // type of each view.
        ResultSet rs = meta.getTables(catalog, schemaName, "%", new String[]{"VIEW"});
        try {
            while (rs.next()) {
                views.add(new TableProcedure(rs.getString(2), rs.getString(3), rs.getString(4), dialect));
            }
        } finally {
            rs.close();
        }
        return views.toArray(new TableProcedure[views.size()]);
    }

    /**
     * Lists the procedures of each schema; the same way for every database.
     */
    public List getProcedures(Connection connection, String[] names, boolean oracle, boolean selector) throws Exception {
        // oracle and selector change nothing here; no names give one array for all schemas,
        // otherwise one array for each name, in the order given.
        List<TableProcedure[]> result = new ArrayList<TableProcedure[]>();
        java.sql.Connection sqlConnection = connection.createConnection();
        try {
            AbstractDialect dialect = new AbstractDialect();
            if (names == null || names.length == 0) {
                result.add(dialect.getProcedureList(sqlConnection, null, null, null));
            } else {
                String catalog = sqlConnection.getCatalog();
                for (String name : names) {
                    result.add(dialect.getProcedureList(sqlConnection, null, catalog, name));
                }
            }
        } finally {
            sqlConnection.close();
        }
        return result;
    }

    /**
     * Prints the root folder, the same as getPath.
     */
    public String toString() {
        return root.getPath();
    }
}
