/*
 * Binds EntryDAO to ReportProcessEntry; deleteByID runs in one transaction and removes favourites
 * and role privileges tagged ReportProcessEntry.TYPE before the entry itself.
 */
package com.fr.fs.dao;

import com.fr.fs.web.platform.entry.ReportProcessEntry;

/**
 * The DAO of report process entries.
 */
public class ReportProcessEntryDAO extends EntryDAO<ReportProcessEntry> {

    private static final ReportProcessEntryDAO INSTANCE = new ReportProcessEntryDAO();

    private ReportProcessEntryDAO() {
    }

    public static ReportProcessEntryDAO getInstance() {
        return INSTANCE;
    }

    protected Class<ReportProcessEntry> getEntryClass() {
        return ReportProcessEntry.class;
    }

    /**
     * Must equal the stored entry type, or those rows remain.
     */
    protected int getEntryType() {
        return ReportProcessEntry.TYPE;
    }
}
