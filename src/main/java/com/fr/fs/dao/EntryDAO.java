package com.fr.fs.dao;

import com.fr.data.dao.DataAccessObjectSession;
import com.fr.fs.base.entity.CompanyRoleEntryPrivilege;
import com.fr.fs.base.entity.CustomRoleEntryPrivilege;
import com.fr.fs.base.entity.FavoriteNode;
import com.fr.fs.web.platform.entry.Entry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The DAO of one kind of entry of the report tree. Deleting an entry also deletes the
 * favourites and the roles' entry privileges that name it.
 */
public abstract class EntryDAO<T extends Entry> extends PlatformDataAccessObject {

    protected EntryDAO() {
    }

    /**
     * The class of the entries this DAO stores.
     */
    protected abstract Class<T> getEntryClass();

    /**
     * The entry's type code.
     */
    protected abstract int getEntryType();

    /**
     * The entry with that id, or null.
     */
    public T findByID(long id) {
        // A negative id marks an entry never stored, so it gets null without opening a session.
        return id < 0 ? null : getEntryClass().cast(createSession().load(getEntryClass(), id));
    }

    /**
     * All entries of this kind.
     */
    public List<T> findAll() {
        return createSession().list(getEntryClass());
    }

    /**
     * Stores the entry, as new when its id is negative; false when it could not be stored.
     */
    public boolean saveOrUpdate(T entry) {
        // A null entry gives false without opening a session.
        return entry != null && createSession().saveOrUpdate(entry);
    }

    /**
     * Deletes the entry with that id; true when there was one.
     */
    public boolean deleteByID(long id) {
        // A negative id has nothing stored, so nothing is deleted and no session is opened.
        if (id < 0) {
            return false;
        }
        DataAccessObjectSession session = createSession();
        try {
            // The dependent rows and the entry are deleted in one transaction. Any
            // RuntimeException rolls all of it back and is thrown again.
            session.beginTransaction();
            boolean deleted = delete(session, id);
            session.commit();
            return deleted;
        } catch (RuntimeException e) {
            rollbackSession(session);
            throw e;
        } finally {
            // Closing runs after either the commit or the rollback.
            closeSession(session);
        }
    }

    /**
     * Deletes the entry and what names it within the session's transaction.
     */
    protected boolean delete(DataAccessObjectSession session, long id) {
        return deleteEntry(session, getEntryClass(), getEntryType(), id);
    }

    /**
     * This is static so FolderEntryDAO can delete children of other classes with their own type
     * codes. The rows that name the entry go first and the entry last. The result says only
     * whether the entry row itself existed.
     */
    static boolean deleteEntry(DataAccessObjectSession session, Class entryClass, int type, long id) {
        Map<String, Object> byEntry = new HashMap<String, Object>();
        // These keys are the field names shared by FavoriteNode and the two privilege classes.
        byEntry.put("type", type);
        byEntry.put("entryid", id);
        session.deleteByFields(FavoriteNode.class, byEntry);
        session.deleteByFields(CompanyRoleEntryPrivilege.class, byEntry);
        session.deleteByFields(CustomRoleEntryPrivilege.class, byEntry);
        return session.deleteByPrimaryKey(entryClass, id);
    }
}
