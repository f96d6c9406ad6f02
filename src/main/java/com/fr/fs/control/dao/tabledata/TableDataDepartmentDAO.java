/*
 * Serves the departments of the data-set user source read-only: each lookup goes to
 * TableDataSyncDB.getInstance(), fetched anew per call, and save, rename and delete always throw
 * UnsupportedOperationException.
 */
package com.fr.fs.control.dao.tabledata;

import com.fr.fs.base.entity.Department;
import com.fr.fs.cache.tabledata.TableDataSyncDB;
import com.fr.fs.control.dao.DepartmentDAO;

import java.util.Iterator;
import java.util.List;

/**
 * The departments of the data set's users; they come from the data and can't be changed.
 */
public class TableDataDepartmentDAO implements DepartmentDAO {

    /**
     * Shared instance that TableDataDAOControl.getDepartmentDAO returns; the private constructor
     * keeps it the only one.
     */
    private static final TableDataDepartmentDAO INSTANCE = new TableDataDepartmentDAO();

    public static TableDataDepartmentDAO getInstance() {
        return INSTANCE;
    }

    private TableDataDepartmentDAO() {
    }

    public void save(Department department) throws Exception {
        throw new UnsupportedOperationException();
    }

    public List findAll() throws Exception {
        // Because the instance is fetched per call, a lookup after TableDataDAOControl.init has
        // released the sync data reads the data set again.
        return TableDataSyncDB.getInstance().findAllDepartment();
    }

    public Department findByNameAndPid(String name, long pid) throws Exception {
        return TableDataSyncDB.getInstance().findDepartmentByDPNameAndPid(name, pid);
    }

    public boolean updateDepartmentName(long id, String name) throws Exception {
        throw new UnsupportedOperationException();
    }

    public boolean deleteByID(long id) throws Exception {
        throw new UnsupportedOperationException();
    }

    /**
     * highStyle is passed through to TableDataSyncDB unchanged.
     */
    public Iterator getUserAndPostIterator(long departmentId, boolean highStyle) throws Exception {
        return TableDataSyncDB.getInstance().findUserAndPostIterator(departmentId, highStyle);
    }
}
