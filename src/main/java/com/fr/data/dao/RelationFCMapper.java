/*
 * Stores a relation field in a separate relation table, one row per relation. Each relation
 * operation becomes a Select, Insert, Update or Delete run through session.work. The owner class
 * arrives with every call, so one mapper lays out columns as id, then the owner's column, then one
 * column per related class. ensureTable runs before each statement, checking or creating the
 * table. Rows come back as RelationObjects holding ids, and listRelation can swap those for loaded
 * objects; incoming values (RelationObjects, DAOBeans or id numbers) are reduced to ids before SQL
 * is built.
 */
package com.fr.data.dao;

import com.fr.data.core.db.dml.Delete;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Update;
import com.fr.data.core.db.dml.Where;
import com.fr.data.core.db.tableObject.ColumnSize;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maps a relation field to a relation table: one row per relation holding its own id, the owner
 * object's id and the ids of the related objects. The column of a class is its simple name in
 * lower case followed by "id" (User gives userid), so two owners that name each other share one
 * table.
 */
public class RelationFCMapper extends FieldColumnMapper {

    private static final long serialVersionUID = 1L;

    /**
     * The relation table's own primary key column, holding each relation's id.
     */
    static final String ID_COLUMN = "id";

    private final Class[] relatedClasses;
    private final Table relationTable;

    public RelationFCMapper(String fieldName, Class relatedClass, String relationTableName) {
        this(fieldName, new Class[]{relatedClass}, new Table(relationTableName));
    }

    public RelationFCMapper(String fieldName, Class[] relatedClasses, String relationTableName) {
        this(fieldName, relatedClasses, new Table(relationTableName));
    }

    protected RelationFCMapper(String fieldName, Class[] relatedClasses, Table relationTable) {
        super(fieldName);
        // The array is copied, so later changes to the caller's array don't change the mapping.
        this.relatedClasses = relatedClasses.clone();
        this.relationTable = relationTable;
    }

    public Class[] getRelatedClasses() {
        return relatedClasses.clone();
    }

    public Table getRelationTable() {
        return relationTable;
    }

    /**
     * The relation table column holding ids of a class.
     */
    public static String columnOf(Class c) {
        // Classes with the same simple name in different packages get the same column.
        return c.getSimpleName().toLowerCase() + "id";
    }

    private Class[] keyClasses(Class owner) {
        // The owner comes first, then the related classes in their given order; this order fixes
        // both the select's column order and the RelationObject key.
        Class[] classes = new Class[relatedClasses.length + 1];
        classes[0] = owner;
        System.arraycopy(relatedClasses, 0, classes, 1, relatedClasses.length);
        return classes;
    }

    private List<CommonFieldColumnMapper> columns(Class owner) {
        List<CommonFieldColumnMapper> list = new ArrayList<CommonFieldColumnMapper>();
        // For owner User related to Role, the columns are id, userid and roleid, all BIGINT of
        // size 20.
        list.add(new PrimaryKeyFCMapper(ID_COLUMN, Types.BIGINT, new ColumnSize(20)));
        for (Class c : keyClasses(owner)) {
            list.add(new CommonFieldColumnMapper(columnOf(c), Types.BIGINT, new ColumnSize(20), true));
        }
        return list;
    }

    /**
     * Creates the relation table of this owner class when it is missing.
     */
    boolean ensureTable(JDBCDAOSession session, Class owner) {
        final List<CommonFieldColumnMapper> cols = columns(owner);
        final JDBCDataAccessObjectOperator operator = session.getOperator();
        // Returns false when the operator has already checked this table with these columns;
        // otherwise it returns whatever the operator's ensureTable reports inside a session unit
        // of work.
        if (operator.isChecked(relationTable, cols)) {
            return false;
        }
        return session.work(conn -> operator.ensureTable(conn, relationTable, cols, null, null));
    }

