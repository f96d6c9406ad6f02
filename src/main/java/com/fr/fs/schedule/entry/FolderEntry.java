package com.fr.fs.schedule.entry;

import com.fr.fs.web.platform.entry.MobileBaseEntry;

/**
 * A folder of the report tree; its JSON id is its id after the prefix "0", as in the entry
 * privileges' JSON.
 */
public class FolderEntry extends MobileBaseEntry {

    private static final long serialVersionUID = 1L;

    /**
     * The type code of folders.
     */
    public static final int TYPE = 0;

    public FolderEntry() {
    }

    public int getEntryType() {
        return TYPE;
    }

    /**
     * Folder ids appear in JSON as "0" plus the id: id 12 becomes "012", and parseJSON strips the
     * "0" back.
     */
    public String getTypePrefix() {
        return "0";
    }
}
