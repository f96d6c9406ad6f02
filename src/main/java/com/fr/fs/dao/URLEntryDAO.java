/*
 * Binds EntryDAO to URLEntry; findByID returns null for a negative id, and a delete also drops
 * favourites and role privileges tagged URLEntry.TYPE.
 */
package com.fr.fs.dao;

import com.fr.fs.web.platform.entry.URLEntry;

/**
 * The DAO of link entries.
 */
public class URLEntryDAO extends EntryDAO<URLEntry> {

    private static final URLEntryDAO INSTANCE = new URLEntryDAO();

    private URLEntryDAO() {
    }

    public static URLEntryDAO getInstance() {
        return INSTANCE;
    }

    protected Class<URLEntry> getEntryClass() {
        return URLEntry.class;
    }

    protected int getEntryType() {
        return URLEntry.TYPE;
    }
}
