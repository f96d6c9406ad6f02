package com.fr.privilege.allocation;

import com.fr.general.ComparatorUtils;

import java.io.Serializable;

/**
 * A report path (or folder of reports) named in a role's allocation.
 */
public class FileFrag implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String path;
    private final boolean folder;

    /**
     * @param path   the path of the report or folder, relative to the reportlets folder
     * @param folder whether the path names a folder rather than one report
     */
    public FileFrag(String path, boolean folder) {
        this.path = path;
        this.folder = folder;
    }

    public String getPath() {
        return path;
    }

    public boolean isFolder() {
        return folder;
    }

    @Override
    public boolean equals(Object obj) {
        // Equal only when both path and folder flag match, so a report and a folder on the same
        // path are distinct.
        return obj instanceof FileFrag
                && ComparatorUtils.equals(path, ((FileFrag) obj).path)
                && folder == ((FileFrag) obj).folder;
    }

    @Override
    public int hashCode() {
        // Agrees with equals. Example: path "a" as a folder gives 97 * 31 + 1 = 3008; a null path
        // counts as 0.
        return (path == null ? 0 : path.hashCode()) * 31 + (folder ? 1 : 0);
    }
}
