/*
 * Stores mapped objects as table rows over JDBC: each public call gets the class's
 * ObjectTableMapper through mapper, which first makes sure the table exists, then builds a Select,
 * Insert, Update or Delete and runs it through work. work lends out the transaction's connection
 * when beginTransaction has set one, else opens a connection for that one call and closes it
 * afterwards. So the call order is beginTransaction, the calls, then commit, rollback,
 * closeTransaction or closeSession to release the connection. Relation calls are handed to the
 * RelationFCMapper together with this session.
 */
package com.fr.data.dao;

import com.fr.data.core.db.dml.Delete;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Update;
import com.fr.data.core.db.dml.Where;

import java.lang.reflect.Constructor;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A session of a JDBCDataAccessObjectOperator. Outside a transaction every call opens its own
 * connection and commits; between beginTransaction and commit, rollback, closeTransaction or
 * closeSession all calls share one connection.
 */
public class JDBCDAOSession implements DataAccessObjectSession {

    /**
     * Supplies connections, mappers, table checks and new ids; shared by every call of this
     * session.
     */
    private final JDBCDataAccessObjectOperator operator;
    /**
     * The open transaction's connection, or null outside one; work and endTransaction compare
     * connections against it to decide which ones they close.
     */
    private transient Connection transaction;

    public JDBCDAOSession(JDBCDataAccessObjectOperator operator) {
        this.operator = operator;
    }

    JDBCDataAccessObjectOperator getOperator() {
        return operator;
    }

    /**
     * Work on a JDBC connection.
     */
    interface SQLWork<T> {
        T run(Connection conn) throws SQLException;
    }

    /**
     * Runs work on the transaction's connection, or on a new connection closed afterwards.
     */
    <T> T work(SQLWork<T> work) {
        // With a transaction set, every SQLWork of this session sees the same connection, with
        // auto-commit off.
        Connection conn = transaction != null ? transaction : operator.createConnection();
        try {
            return work.run(conn);
        } catch (SQLException e) {
            // SQLExceptions leave as the unchecked DAOException with the same message and cause;
            // runtime exceptions thrown by the work pass through unchanged.
            throw new DAOException(e.getMessage(), e);
        } finally {
            // Only a connection opened by this call is closed; the transaction's connection stays
            // open until endTransaction.
            if (conn != transaction) {
                close(conn);
            }
        }
    }

    /**
     * Close errors are swallowed, since the connection is not used again either way.
     */
    static void close(Connection conn) {
        try {
            conn.close();
        } catch (SQLException e) {
            // nothing left to do
        }
    }

    static void close(ResultSet rs) {
        try {
            // The statement is fetched before rs.close, because JDBC lets a closed result set
            // throw on further calls; closing it too means callers need not keep their own
            // reference.
            java.sql.Statement stmt = rs.getStatement();
            rs.close();
            if (stmt != null) {
                stmt.close();
            }
        } catch (SQLException e) {
            // nothing left to do
        }
    }

    /**
     * The mapper of a class, its table made sure of.
     */
    ObjectTableMapper mapper(Class c) {
        // getMapper throws a DAOException when neither the class nor any super class is mapped.
        ObjectTableMapper mapper = operator.getMapper(c);
        ensureTable(mapper);
        return mapper;
    }

    /**
     * Returns false without opening a connection when this URL, table and column list were already
     * checked; otherwise the operator checks on a connection (the transaction's, if open) and
     * returns true only when it created the table.
     */
    boolean ensureTable(final ObjectTableMapper mapper) {
        final List<CommonFieldColumnMapper> columns = mapper.getColumnMappers();
        if (operator.isChecked(mapper.getTable(), columns)) {
            return false;
        }
        return work(conn -> operator.ensureTable(conn, mapper.getTable(), columns,
                mapper.getUniqueColumns(), mapper.getIndexColumns()));
    }

