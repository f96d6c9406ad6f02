/*
 * Holds one favourite on top of the inherited id: the owning user's id and the entry's type and
 * id. EntityDAOConstants stores it in FR_FS_FAVORITENODE, indexed by userId with no unique key, so
 * the same entry can be stored twice for one user.
 */
package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;

/**
 * An entry a user has put in their favourites: the user's id and the entry's type and id.
 */
public class FavoriteNode extends DAOBean {

    private static final long serialVersionUID = 1L;

    /**
     * Both ids start at -1 until they are set, either through the three-argument constructor or
     * through the setters.
     */
    private long userId = -1;
    private int type;
    private long entryid = -1;

    public FavoriteNode() {
    }

    public FavoriteNode(long id) {
        this.id = id;
    }

    public FavoriteNode(long userId, int type, long entryid) {
        this.userId = userId;
        this.type = type;
        this.entryid = entryid;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getEntryid() {
        return entryid;
    }

    public void setEntryid(long entryid) {
        this.entryid = entryid;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        return "FavoriteNode[" + id + ", user " + userId + ", " + type + ":" + entryid + "]";
    }
}
