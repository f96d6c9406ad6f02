/*
 * Stores a one-to-many relation in the child class's own mapped table, with no separate relation
 * table. Each relation operation becomes a session load, list, save, update or delete on the child
 * class, filtered by the child field that holds the owner id. The owner key is resolved through
 * the child's table mapper on every call, so the session must be able to map the child class.
 * getRelation pairs the stored owner id with the loaded child in a two-class RelationObject.
 */
package com.fr.data.dao;

import com.fr.data.core.db.dml.Table;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maps a one-to-many relation field: the related objects live in their own mapped table, and a
 * column there (named by field or column name) holds the owner's id. Relations of this mapper
 * are the related objects themselves.
 */
public class OToMRelationFCMapper extends RelationFCMapper {

    private static final long serialVersionUID = 1L;

    private final Class childClass;
    private final String ownerKey;

    public OToMRelationFCMapper(String fieldName, Class childClass, String ownerKey) {
        // The inherited relation table is null; every relation method is overridden below, and
        // none of the overrides reads that table.
        super(fieldName, new Class[]{childClass}, (Table) null);
        this.childClass = childClass;
        this.ownerKey = ownerKey;
    }

    public Class getChildClass() {
        return childClass;
    }

    /**
     * The child's field holding the owner id.
     */
    private String ownerField(JDBCDAOSession session) {
        // ownerKey may be a field name or a column name; getColumnMapper resolves either one to
        // the child's field name, which the session's field queries use.
        return session.mapper(childClass).getColumnMapper(ownerKey).getFieldName();
    }

    boolean ensureTable(JDBCDAOSession session, Class owner) {
        // Returns false because no table is created here; the call only asks the session for the
        // child's mapper.
        session.mapper(childClass);
        return false;
    }

    Set listRelation(JDBCDAOSession session, Class owner, long ownerId, boolean loadObjects) {
        // loadObjects is ignored: the results are always the child objects themselves, kept in the
        // order the session lists them.
        return new LinkedHashSet(session.listByFieldValue(childClass, ownerField(session), ownerId));
    }

    long addRelation(JDBCDAOSession session, Class owner, long ownerId, Object value) {
        // The owner id is written into the child before saving, so the saved row points at this
        // owner; the id returned by save serves as the relation id.
        session.mapper(childClass).getColumnMapper(ownerKey).setFieldValue(value, ownerId);
        return session.save(value);
    }

    boolean removeRelationValue(JDBCDAOSession session, Class owner, long ownerId, Object value) {
        // Accepts either a child id given as a number or a child object, whose id is read through
        // the primary key mapper. Matching on both the id and the owner field leaves alone a child
        // that belongs to another owner.
        Long id = value instanceof Number ? Long.valueOf(((Number) value).longValue())
                : session.mapper(childClass).getPrimaryKeyMapper().getId(value);
        Map map = new HashMap();
        map.put(session.mapper(childClass).getPrimaryKeyMapper().getFieldName(), id);
        map.put(ownerField(session), ownerId);
        return session.deleteByFields(childClass, map);
    }

    RelationObject getRelation(JDBCDAOSession session, Class owner, long relationId) {
        Object child = session.load(childClass, relationId);
        if (child == null) {
            return null;
        }
        // The owner id comes from the child's stored field, not from the caller's owner, so it
        // shows the owner the row actually points at.
        Object ownerId = session.mapper(childClass).getColumnMapper(ownerKey).getFieldValue(child);
        return RelationObject.getInstance(relationId, ClassArrayKey.getInstance(new Class[]{owner, childClass}),
                new Object[]{ownerId, child}, false);
    }

    List getRelationByMap(JDBCDAOSession session, Class owner, Map values) {
        return session.listByFieldValues(childClass, values);
    }

    boolean removeRelation(JDBCDAOSession session, Class owner, long relationId) {
        return session.deleteByPrimaryKey(childClass, relationId);
    }

    boolean updateRelation(JDBCDAOSession session, Class owner, long relationId, Map values) {
        return session.update(childClass, relationId, values);
    }

    void deleteOwner(JDBCDAOSession session, Class owner, long ownerId) {
        Map map = new HashMap();
        // Deletes every child whose owner field equals ownerId, so the children go with their
        // owner.
        map.put(ownerField(session), ownerId);
        session.deleteByFields(childClass, map);
    }
}