    /**
     * Keys are field names; a null or empty map gives an empty Where, which matches every row.
     */
    private static Where where(ObjectTableMapper mapper, Map fieldValues, boolean multiValue) {
        Where where = new Where();
        if (fieldValues == null) {
            return where;
        }
        for (Iterator it = fieldValues.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            CommonFieldColumnMapper column = mapper.getColumnMapper(String.valueOf(e.getKey()));
            Object value = e.getValue();
            // With multiValue an array or collection becomes a list of individually converted
            // filter values, e.g. {"state": [1, 2]} passes a two-element list for that column;
            // without it the whole value is converted once, even an array.
            if (multiValue && (value instanceof Object[] || value instanceof Collection)) {
                List<Object> values = new ArrayList<Object>();
                for (Object v : value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value) {
                    values.add(column.toFilterValue(v));
                }
                value = values;
            } else {
                value = column.toFilterValue(value);
            }
            where.addColumn(column.getColumnName(), column.getSqlType(), Where.EQUAL, value);
        }
        return where;
    }

    private static Where idWhere(ObjectTableMapper mapper, long id) {
        PrimaryKeyFCMapper pk = mapper.getPrimaryKeyMapper();
        Where where = new Where();
        where.addColumn(pk.getColumnName(), pk.getSqlType(), Where.EQUAL, id);
        return where;
    }

    /**
     * SQLSTATE class 23 is the SQL standard's integrity constraint violation, so this also covers
     * constraint failures other than duplicate keys.
     */
    private static boolean isDuplicateKey(SQLException e) {
        return e.getSQLState() != null && e.getSQLState().startsWith("23");
    }

    public long save(final Object bean) {
        final ObjectTableMapper mapper = mapper(bean.getClass());
        final PrimaryKeyFCMapper pk = mapper.getPrimaryKeyMapper();
        final List<CommonFieldColumnMapper> columns = mapper.getColumnMappers();
        // referenced objects are stored before this row
        final Object[] values = new Object[columns.size()];
        for (int i = 0; i < values.length; i++) {
            CommonFieldColumnMapper column = columns.get(i);
            if (column != pk) {
                values[i] = column.toColumnValue(column.getFieldValue(bean), this);
            }
        }
        long id = work(conn -> {
            // A negative id means the bean carries none.
            long given = pk.getId(bean);
            if (given >= 0) {
                Update update = new Update(mapper.getTable(), idWhere(mapper, given), null);
                for (int i = 0; i < values.length; i++) {
                    if (columns.get(i) != pk) {
                        update.addColumn(columns.get(i).getColumnName(), columns.get(i).getSqlType(), values[i]);
                    }
                }
                // When the key is the only column, the Update sets nothing, so its row count
                // cannot show that the row exists and a Select checks instead; e.g. a stored id 7
                // returns 7 without an insert. Otherwise an update that changed no row falls
                // through to inserting with the given id.
                if (update.execute(conn) > 0 || (values.length == 1 && exists(conn, mapper, given))) {
                    return given;
                }
            } else if (!pk.isGenerated()) {
                throw new DAOException("No id given for " + bean.getClass().getName());
            }
            // A given id gets one insert attempt; a generated one gets up to five (attempts 0 to
            // 4), each asking nextId again. E.g. two sessions both read maximum 41 and try 42; the
            // loser gets a class 23 error, reads 42 and inserts 43.
            for (int attempt = 0; ; attempt++) {
                long newId = given >= 0 ? given : operator.nextId(conn, mapper.getTable(), pk.getColumnName(), mapper.getIdBase());
                Insert insert = new Insert(mapper.getTable());
                for (int i = 0; i < values.length; i++) {
                    CommonFieldColumnMapper column = columns.get(i);
                    insert.addColumn(column.getColumnName(), column.getSqlType(), column == pk ? Long.valueOf(newId) : values[i]);
                }
                try {
                    insert.execute(conn);
                    return newId;
                } catch (SQLException e) {
                    // another session took the same new id: take the next one
                    if (given >= 0 || attempt >= 4 || !isDuplicateKey(e)) {
                        throw e;
                    }
                }
            }
        });
        // The id is written back to the key field even after an update, where it is unchanged.
        pk.setFieldValue(bean, id);
        return id;
    }

    /**
     * True when a row with that key exists; only the key column is read.
     */
    private static boolean exists(Connection conn, ObjectTableMapper mapper, long id) throws SQLException {
        Select select = new Select(mapper.getTable(), null);
        select.addColumnName(mapper.getPrimaryKeyMapper().getColumnName());
        select.setWhere(idWhere(mapper, id));
        ResultSet rs = select.execute(conn);
        try {
            return rs.next();
        } finally {
            close(rs);
        }
    }

