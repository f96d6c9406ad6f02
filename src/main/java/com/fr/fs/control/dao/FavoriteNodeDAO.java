package com.fr.fs.control.dao;

import com.fr.fs.base.entity.FavoriteNode;

import java.util.List;

/**
 * Reads and writes the entries users keep as favourites.
 */
public interface FavoriteNodeDAO {

    /**
     * Stores the node; a new one gets its id set.
     */
    void save(FavoriteNode node) throws Exception;

    boolean delete(FavoriteNode node) throws Exception;

    boolean deleteByID(long favoriteID) throws Exception;

    /**
     * Deletes the nodes matching all three values together: user, entry type and entry id.
     */
    boolean deleteByUserAndEntry(long userID, int entryType, long entryID) throws Exception;

    /**
     * @return the user's favourite nodes
     */
    List findByUserID(long userID) throws Exception;
}
