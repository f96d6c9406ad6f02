/*
 * Serves the posts of the data-set user source read-only for TableDataDAOControl.getPostDAO:
 * lookups by id, by name or of all posts go to TableDataSyncDB.getInstance(), and save and
 * deleteByID always throw UnsupportedOperationException.
 */
package com.fr.fs.control.dao.tabledata;

import com.fr.fs.base.entity.Post;
import com.fr.fs.cache.tabledata.TableDataSyncDB;
import com.fr.fs.control.dao.PostDAO;

import java.util.List;

/**
 * The posts of the data set's users; they come from the data and can't be changed.
 */
public class TableDataPostDAO implements PostDAO {

    /**
     * One shared instance, kept single by the private constructor.
     */
    private static final TableDataPostDAO INSTANCE = new TableDataPostDAO();

    public static TableDataPostDAO getInstance() {
        return INSTANCE;
    }

    private TableDataPostDAO() {
    }

    public void save(Post post) throws Exception {
        throw new UnsupportedOperationException();
    }

    public boolean deleteByID(long id) throws Exception {
        throw new UnsupportedOperationException();
    }

    public Post findByID(long id) throws Exception {
        return TableDataSyncDB.getInstance().findPostById(id);
    }

    /**
     * The name goes to TableDataSyncDB as given; no trimming or case folding happens here.
     */
    public Post findByPostName(String postname) throws Exception {
        return TableDataSyncDB.getInstance().findPostByPostName(postname);
    }

    public List findAll() throws Exception {
        return TableDataSyncDB.getInstance().findAllPost();
    }
}