    /**
     * Always true, since a failed save throws instead of returning.
     */
    public boolean saveOrUpdate(Object bean) {
        save(bean);
        return true;
    }

    public Object load(Class c, long id) {
        // Filtering by the key yields at most the one row with that id.
        List list = query(c, idWhere(mapper(c), id), null);
        return list.isEmpty() ? null : list.get(0);
    }

    public List list(Class c) {
        return query(c, new Where(), null);
    }

    public List list(Class c, SortInfo sortInfo) {
        return query(c, new Where(), sortInfo);
    }

    public List listByFieldValue(Class c, String fieldName, Object value) {
        return query(c, where(mapper(c), java.util.Collections.singletonMap(fieldName, value), false), null);
    }

    public List listByFieldValues(Class c, Map fieldValues) {
        return query(c, where(mapper(c), fieldValues, false), null);
    }

    public List listByFieldValues4MVFilter(Class c, Map fieldValues) {
        return query(c, where(mapper(c), fieldValues, true), null);
    }

    /**
     * The objects of the rows matching the Where, ordered by the sort fields or else by id.
     */
    private List query(Class c, Where where, SortInfo sortInfo) {
        final ObjectTableMapper mapper = mapper(c);
        final List<CommonFieldColumnMapper> columns = mapper.getColumnMappers();
        final Select select = new Select(mapper.getTable(), null);
        for (CommonFieldColumnMapper column : columns) {
            select.addColumnName(column.getColumnName());
        }
        select.setWhere(where);
        // Sort fields come first in SortInfo order, then the key ascending is always appended, so
        // rows with equal sort values still come back in id order.
        if (sortInfo != null) {
            for (int i = 0; i < sortInfo.size(); i++) {
                select.addOrderBy(mapper.getColumnMapper(sortInfo.getFieldName(i)).getColumnName(), sortInfo.isAscending(i));
            }
        }
        select.addOrderBy(mapper.getPrimaryKeyMapper().getColumnName(), true);
        // all rows are read before objects are built, as building may load referenced objects
        List<Object[]> rows = work(conn -> {
            List<Object[]> list = new ArrayList<Object[]>();
            ResultSet rs = select.execute(conn);
            try {
                while (rs.next()) {
                    Object[] row = new Object[columns.size()];
                    for (int i = 0; i < row.length; i++) {
                        // Columns are read by position in the order they were added to the Select;
                        // Clob and Blob contents are copied to String and byte[] while the result
                        // set is still open.
                        Object v = rs.getObject(i + 1);
                        if (v instanceof Clob) {
                            v = ((Clob) v).getSubString(1, (int) ((Clob) v).length());
                        } else if (v instanceof Blob) {
                            v = ((Blob) v).getBytes(1, (int) ((Blob) v).length());
                        }
                        row[i] = v;
                    }
                    list.add(row);
                }
            } finally {
                close(rs);
            }
            return list;
        });
        List result = new ArrayList();
        for (Object[] row : rows) {
            // Needs a no-argument constructor, which may be private.
            Object bean = newInstance(c);
            for (int i = 0; i < row.length; i++) {
                CommonFieldColumnMapper column = columns.get(i);
                // The field's type lets toFieldValue convert; setFieldValue then converts once
                // more and leaves primitive fields alone on null.
                Class type = column.field(c).getType();
                column.setFieldValue(bean, column.toFieldValue(row[i], type, this));
            }
            result.add(bean);
        }
        return result;
    }

    private static Object newInstance(Class c) {
        try {
            Constructor constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new DAOException("Cannot create " + c.getName() + ": " + e.getMessage(), e);
        }
    }

    public boolean update(Class c, long id, Map fieldValues) {
        ObjectTableMapper mapper = mapper(c);
        final Update update = new Update(mapper.getTable(), idWhere(mapper, id), null);
        // fieldValues must not be null; only the given fields change, each converted by
        // toColumnValue, and the result is true when at least one row changed.
        for (Iterator it = fieldValues.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            CommonFieldColumnMapper column = mapper.getColumnMapper(String.valueOf(e.getKey()));
            update.addColumn(column.getColumnName(), column.getSqlType(), column.toColumnValue(e.getValue(), this));
        }
        return work(conn -> update.execute(conn) > 0);
    }

