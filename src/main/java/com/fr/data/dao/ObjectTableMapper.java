/*
 * Describes how one class is stored: its table, one mapper per field, unique and index column
 * groups, and the id base. The lookup methods split the mappers by type into column-stored mappers
 * and relation mappers. They also find the primary key mapper, and a column mapper by name, and
 * throw DAOException when nothing matches. Every public constructor delegates to the private one,
 * which turns null arrays into empty ones, so the loops below never meet a null array.
 */
package com.fr.data.dao;

import com.fr.data.core.db.dml.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps a class to a table: one FieldColumnMapper per stored field (a PrimaryKeyFCMapper for the
 * id), optional unique column groups and index column groups (field or column names), and the
 * id base: generated ids start above it.
 */
public class ObjectTableMapper implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Class objClass;
    private final Table table;
    private final FieldColumnMapper[] fieldColumnMappers;
    private final String[][] uniqueColumns;
    private final String[][] indexColumns;
    /**
     * Generated ids start above this base; it is 0 unless the constructor taking an int is used.
     */
    private final long idBase;

    public ObjectTableMapper(Class objClass, Table table, FieldColumnMapper[] fieldColumnMappers) {
        this(objClass, table, fieldColumnMappers, null, null, 0);
    }

    public ObjectTableMapper(Class objClass, Table table, FieldColumnMapper[] fieldColumnMappers, String[][] uniqueColumns) {
        this(objClass, table, fieldColumnMappers, uniqueColumns, null, 0);
    }

    public ObjectTableMapper(Class objClass, Table table, FieldColumnMapper[] fieldColumnMappers, int idBase) {
        this(objClass, table, fieldColumnMappers, null, null, idBase);
    }

    public ObjectTableMapper(Class objClass, Table table, FieldColumnMapper[] fieldColumnMappers,
                             String[][] uniqueColumns, String[][] indexColumns) {
        this(objClass, table, fieldColumnMappers, uniqueColumns, indexColumns, 0);
    }

    private ObjectTableMapper(Class objClass, Table table, FieldColumnMapper[] fieldColumnMappers,
                              String[][] uniqueColumns, String[][] indexColumns, long idBase) {
        this.objClass = objClass;
        this.table = table;
        // With no mappers given, the array is empty, so getPrimaryKeyMapper throws a DAOException
        // instead of failing on null.
        this.fieldColumnMappers = fieldColumnMappers == null ? new FieldColumnMapper[0] : fieldColumnMappers;
        this.uniqueColumns = uniqueColumns == null ? new String[0][] : uniqueColumns;
        this.indexColumns = indexColumns == null ? new String[0][] : indexColumns;
        this.idBase = idBase;
    }

    public Class getObjClass() {
        return objClass;
    }

    public Table getTable() {
        return table;
    }

    public FieldColumnMapper[] getFieldColumnMappers() {
        // Returns a copy of the array, so a caller can't swap entries in it; the mapper objects
        // themselves are shared.
        return fieldColumnMappers.clone();
    }

    /**
     * Unlike getFieldColumnMappers, this returns the array as is, so changes a caller makes reach
     * this mapper.
     */
    String[][] getUniqueColumns() {
        return uniqueColumns;
    }

    String[][] getIndexColumns() {
        return indexColumns;
    }

    long getIdBase() {
        return idBase;
    }

    /**
     * The mappers stored as columns of this table, primary key included.
     */
    List<CommonFieldColumnMapper> getColumnMappers() {
        List<CommonFieldColumnMapper> list = new ArrayList<CommonFieldColumnMapper>();
        for (FieldColumnMapper m : fieldColumnMappers) {
            // Includes the PrimaryKeyFCMapper, since it extends CommonFieldColumnMapper;
            // RelationFCMapper extends FieldColumnMapper directly, so relation mappers are left
            // out.
            if (m instanceof CommonFieldColumnMapper) {
                list.add((CommonFieldColumnMapper) m);
            }
        }
        return list;
    }

    List<RelationFCMapper> getRelationMappers() {
        List<RelationFCMapper> list = new ArrayList<RelationFCMapper>();
        for (FieldColumnMapper m : fieldColumnMappers) {
            // OToMRelationFCMapper instances count here too, as a subclass.
            if (m instanceof RelationFCMapper) {
                list.add((RelationFCMapper) m);
            }
        }
        return list;
    }

    PrimaryKeyFCMapper getPrimaryKeyMapper() {
        // If more than one primary key mapper is listed, the first one in array order is used.
        for (FieldColumnMapper m : fieldColumnMappers) {
            if (m instanceof PrimaryKeyFCMapper) {
                return (PrimaryKeyFCMapper) m;
            }
        }
        throw new DAOException("No primary key mapped for " + objClass.getName());
    }

    /**
     * The column mapper of a field name, or else of a column name (ignoring case).
     */
    CommonFieldColumnMapper getColumnMapper(String name) {
        // Exact field names are tried across all mappers before any case-insensitive match. For
        // example, with a field userId mapped to column USER_ID, "userId" matches in this pass,
        // while "user_id" and "USERID" match in the next one. The list is rebuilt on each call.
        for (CommonFieldColumnMapper m : getColumnMappers()) {
            if (m.getFieldName().equals(name)) {
                return m;
            }
        }
        for (CommonFieldColumnMapper m : getColumnMappers()) {
            if (m.getColumnName().equalsIgnoreCase(name) || m.getFieldName().equalsIgnoreCase(name)) {
                return m;
            }
        }
        throw new DAOException("No field or column " + name + " mapped for " + objClass.getName());
    }
}
