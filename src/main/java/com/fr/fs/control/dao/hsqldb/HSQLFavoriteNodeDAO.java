/*
 * Keeps each user's favourite entries in the built-in database, as one shared instance. A node is
 * found or deleted by its id or by the user, entry type and entry id together.
 */
package com.fr.fs.control.dao.hsqldb;

import com.fr.fs.base.entity.FavoriteNode;
import com.fr.fs.control.dao.FavoriteNodeDAO;
import com.fr.fs.dao.PlatformDataAccessObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The users' favourite entries in the platform's built-in database.
 */
public class HSQLFavoriteNodeDAO extends PlatformDataAccessObject implements FavoriteNodeDAO {

    private static final String FIELD_USERID = "userId";
    private static final String FIELD_TYPE = "type";
    private static final String FIELD_ENTRYID = "entryid";

    private static final HSQLFavoriteNodeDAO INSTANCE = new HSQLFavoriteNodeDAO();

    public static HSQLFavoriteNodeDAO getInstance() {
        return INSTANCE;
    }

    private HSQLFavoriteNodeDAO() {
    }

    public void save(FavoriteNode node) throws Exception {
        createSession().save(node);
    }

    public boolean delete(FavoriteNode node) throws Exception {
        // A null node returns false without reaching the store.
        return node != null && deleteByID(node.getId());
    }

    public boolean deleteByID(long favoriteID) throws Exception {
        // The short circuit means a negative id returns false without creating a session.
        return favoriteID >= 0 && createSession().deleteByPrimaryKey(FavoriteNode.class, favoriteID);
    }

    public boolean deleteByUserAndEntry(long userID, int entryType, long entryID) throws Exception {
        Map map = new HashMap();
        map.put(FIELD_USERID, userID);
        map.put(FIELD_TYPE, entryType);
        map.put(FIELD_ENTRYID, entryID);
        // A node is deleted only when its user, type and entry id all match.
        return createSession().deleteByFields(FavoriteNode.class, map);
    }

    public List findByUserID(long userID) throws Exception {
        return createSession().listByFieldValue(FavoriteNode.class, FIELD_USERID, userID);
    }
}
