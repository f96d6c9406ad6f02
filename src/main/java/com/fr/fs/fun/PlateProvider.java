package com.fr.fs.fun;

import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.RelationFCMapper;
import com.fr.fs.base.entity.PlatformManageModule;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.dao.EntryDAO;
import com.fr.stable.fun.Service;

import java.util.List;

/**
 * A plate of the management platform (such as mobile access): a part that brings its own
 * services, tables, modules and role privileges into the platform. Plates are started with the
 * platform, or added by plugins under the "PlateProvider" tag.
 */
public interface PlateProvider {

    /**
     * Starts the plate: registers it, its services and its modules with the platform.
     */
    void initData();

    /**
     * @return the services (op handlers) of the plate
     */
    Service[] service4Register();

    /**
     * @return the plate's own tables in the platform database
     */
    ObjectTableMapper[] mappers4Register();

    /**
     * @return the class of the items roles are given privileges on, or null
     */
    Class<?> getRelationClass();

    /**
     * @return the columns of the plate's privilege table when users come from a data set
     */
    TableDataDAOControl.ColumnColumn[] getTableDataColumns();

    /**
     * @return columns the plate adds to the company role table
     */
    FieldColumnMapper[] columnMappers4Company();

    /**
     * @return columns the plate adds to the custom role table
     */
    FieldColumnMapper[] columnMappers4Custom();

    /**
     * @return the relation of custom roles to the plate's items, or null
     */
    RelationFCMapper getRelationFCMapper4Custom();

    /**
     * @return the relation of company roles to the plate's items, or null
     */
    RelationFCMapper getRelationFCMapper4Company();

    /**
     * @return the privilege object of the item with that id
     */
    Object createPrivilegeObject(long id);

    /**
     * @return the ids of all the plate's items (what the super role may use)
     */
    List<String> getAllPrivilegesID();

    /**
     * @return the DAOs of the entries the plate adds
     */
    List<EntryDAO> getEntryDaoAccess();

    /**
     * Reads the plate's settings again.
     */
    void refreshManager();

    /**
     * Drops what the plate holds, when the platform stops or changes environment.
     */
    void release();

    /**
     * @return whether the licence supports the plate
     */
    boolean isSupport();

    /**
     * @return whether roles are given privileges on the plate's items
     */
    boolean needPrivilege();

    /**
     * @return the modules the plate adds to the platform's menu
     */
    PlatformManageModule[] supportPlatformManageModules();
}
