package com.fr.base;

import com.fr.data.core.db.TableProcedure;
import com.fr.data.impl.Connection;
import com.fr.data.impl.storeproc.ProcedureDataModel;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.file.filetree.FileNode;
import com.fr.plugin.Plugin;
import com.fr.stable.file.XMLFileManagerProvider;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

/**
 * The environment the server works in: a folder holding the reportlets, the resources folder with
 * the configuration XML files, and the plugins.
 */
public interface Env {

    /**
     * Folder of the configuration XML files, relative to the environment's folder.
     */
    String RESOURCES = "resources";

    /**
     * Folder of the templates, relative to the environment's folder.
     */
    String REPORTLETS = "reportlets";

    /**
     * @return the absolute path of the environment's folder
     */
    String getPath();

    /**
     * @return the absolute path of the reportlets folder
     */
    String getReportletsPath();

    /**
     * @return the absolute path of the resources folder
     */
    String getResourcesPath();

    /**
     * Opens a file of a folder of the environment.
     *
     * @param beanName name of the file
     * @param folder   folder relative to the environment's folder
     * @return the file's content, or null when there is no such file
     */
    InputStream readBean(String beanName, String folder) throws Exception;

    /**
     * Opens a file of a folder of the environment for writing, creating the folder as needed.
     * The caller closes the stream.
     */
    OutputStream writeBean(String beanName, String folder) throws Exception;

    /**
     * @return the content of a file of the resources folder, or null when there is no such file
     */
    InputStream readResource(String name) throws Exception;

    /**
     * Writes a manager as XML into its file of the resources folder.
     *
     * @return whether the file was written
     */
    boolean writeResource(XMLFileManagerProvider manager) throws Exception;

    /**
     * @param path path relative to the reportlets folder
     * @return whether the template or file exists
     */
    boolean fileExists(String path) throws Exception;

    /**
     * @param folder folder relative to the environment's folder
     * @return the files and folders in it, folders first, each by name; empty when there is no such folder
     */
    FileNode[] listFile(String folder) throws Exception;

    /**
     * Saves the active state of a plugin into its plugin.xml.
     */
    void writePlugin(Plugin plugin) throws Exception;

    /**
     * Runs a stored procedure with the given parameter values.
     *
     * @param parameterMap parameter name to value
     * @param rowCount     rows the caller wants, 0 for all
     * @return a data model for each result set
     */
    ProcedureDataModel[] previewProcedureDataModel(StoreProcedure procedure, Map parameterMap, int rowCount) throws Exception;

    /**
     * Drops from the datasource settings the connections the current user may not use.
     */
    void removeNoPrivilegeConnection();

    /**
     * @return the schema names of the database of the connection
     */
    String[] getTableSchema(Connection connection) throws Exception;

    /**
     * @param type       "TABLE", "ALLTABLE", "VIEW" or "PROCEDURE"
     * @param schemaName schema to list, null for all
     * @return the tables, views or procedures of the database of the connection
     */
    TableProcedure[] getTableProcedure(Connection connection, String type, String schemaName) throws Exception;

    /**
     * @param names    schemas whose procedures are listed, empty for all schemas at once
     * @param oracle   whether the database is Oracle
     * @param selector whether all procedures are wanted rather than the user's own
     * @return a TableProcedure[] of procedures for each schema asked for
     */
    List getProcedures(Connection connection, String[] names, boolean oracle, boolean selector) throws Exception;
}
