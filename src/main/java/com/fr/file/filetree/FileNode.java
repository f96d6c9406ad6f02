package com.fr.file.filetree;

import java.io.Serializable;

/**
 * A file or folder of the environment, named by its path relative to the environment's folder.
 */
public class FileNode implements Serializable {

    private final String envPath;
    private final boolean directory;

    /**
     * @param envPath   path relative to the environment's folder, with '/' between the parts
     * @param directory whether the node is a folder
     */
    public FileNode(String envPath, boolean directory) {
        this.envPath = envPath;
        this.directory = directory;
    }

    public boolean isDirectory() {
        return directory;
    }

    /**
     * @return the last part of the path
     */
    public String getName() {
        String path = envPath;
        while (path.endsWith("/") && path.length() > 1) {
            path = path.substring(0, path.length() - 1);
        }
        int index = path.lastIndexOf('/');
        return index < 0 ? path : path.substring(index + 1);
    }

    public String toString() {
        return envPath;
    }
}
