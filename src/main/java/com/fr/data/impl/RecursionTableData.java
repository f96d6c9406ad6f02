package com.fr.data.impl;

import com.fr.data.AbstractParameterTableData;
import com.fr.data.core.DataCoreUtils;
import com.fr.base.TableData;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Objects;

/**
 * A tree-shaped data set: the rows of another named data set, where one column marks each row and
 * another holds the mark of the row's parent. Without a parent column the parent is found from
 * the marks themselves (see {@link RecursionDataModel#getParentValue(int)}).
 */
public class RecursionTableData extends AbstractParameterTableData {

    private static final long serialVersionUID = 1L;

    private String originalTableDataName;
    private int markFieldIndex;
    /**
     * -1 means the parent is found from the marks; readXML uses the same default.
     */
    private int parentmarkFieldIndex = -1;

    public String getOriginalTableDataName() {
        return originalTableDataName;
    }

    public void setOriginalTableDataName(String originalTableDataName) {
        this.originalTableDataName = originalTableDataName;
    }

    /**
     * @return the column, counted from 0, that marks each row
     */
    public int getMarkFieldIndex() {
        return markFieldIndex;
    }

    public void setMarkFieldIndex(int markFieldIndex) {
        this.markFieldIndex = markFieldIndex;
    }

    /**
     * @return the column, counted from 0, that holds the parent's mark; -1 when there is none
     */
    public int getParentmarkFieldIndex() {
        return parentmarkFieldIndex;
    }

    public void setParentmarkFieldIndex(int parentmarkFieldIndex) {
        this.parentmarkFieldIndex = parentmarkFieldIndex;
    }

    /**
     * @return the rows of the original data set (none when it can't be found) as a tree model
     */
    public DataModel createDataModel(Calculator calculator) {
        // A null calculator is replaced by a fresh one, so the data set name can still be looked
        // up.
        Calculator c = calculator == null ? Calculator.createCalculator() : calculator;
        TableData original = DataCoreUtils.getTableData(c, originalTableDataName);
        DataModel source = original == null ? null : original.createDataModel(c);
        // A missing data set, or one without a model, gives an empty model, so callers never get
        // null.
        return new RecursionDataModel(source == null ? DataModel.EMPTY_DATAMODEL : source, markFieldIndex, parentmarkFieldIndex);
    }

    public void readXML(XMLableReader reader) {
        // The superclass reads its own elements first; this class then takes only its own element.
        super.readXML(reader);
        if (reader.isChildNode() && "RecursionTableDataAttr".equals(reader.getTagName())) {
            setOriginalTableDataName(reader.getAttrAsString("originalTableDataName", null));
            setMarkFieldIndex(reader.getAttrAsInt("markFieldIndex", 0));
            setParentmarkFieldIndex(reader.getAttrAsInt("parentmarkFieldIndex", -1));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("RecursionTableDataAttr");
        // The name is written only when set, so a missing one reads back as null.
        if (originalTableDataName != null) {
            writer.attr("originalTableDataName", originalTableDataName);
        }
        // Both indexes are always written, -1 included, so they read back unchanged.
        writer.attr("markFieldIndex", markFieldIndex).attr("parentmarkFieldIndex", parentmarkFieldIndex).end();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof RecursionTableData) || !super.equals(obj)) {
            return false;
        }
        RecursionTableData other = (RecursionTableData) obj;
        return Objects.equals(originalTableDataName, other.originalTableDataName)
                && markFieldIndex == other.markFieldIndex && parentmarkFieldIndex == other.parentmarkFieldIndex;
    }

    public int hashCode() {
        // The hash uses only the name, a field that equals also compares.
        return Objects.hashCode(originalTableDataName);
    }

    public String toString() {
        return "RecursionTableData[" + originalTableDataName + "]";
    }
}
