package com.fr.fs.control.dao;

import com.fr.data.dao.RelationObject;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.User;

import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Reads and writes the platform's users, their jobs (post in a department) and their custom
 * roles, in the built-in database or in a data set of users.
 */
public interface UserDAO {

    void save(User user) throws Exception;

    boolean delete(User user) throws Exception;

    boolean deleteByID(long id) throws Exception;

    /**
     * @return the user, or null
     */
    User findByID(long id) throws Exception;

    List findAll() throws Exception;

    List findAllSortByUserName() throws Exception;

    /**
     * The update overloads differ in the fields they set; this one sets the login name, password
     * and real name.
     */
    boolean update(long id, String username, String password, String realname) throws Exception;

    /**
     * Sets the personal and contact fields; it takes no login name or password.
     */
    boolean update(long id, boolean male, Date birthday, String mobile, String email) throws Exception;

    /**
     * Sets login name, password, real name and contact fields in one call.
     */
    boolean update(long id, String username, String password, String realname, String mobile, String email) throws Exception;

    boolean updatePassword(long id, String password) throws Exception;

    /**
     * @return the user, or null
     */
    User findByUserName(String username) throws Exception;

    /**
     * @return the user when the password is right, else null
     */
    User findByUserNameAndPassWord(String username, String password) throws Exception;

    /**
     * @return the user's custom role relations (RelationObjects holding the CustomRole id)
     */
    Set getSRoleSet(long userId) throws Exception;

    /**
     * @return the user's job relations (RelationObjects holding the Department and Post ids)
     */
    Set getJobSet(long userId) throws Exception;

    /**
     * @return the ids of the users holding the post in the department (the "all" marker ids
     * match any)
     */
    Set getUserSet(long departmentId, long postId) throws Exception;

    /**
     * The relation names the job's department and post, as in the relations of getJobSet.
     */
    boolean addJob(long userId, RelationObject relationBean) throws Exception;

    boolean removeJob(long userId, RelationObject relationBean) throws Exception;

    /**
     * Removes the job relation with that id.
     *
     * @return the id of the user who held it, or -1
     */
    long removeJob(long jobId) throws Exception;

    /**
     * Gives the job relation with that id (a row of its department) to another user and post;
     * the department stays.
     *
     * @return the relation as it was, or null when it was not changed
     */
    RelationObject updateJob(long jobId, long userId, long postId) throws Exception;

    /**
     * Ties the user to the custom role; removeSRole takes the same arguments to undo it.
     */
    boolean addSRole(long userId, CustomRole customRole) throws Exception;

    boolean removeSRole(long userId, CustomRole customRole) throws Exception;
}
