package com.fr.fs.control.dao;

import com.fr.fs.base.entity.Post;

import java.util.List;

/**
 * Reads and writes the posts users hold in departments.
 */
public interface PostDAO {

    /**
     * Stores the post; a new one gets its id set.
     */
    void save(Post post) throws Exception;

    /**
     * Removes the post only; the jobs users hold with it are not deleted with it.
     */
    boolean deleteByID(long id) throws Exception;

    /**
     * @return the post, or null
     */
    Post findByID(long id) throws Exception;

    /**
     * @return the post of that name, or null
     */
    Post findByPostName(String postname) throws Exception;

    List findAll() throws Exception;
}