    /**
     * The column for a key given as a class, a class simple name or a column name.
     */
    private String column(Class owner, Object k) {
        // A Class key is matched through ClassArrayKey.indexOf; any other key is matched by its
        // string against each class's simple name or column name, ignoring case. For owner User
        // and related Role, "role", "Role" and "ROLEID" all give roleid. A null or unmatched key
        // throws.
        ClassArrayKey key = ClassArrayKey.getInstance(keyClasses(owner));
        if (k instanceof Class) {
            int index = key.indexOf((Class) k);
            if (index >= 0) {
                return columnOf(key.getClasses()[index]);
            }
        } else if (k != null) {
            for (Class c : key.getClasses()) {
                if (c.getSimpleName().equalsIgnoreCase(k.toString()) || columnOf(c).equalsIgnoreCase(k.toString())) {
                    return columnOf(c);
                }
            }
        }
        throw new DAOException("No relation column for " + k + " in " + relationTable);
    }

    private Where ownerWhere(Class owner, long ownerId) {
        Where where = new Where();
        where.addColumn(columnOf(owner), Types.BIGINT, Where.EQUAL, ownerId);
        return where;
    }

    private static Where idWhere(long relationId) {
        Where where = new Where();
        where.addColumn(ID_COLUMN, Types.BIGINT, Where.EQUAL, relationId);
        return where;
    }

    private List<RelationObject> select(JDBCDAOSession session, final Class owner, final Where where) {
        // Every read and write path goes through ensureTable first, so the table exists before its
        // SQL runs.
        ensureTable(session, owner);
        final Class[] classes = keyClasses(owner);
        final ClassArrayKey key = ClassArrayKey.getInstance(classes);
        return session.work(conn -> {
            Select select = new Select(relationTable, null);
            select.addColumnName(ID_COLUMN);
            for (Class c : classes) {
                select.addColumnName(columnOf(c));
            }
            select.setWhere(where);
            // Rows come in ascending relation id, an order that the LinkedHashSet in listRelation
            // keeps.
            select.addOrderBy(ID_COLUMN, true);
            List<RelationObject> list = new ArrayList<RelationObject>();
            ResultSet rs = select.execute(conn);
            try {
                while (rs.next()) {
                    Object[] values = new Object[classes.length];
                    for (int i = 0; i < classes.length; i++) {
                        // Column 1 is the relation id, so the value of key class i sits in column
                        // i + 2; each is converted to Long.
                        values[i] = FieldColumnMapper.convert(rs.getObject(i + 2), Long.class);
                    }
                    // highStyle is false, so getValue on these objects returns ids, not objects.
                    list.add(RelationObject.getInstance(rs.getLong(1), key, values, false));
                }
            } finally {
                // The result set is closed even if reading a row fails.
                JDBCDAOSession.close(rs);
            }
            return list;
        });
    }

    Set listRelation(JDBCDAOSession session, Class owner, long ownerId, boolean loadObjects) {
        Set set = new LinkedHashSet();
        Class[] classes = keyClasses(owner);
        for (RelationObject ro : select(session, owner, ownerWhere(owner, ownerId))) {
            // Without loadObjects, the id-only RelationObjects are returned as read.
            if (!loadObjects) {
                set.add(ro);
                continue;
            }
            Object[] values = new Object[classes.length];
            // The owner is not loaded: slot 0 keeps the owner id exactly as it was read.
            values[0] = ro.getValue(owner);
            boolean complete = true;
            // The loop stops at the first related id that is null or whose object doesn't load.
            for (int i = 1; i < classes.length && complete; i++) {
                Long id = ro.getIdValue(classes[i]);
                values[i] = id == null ? null : session.load(classes[i], id);
                complete = values[i] != null;
            }
            // relations to objects that no longer exist are left out
            if (complete) {
                // highStyle true makes getValue return the loaded objects (and the owner's stored
                // id).
                set.add(RelationObject.getInstance(ro.getId(), ro.getKey(), values, true));
            }
        }
        return set;
    }

    /**
     * The related ids a value stands for, in the order of the related classes (null where the
     * value names none).
     */
    private Long[] relatedIds(Object value) {
        Long[] ids = new Long[relatedClasses.length];
        // A RelationObject gives the id it holds for each related class, and null where it has no
        // value for that class.
        if (value instanceof RelationObject) {
            for (int i = 0; i < ids.length; i++) {
                ids[i] = ((RelationObject) value).getIdValue(relatedClasses[i]);
            }
        } else if (value instanceof DAOBean || value instanceof Number) {
            // A DAOBean goes to the slot of its own class among the related classes; a number, or
            // a bean whose class isn't found, goes to slot 0. With related classes {Role, Group},
            // a Group bean with id 7 gives [null, 7], while the number 7 gives [7, null].
            int index = value instanceof DAOBean ? ClassArrayKey.getInstance(relatedClasses).indexOf(value.getClass()) : -1;
            ids[index < 0 ? 0 : index] = RelationObject.idOf(value);
        } else {
            throw new DAOException("Not a relation value: " + value);
        }
        return ids;
    }

