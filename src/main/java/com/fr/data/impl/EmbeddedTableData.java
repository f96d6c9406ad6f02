package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.general.GeneralUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * A data set that holds its columns and rows itself, in memory and in its XML; it is its own data
 * model.
 */
public class EmbeddedTableData implements TableData, DataModel {

    private static final long serialVersionUID = 1L;

    /**
     * columnNames and columnClasses are kept index-aligned. A row may hold fewer values than there
     * are columns (the missing ones read as null) or more (the extra ones are never read or
     * written).
     */
    private List<String> columnNames = new ArrayList<String>();
    private List<Class> columnClasses = new ArrayList<Class>();
    private List<List<Object>> rows = new ArrayList<List<Object>>();

    public EmbeddedTableData() {
    }

    /**
     * Adds a column at the end; rows kept so far get no value in it.
     *
     * @param clazz the class of the column's values, Object.class when null
     */
    public void addColumn(String name, Class clazz) {
        columnNames.add(name);
        columnClasses.add(clazz == null ? Object.class : clazz);
    }

    /**
     * Adds a row holding one value per column, in column order; missing values are null.
     */
    public void addRow(List row) {
        // The row is copied, so later changes to the caller's list don't reach the data.
        rows.add(new ArrayList<Object>(row == null ? new ArrayList<Object>() : row));
    }

    /**
     * @return this: the data set is its own data model
     */
    public DataModel createDataModel(Calculator calculator) {
        // The model shares this object's lists, so any later change to the data set shows in
        // models already handed out.
        return this;
    }

    public int getColumnCount() {
        return columnNames.size();
    }

    public String getColumnName(int colIndex) throws TableDataException {
        if (colIndex < 0 || colIndex >= columnNames.size()) {
            throw new TableDataException("No column " + colIndex + " in the embedded data");
        }
        return columnNames.get(colIndex);
    }

    public int getRowCount() {
        return rows.size();
    }

    /**
     * @return the value, null for a row without a value in the column
     * @throws IndexOutOfBoundsException for a row or column that does not exist
     */
    public Object getValueAt(int rowIndex, int colIndex) {
        // Only the column is checked against the columns, so a short row gives null here. A row
        // index out of range throws from List.get.
        if (colIndex < 0 || colIndex >= columnNames.size()) {
            throw new IndexOutOfBoundsException("No column " + colIndex + " in the embedded data");
        }
        List<Object> row = rows.get(rowIndex);
        return colIndex < row.size() ? row.get(colIndex) : null;
    }

    /**
     * Reads the Columns and Rows elements; reading Columns replaces the columns and rows kept.
     */
    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        // Reading Columns clears the rows, so the Rows element must come after it. writeXML keeps
        // that order; rows read before the columns are lost.
        if ("Columns".equals(reader.getTagName())) {
            columnNames.clear();
            columnClasses.clear();
            rows.clear();
            reader.readXMLObject(column -> {
                if (column.isChildNode() && "Column".equals(column.getTagName())) {
                    addColumn(column.getAttrAsString("name", ""), classOf(column.getAttrAsString("class", null)));
                }
            });
        } else if ("Rows".equals(reader.getTagName())) {
            reader.readXMLObject(rowReader -> {
                if (rowReader.isChildNode() && "R".equals(rowReader.getTagName())) {
                    final List<Object> row = new ArrayList<Object>();
                    rowReader.readXMLObject(cell -> {
                        if (cell.isChildNode() && "C".equals(cell.getTagName())) {
                            // This is a one-element holder because the lambda can't assign a
                            // local. A C element without an O element leaves it null.
                            final Object[] value = new Object[1];
                            cell.readXMLObject(o -> {
                                if (o.isChildNode() && "O".equals(o.getTagName())) {
                                    value[0] = GeneralXMLTools.readObject(o);
                                }
                            });
                            // Every C element adds one value, even a null, so each value stays at
                            // its column's position.
                            row.add(value[0]);
                        }
                    });
                    rows.add(row);
                }
            });
        }
    }

    /**
     * A missing class name, or one that can't be loaded, becomes Object.class rather than failing
     * the whole read.
     */
    private static Class classOf(String className) {
        if (className == null) {
            return Object.class;
        }
        try {
            return GeneralUtils.classForName(className);
        } catch (ClassNotFoundException e) {
            return Object.class;
        }
    }

    /**
     * Writes a Columns element (name and class of each column) and a Rows element (an R element
     * per row, a C element per value, holding the value as an O element unless it is null).
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Columns");
        for (int i = 0; i < columnNames.size(); i++) {
            writer.startTAG("Column").attr("name", columnNames.get(i)).attr("class", columnClasses.get(i).getName()).end();
        }
        writer.end();
        writer.startTAG("Rows");
        for (List<Object> row : rows) {
            writer.startTAG("R");
            // Exactly one C element is written per column: short rows are padded with null, and
            // values past the last column are dropped.
            for (int i = 0; i < columnNames.size(); i++) {
                writer.startTAG("C");
                GeneralXMLTools.writeObject(writer, i < row.size() ? row.get(i) : null);
                writer.end();
            }
            writer.end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // The lists and each row list are copied, but the values in them are shared with the
        // original.
        EmbeddedTableData cloned = (EmbeddedTableData) super.clone();
        cloned.columnNames = new ArrayList<String>(columnNames);
        cloned.columnClasses = new ArrayList<Class>(columnClasses);
        cloned.rows = new ArrayList<List<Object>>();
        for (List<Object> row : rows) {
            cloned.rows.add(new ArrayList<Object>(row));
        }
        return cloned;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof EmbeddedTableData)) {
            return false;
        }
        EmbeddedTableData other = (EmbeddedTableData) obj;
        return columnNames.equals(other.columnNames) && columnClasses.equals(other.columnClasses)
                && rows.equals(other.rows);
    }

    public int hashCode() {
        // The hash uses only the column names. Equal objects have equal names, so this stays
        // consistent with equals.
        return columnNames.hashCode();
    }

    public String toString() {
        return "EmbeddedTableData" + columnNames + "[" + rows.size() + " rows]";
    }
}
