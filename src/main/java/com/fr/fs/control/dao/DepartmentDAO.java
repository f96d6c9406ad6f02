package com.fr.fs.control.dao;

import com.fr.fs.base.entity.Department;

import java.util.Iterator;
import java.util.List;

/**
 * Reads and writes the departments of the company tree.
 */
public interface DepartmentDAO {

    /**
     * Stores the department; a new one gets its id set.
     */
    void save(Department department) throws Exception;

    /**
     * @return every department
     */
    List findAll() throws Exception;

    /**
     * @return the department of that name under that parent, or null
     */
    Department findByNameAndPid(String name, long pid) throws Exception;

    /**
     * Returns whether the name was changed; the built-in implementation gives false for a negative
     * id without querying.
     */
    boolean updateDepartmentName(long id, String name) throws Exception;

    /**
     * Removes the department only; the jobs users hold in it are not deleted with it.
     */
    boolean deleteByID(long id) throws Exception;

    /**
     * @param departmentId the department
     * @param highStyle    true for relations holding the User and Post objects, false for their ids
     * @return the job relations (user, post) of the department's users
     */
    Iterator getUserAndPostIterator(long departmentId, boolean highStyle) throws Exception;
}
