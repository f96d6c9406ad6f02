/*
 * Saves and removes favorite nodes in the table-data store and persists the FS provider
 * configuration through writeResource after each change, while findByUserID reads straight from
 * the store. save and delete reject a null node with a RuntimeException. deleteByID finds the node
 * by id and passes it to delete, so an id that resolves to null raises that same exception.
 */
package com.fr.fs.control.dao.tabledata;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.FavoriteNode;
import com.fr.fs.cache.tabledata.TableDataSyncDB;
import com.fr.fs.control.dao.FavoriteNodeDAO;

import java.util.List;

/**
 * <p>Favorite的数据访问对象
 */
public class TableDataFavoriteNodeDAO implements FavoriteNodeDAO {
    
    /**
     * Shared instance, null until the first getInstance call.
     */
    private static TableDataFavoriteNodeDAO instance;

    /**
     * Creates the instance on first use and returns that same object afterwards.
     */
    public static TableDataFavoriteNodeDAO getInstance() {
        if (instance == null) {
            instance = new TableDataFavoriteNodeDAO();
        }
        return instance;
    }
    
    /**
     * 保存Favorite
     * @param node
     * @throws Exception
     */
    public void save(FavoriteNode node) throws Exception {
    	// A null node throws instead of being ignored, so nothing reaches the store or the
    	// configuration.
    	if(node == null) {
    		throw new RuntimeException("The node don't exist!");
    	}
    	TableDataSyncDB.getInstance().saveFavoriteNode(node);
        FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());
    }

    /**
     * 删除Favorite
     * @param node
     * @throws Exception
     */
    public boolean delete(FavoriteNode node) throws Exception {
    	// Unlike the custom-role delete, null here throws rather than returning false.
    	if(node == null) {
    		throw new RuntimeException("The node don't exist!");
    	}
    	TableDataSyncDB.getInstance().deleteFavoriteNode(node);
        FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());
        // True is returned after every store call that completes; failures surface only as
        // exceptions.
        return true;
    }

    /**
     * 根据Favorite的id来删除Favorite对象
     * @param favoriteID
     * @throws Exception
     */
    public boolean deleteByID(long favoriteID) throws Exception {
        // Returns true or throws; this path never returns false.
        return delete(TableDataSyncDB.getInstance().findFavoriteById(favoriteID));
    }
    
    /**
     * 删除Favorite
     * 
     * @param Favorite的用户id,条目类型和条目id
     * @throws Exception
     */
    public boolean deleteByUserAndEntry(long userID, int entryType, long entryID) throws Exception {
    	// There is no lookup or null check here: the triple goes straight to the store, and the
    	// write and true follow whether or not a node matched.
    	TableDataSyncDB.getInstance().deleteFavoriteNode(userID, entryType, entryID);
        FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());
        return true;
    }
    
    /**
     * 根据用户id获取与之关联的Favorite的List
     * @param userID
     * @throws Exception
     */
    public List findByUserID(long userID) throws Exception {
    	// The user's favorites come straight from findFavoriteNodes as a raw List.
    	return TableDataSyncDB.getInstance().findFavoriteNodes(userID);
    }
}
