package com.fr.fs.dao;

import com.fr.data.dao.DataAccessObjectSession;
import com.fr.fs.schedule.entry.FolderEntry;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.fs.web.platform.entry.BIReportEntry;
import com.fr.fs.web.platform.entry.Entry;
import com.fr.fs.web.platform.entry.FileEntry;
import com.fr.fs.web.platform.entry.ReportProcessEntry;
import com.fr.fs.web.platform.entry.URLEntry;

/**
 * The DAO of folders; deleting a folder deletes everything in it, sub folders included.
 */
public class FolderEntryDAO extends EntryDAO<FolderEntry> {

    private static final FolderEntryDAO INSTANCE = new FolderEntryDAO();

    /**
     * The kinds of entries a folder holds besides folders.
     */
    private static final Class[] LEAF_CLASSES = {
            ReportletEntry.class, FileEntry.class, URLEntry.class, BIReportEntry.class, ReportProcessEntry.class
    };

    private FolderEntryDAO() {
    }

    public static FolderEntryDAO getInstance() {
        return INSTANCE;
    }

    protected Class<FolderEntry> getEntryClass() {
        return FolderEntry.class;
    }

    protected int getEntryType() {
        return FolderEntry.TYPE;
    }

    protected boolean delete(DataAccessObjectSession session, long id) {
        for (Class leafClass : LEAF_CLASSES) {
            for (Object child : session.listByFieldValue(leafClass, "parentId", id)) {
                Entry entry = (Entry) child;
                // Each child's own type code is used, so its favourites and privileges are matched
                // and deleted too.
                deleteEntry(session, leafClass, entry.getEntryType(), entry.getId());
            }
        }
        for (Object child : session.listByFieldValue(FolderEntry.class, "parentId", id)) {
            long childId = ((FolderEntry) child).getId();
            // a folder naming itself as its parent is not descended into again
            if (childId != id) {
                // This recurses once per level of nesting, all within the caller's transaction.
                delete(session, childId);
            }
        }
        // The folder goes last, after everything in it.
        return super.delete(session, id);
    }
}