    private Where valueWhere(Class owner, long ownerId, Long[] ids, boolean matchNulls) {
        Where where = ownerWhere(owner, ownerId);
        for (int i = 0; i < ids.length; i++) {
            // With matchNulls true, every related column is added, including those whose id is
            // null; with false, only the ids given narrow the match.
            if (ids[i] != null || matchNulls) {
                where.addColumn(columnOf(relatedClasses[i]), Types.BIGINT, Where.EQUAL, ids[i]);
            }
        }
        return where;
    }

    long addRelation(final JDBCDAOSession session, final Class owner, final long ownerId, Object value) {
        final Long[] ids = relatedIds(value);
        // Returns -1 without inserting when this owner already has a row matching all of these
        // related ids.
        if (!select(session, owner, valueWhere(owner, ownerId, ids, true)).isEmpty()) {
            return -1;
        }
        return session.work(conn -> {
            // The new relation id comes from the operator's nextId on the id column, with base 0.
            long id = session.getOperator().nextId(conn, relationTable, ID_COLUMN, 0);
            Insert insert = new Insert(relationTable);
            insert.addColumn(ID_COLUMN, Types.BIGINT, id);
            insert.addColumn(columnOf(owner), Types.BIGINT, ownerId);
            for (int i = 0; i < ids.length; i++) {
                // Related columns whose id is null are inserted with a null value.
                insert.addColumn(columnOf(relatedClasses[i]), Types.BIGINT, ids[i]);
            }
            insert.execute(conn);
            return id;
        });
    }

    boolean removeRelationValue(JDBCDAOSession session, Class owner, long ownerId, Object value) {
        // With matchNulls false, this removes every relation of the owner that names the given
        // ids, whatever its other columns hold; it returns true when at least one row is deleted.
        return delete(session, owner, valueWhere(owner, ownerId, relatedIds(value), false));
    }

    RelationObject getRelation(JDBCDAOSession session, Class owner, long relationId) {
        // Returns null when no row has this id, otherwise the first row read.
        List<RelationObject> list = select(session, owner, idWhere(relationId));
        return list.isEmpty() ? null : list.get(0);
    }

    List getRelationByMap(JDBCDAOSession session, Class owner, Map values) {
        Where where = new Where();
        for (Iterator it = values.entrySet().iterator(); it.hasNext(); ) {
            // Each entry adds an equality test on the column its key names; its value, an id
            // number or a DAOBean, is reduced to an id by idOf.
            Map.Entry e = (Map.Entry) it.next();
            where.addColumn(column(owner, e.getKey()), Types.BIGINT, Where.EQUAL, RelationObject.idOf(e.getValue()));
        }
        return select(session, owner, where);
    }

    boolean removeRelation(JDBCDAOSession session, Class owner, long relationId) {
        return delete(session, owner, idWhere(relationId));
    }

    boolean updateRelation(JDBCDAOSession session, Class owner, long relationId, Map values) {
        ensureTable(session, owner);
        // The update is limited to the row with this relation id.
        final Update update = new Update(relationTable, idWhere(relationId), null);
        for (Iterator it = values.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            // Keys are resolved to columns as in getRelationByMap, and values are reduced to ids
            // the same way.
            update.addColumn(column(owner, e.getKey()), Types.BIGINT, RelationObject.idOf(e.getValue()));
        }
        // Returns true only when the row was found and changed.
        return session.work(conn -> update.execute(conn) > 0);
    }

    /**
     * Deletes all relations of an owner object, as when the owner is deleted.
     */
    void deleteOwner(JDBCDAOSession session, Class owner, long ownerId) {
        // Removes every row whose owner column equals ownerId, but not the related objects.
        delete(session, owner, ownerWhere(owner, ownerId));
    }

    private boolean delete(JDBCDAOSession session, Class owner, Where where) {
        ensureTable(session, owner);
        final Delete delete = new Delete(relationTable, where, null);
        // Returns true when at least one row is deleted.
        return session.work(conn -> delete.execute(conn) > 0);
    }
}
