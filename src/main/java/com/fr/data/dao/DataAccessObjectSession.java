package com.fr.data.dao;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stores and reads mapped objects and their relations. Field names are those of the mapped
 * class; failures are thrown as the unchecked DAOException. Outside a transaction each call
 * commits on its own; beginTransaction holds one connection until commit, rollback,
 * closeTransaction or closeSession.
 */
public interface DataAccessObjectSession {

    /**
     * Inserts the object (or updates the stored row with its id); an object without an id gets
     * a new one, set on the object and returned.
     */
    long save(Object bean);

    /**
     * Same as save; true once stored.
     */
    boolean saveOrUpdate(Object bean);

    /**
     * The object with that id, or null.
     */
    Object load(Class c, long id);

    /**
     * All stored objects of the class; the JDBC session orders them by id.
     */
    List list(Class c);

    /**
     * Ordered by the sort fields, with the id as the last sort key.
     */
    List list(Class c, SortInfo sortInfo);

    /**
     * Objects whose field equals the value.
     */
    List listByFieldValue(Class c, String fieldName, Object value);

    /**
     * Objects whose fields equal all the given values.
     */
    List listByFieldValues(Class c, Map fieldValues);

    /**
     * Objects whose fields each equal one of the given values (arrays or collections).
     */
    List listByFieldValues4MVFilter(Class c, Map fieldValues);

    /**
     * Sets the given fields of the stored object with that id; true when a row changed.
     */
    boolean update(Class c, long id, Map fieldValues);

    /**
     * Deletes the object with that id and its relations; true when a row was deleted.
     */
    boolean deleteByPrimaryKey(Class c, long id);

    /**
     * Deletes the objects whose fields equal all given values. Unlike deleteByPrimaryKey, the JDBC
     * session leaves their relations in place.
     */
    boolean deleteByFields(Class c, Map fieldValues);

    /**
     * Deletes all stored objects of the class.
     */
    boolean delete(Class c);

    /**
     * The relations of one owner object: RelationObjects, or the related objects themselves for
     * a one-to-many mapper. loadObjects loads the related objects into the RelationObjects.
     */
    Set listRelation(Class ownerClass, RelationFCMapper mapper, long ownerId, boolean loadObjects);

    /**
     * Adds a relation (a RelationObject, a related object or a related id); returns the new
     * relation id, or -1 when the relation was there already.
     */
    long addRelation(Class ownerClass, RelationFCMapper mapper, long ownerId, Object value);

    /**
     * Removes the relations of the owner to the given value; true when one was removed.
     */
    boolean removeRelationValue(Class ownerClass, RelationFCMapper mapper, long ownerId, Object value);

    /**
     * The relation with that relation id, or null.
     */
    RelationObject getRelation(Class ownerClass, RelationFCMapper mapper, long relationId);

    /**
     * Relations whose related ids equal the map's values; keys are classes, class simple names or
     * column names.
     */
    List getRelationByMap(Class ownerClass, RelationFCMapper mapper, Map values);

    boolean removeRelation(Class ownerClass, RelationFCMapper mapper, long relationId);

    /**
     * Sets related ids of one relation; keys as for getRelationByMap.
     */
    boolean updateRelation(Class ownerClass, RelationFCMapper mapper, long relationId, Map values);

    /**
     * A call while a transaction is open keeps that transaction.
     */
    void beginTransaction();

    void commit();

    /**
     * Discards the transaction's changes and ends it; without a transaction it does nothing.
     */
    void rollback();

    void closeTransaction();

    /**
     * Rolls back and ends any open transaction.
     */
    void closeSession();

    /**
     * 0 disables and 1 enables foreign key checks (Dialect.DISABLE_/ENABLE_FOREIGN_KEY_CHECKS).
     */
    void setForeignKeyChecks(int status);
}