    public boolean deleteByPrimaryKey(Class c, long id) {
        ObjectTableMapper mapper = mapper(c);
        // Relations of the owner go first; the row delete runs in its own work call, so only an
        // open transaction makes both steps one unit.
        for (RelationFCMapper relation : mapper.getRelationMappers()) {
            relation.deleteOwner(this, c, id);
        }
        return delete(mapper, idWhere(mapper, id));
    }

    public boolean deleteByFields(Class c, Map fieldValues) {
        ObjectTableMapper mapper = mapper(c);
        // A null or empty map yields an empty Where, deleting every row just like delete(Class).
        return delete(mapper, where(mapper, fieldValues, false));
    }

    public boolean delete(Class c) {
        ObjectTableMapper mapper = mapper(c);
        return delete(mapper, new Where());
    }

    private boolean delete(ObjectTableMapper mapper, Where where) {
        final Delete delete = new Delete(mapper.getTable(), where, null);
        return work(conn -> delete.execute(conn) > 0);
    }

    public Set listRelation(Class ownerClass, RelationFCMapper mapper, long ownerId, boolean loadObjects) {
        // The relation calls only delegate to the mapper, passing this session.
        return mapper.listRelation(this, ownerClass, ownerId, loadObjects);
    }

    public long addRelation(Class ownerClass, RelationFCMapper mapper, long ownerId, Object value) {
        return mapper.addRelation(this, ownerClass, ownerId, value);
    }

    public boolean removeRelationValue(Class ownerClass, RelationFCMapper mapper, long ownerId, Object value) {
        return mapper.removeRelationValue(this, ownerClass, ownerId, value);
    }

    public RelationObject getRelation(Class ownerClass, RelationFCMapper mapper, long relationId) {
        return mapper.getRelation(this, ownerClass, relationId);
    }

    public List getRelationByMap(Class ownerClass, RelationFCMapper mapper, Map values) {
        return mapper.getRelationByMap(this, ownerClass, values);
    }

    public boolean removeRelation(Class ownerClass, RelationFCMapper mapper, long relationId) {
        return mapper.removeRelation(this, ownerClass, relationId);
    }

    public boolean updateRelation(Class ownerClass, RelationFCMapper mapper, long relationId, Map values) {
        return mapper.updateRelation(this, ownerClass, relationId, values);
    }

    public void beginTransaction() {
        // A second call while a transaction is open does nothing; transactions are not nested or
        // counted.
        if (transaction == null) {
            Connection conn = operator.createConnection();
            try {
                conn.setAutoCommit(false);
            } catch (SQLException e) {
                // When auto-commit cannot be switched off the new connection is closed and no
                // transaction is set.
                close(conn);
                throw new DAOException(e.getMessage(), e);
            }
            transaction = conn;
        }
    }

    /**
     * Commits and ends the transaction; later calls commit on their own again.
     */
    public void commit() {
        // Without a transaction this does nothing; the finally ends the transaction even when
        // commit fails, so no connection stays held.
        if (transaction != null) {
            try {
                transaction.commit();
            } catch (SQLException e) {
                throw new DAOException(e.getMessage(), e);
            } finally {
                endTransaction(false);
            }
        }
    }

    public void rollback() {
        endTransaction(true);
    }

    /**
     * Ends the transaction, rolling back what was not committed.
     */
    public void closeTransaction() {
        endTransaction(true);
    }

    public void closeSession() {
        endTransaction(true);
    }

    private void endTransaction(boolean rollback) {
        Connection conn = transaction;
        // The field is cleared first, so even if rollback or setAutoCommit throws, the session is
        // out of the transaction and the connection is closed in the finally.
        transaction = null;
        if (conn == null) {
            return;
        }
        try {
            if (rollback) {
                conn.rollback();
            }
            // Auto-commit is restored before close, returning the connection in its usual mode.
            conn.setAutoCommit(true);
        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            close(conn);
        }
    }

    /**
     * The tables made here carry no foreign keys, so there are no checks to switch.
     */
    public void setForeignKeyChecks(int status) {
    }
}
