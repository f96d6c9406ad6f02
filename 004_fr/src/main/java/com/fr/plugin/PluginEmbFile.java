/*
 * Describes one file that a plugin carries for install time, read from a File element with its
 * name, destination and an operation code. operate looks up the current environment and dispatches
 * on the code. For an add, the file with that exact name is searched for among the direct children
 * of the temporary folder, and the first match is copied to the destination.
 */
package com.fr.plugin;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.general.IOUtils;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.io.IOException;

public class PluginEmbFile implements XMLable {
    /**
     * Operation codes taken from the operation attribute; any value other than these two makes
     * operate do nothing.
     */
    private static final int ADD_OPERATION = 0;
    private static final int DEL_OPERATION = 1;

    /**
     * Matched exactly against the names of the temporary folder's direct children.
     */
    private String fileName;
    /**
     * Used as given when that path already exists; otherwise it is resolved under the
     * environment's root path.
     */
    private String filePath;
    private int fileOperation;//操作类型,add 或 del

    public PluginEmbFile() {
    }

    public PluginEmbFile(String fileName, String filePath, int operation) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.fileOperation = operation;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getFileOperation() {
        return fileOperation;
    }

    public void setFileOperation(int fileOperation) {
        this.fileOperation = fileOperation;
    }

    public void operate(File tempFile) {
        // An empty name can never match a child file, so the method stops before looking up the
        // environment.
        if (StringUtils.isEmpty(fileName)) {
            return;
        }

        Env currentEnv = FRContext.getCurrentEnv();
        switch (fileOperation) {
            case ADD_OPERATION:
                addFile(tempFile, currentEnv);
                break;
            case DEL_OPERATION:
                removeFile(tempFile, currentEnv);
                break;
            // Unknown operation codes are ignored without any message.
            default:
                break;
        }
    }

    private void removeFile(File tempFile, Env curEnv) {
    }

    /**
     * Copies the matching file from the temporary folder to the destination.
     */
    private void addFile(File tempFile, Env curEnv) {
        //复制的目标位置
        File targetFile = new File(filePath);
        // A path that does not exist on disk is taken as relative; for example, "lib/x.jar"
        // becomes <env path>/lib/x.jar.
        if (!targetFile.exists()) {
            String targetPath = StableUtils.pathJoin(curEnv.getPath(), filePath);
            targetFile = new File(targetPath);
        }

        //临时文件夹
        File[] children = tempFile.listFiles();
        // The number of children to scan; with no children the loop does not run and nothing is
        // copied.
        int childrenSize = ArrayUtils.getLength(children);

        for (int i = 0; i < childrenSize; i++) {
            File srcFile = children[i];
            // The comparison is by exact name, and subfolders of the temporary folder are not
            // searched.
            if (ComparatorUtils.equals(srcFile.getName(), fileName)) {
                copyFile(targetFile, srcFile);
                // Only the first match is copied.
                break;
            }
        }
    }

    private void copyFile(File dest, File src) {
        try {
            IOUtils.copy(src, dest);
        } catch (IOException e) {
            // A failed copy is logged and swallowed, so the remaining files of the plugin are
            // still processed.
            FRContext.getLogger().error(e.getMessage());
        }
    }

    @Override
    public void readXML(XMLableReader reader) {
        if ("File".equals(reader.getTagName())) {
            this.fileName = reader.getAttrAsString("name", "");
            this.filePath = reader.getAttrAsString("dir", "");
            // Missing attributes default to an empty name, an empty path and the add operation.
            this.fileOperation = reader.getAttrAsInt("operation", ADD_OPERATION);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Shallow copy; all three fields are strings or primitives.
        return super.clone();
    }
}
