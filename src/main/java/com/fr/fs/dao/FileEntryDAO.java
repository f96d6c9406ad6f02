/*
 * Binds EntryDAO to FileEntry as one shared instance; deleting by id also clears favourites and
 * role privileges tagged FileEntry.TYPE.
 */
package com.fr.fs.dao;

import com.fr.fs.web.platform.entry.FileEntry;

/**
 * The DAO of the files scheduled reports wrote.
 */
public class FileEntryDAO extends EntryDAO<FileEntry> {

    private static final FileEntryDAO INSTANCE = new FileEntryDAO();

    private FileEntryDAO() {
    }

    public static FileEntryDAO getInstance() {
        return INSTANCE;
    }

    protected Class<FileEntry> getEntryClass() {
        return FileEntry.class;
    }

    protected int getEntryType() {
        return FileEntry.TYPE;
    }
}
