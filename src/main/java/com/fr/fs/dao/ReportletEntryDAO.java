/*
 * Binds EntryDAO to ReportletEntry, held as one shared instance; its type code selects which
 * favourites and role privileges a delete removes with the entry.
 */
package com.fr.fs.dao;

import com.fr.fs.schedule.entry.ReportletEntry;

/**
 * The DAO of report entries.
 */
public class ReportletEntryDAO extends EntryDAO<ReportletEntry> {

    private static final ReportletEntryDAO INSTANCE = new ReportletEntryDAO();

    private ReportletEntryDAO() {
    }

    public static ReportletEntryDAO getInstance() {
        return INSTANCE;
    }

    protected Class<ReportletEntry> getEntryClass() {
        return ReportletEntry.class;
    }

    protected int getEntryType() {
        return ReportletEntry.TYPE;
    }
}
