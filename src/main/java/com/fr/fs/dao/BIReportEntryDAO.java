/*
 * Binds EntryDAO to BIReportEntry so its finds, saves and deletes work on that class; deletes also
 * clear favourites and role privileges tagged BIReportEntry.TYPE.
 */
package com.fr.fs.dao;

import com.fr.fs.web.platform.entry.BIReportEntry;

/**
 * The DAO of BI report entries.
 */
public class BIReportEntryDAO extends EntryDAO<BIReportEntry> {

    private static final BIReportEntryDAO INSTANCE = new BIReportEntryDAO();

    private BIReportEntryDAO() {
    }

    public static BIReportEntryDAO getInstance() {
        return INSTANCE;
    }

    protected Class<BIReportEntry> getEntryClass() {
        return BIReportEntry.class;
    }

    protected int getEntryType() {
        return BIReportEntry.TYPE;
    }
}
