// Stand-in for the report engine's case of cells.
package com.fr.report.elementcase;

import com.fr.base.DynamicUnitList;
import com.fr.form.ui.Widget;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.page.stable.PaperSetting;
import com.fr.report.cell.CellElement;
import com.fr.report.cellcase.CellElementCaseGetter;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UNITConstants;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A grid of cells with its column widths, row heights and print settings. In XML each cell is a
 * {@code C} element with its column {@code c}, row {@code r}, spans {@code cs} and {@code rs}
 * (1 when absent), its value as an {@code O} element and its widget, if any, as a {@code Widget}
 * element naming its class.
 */
public abstract class ElementCase implements CellElementCaseGetter, XMLReadable, XMLWriter {

    private static final ReportSettingsProvider DEFAULT_SETTINGS = new ReportSettingsProvider() {
        private final PaperSettingProvider paperSetting = new PaperSetting();

        public PaperSettingProvider getPaperSetting() {
            return paperSetting;
        }

        public UNIT getHeaderHeight() {
            return UNIT.ZERO;
        }

        public UNIT getFooterHeight() {
            return UNIT.ZERO;
        }
    };

    private final List<CellElement> cells = new ArrayList<CellElement>();
    private final DynamicUnitList columnWidthList = new DynamicUnitList(UNITConstants.DEFAULT_COL_WIDTH);
    private final DynamicUnitList rowHeightList = new DynamicUnitList(UNITConstants.DEFAULT_ROW_HEIGHT);

    /**
     * Puts a cell in, in place of the cell at the same column and row.
     */
    public synchronized void addCellElement(CellElement cell) {
        for (int i = 0; i < cells.size(); i++) {
            CellElement old = cells.get(i);
            if (old.getColumn() == cell.getColumn() && old.getRow() == cell.getRow()) {
                cells.set(i, cell);
                return;
            }
        }
        cells.add(cell);
    }

    /**
     * @return the cell at the column and row, or null
     */
    public synchronized CellElement getCellElement(int column, int row) {
        for (CellElement cell : cells) {
            if (cell.getColumn() == column && cell.getRow() == row) {
                return cell;
            }
        }
        return null;
    }

    /**
     * @return the cells, in the order they were put in
     */
    public synchronized Iterator<CellElement> cellIterator() {
        return Collections.unmodifiableList(new ArrayList<CellElement>(cells)).iterator();
    }

    /**
     * @return the cells that overlap the area of width columns and height rows from the column
     * and row, in the order they were put in
     */
    public synchronized Iterator<CellElement> intersect(int column, int row, int width, int height) {
        List<CellElement> found = new ArrayList<CellElement>();
        for (CellElement cell : cells) {
            if (cell.getColumn() < column + width && column < cell.getColumn() + cell.getColumnSpan()
                    && cell.getRow() < row + height && row < cell.getRow() + cell.getRowSpan()) {
                found.add(cell);
            }
        }
        return found.iterator();
    }

    /**
     * @return one more than the last column any cell covers
     */
    public synchronized int getColumnCount() {
        int count = 0;
        for (CellElement cell : cells) {
            count = Math.max(count, cell.getColumn() + cell.getColumnSpan());
        }
        return count;
    }

    /**
     * @return one more than the last row any cell covers
     */
    public synchronized int getRowCount() {
        int count = 0;
        for (CellElement cell : cells) {
            count = Math.max(count, cell.getRow() + cell.getRowSpan());
        }
        return count;
    }

    public UNIT getColumnWidth(int column) {
        return columnWidthList.get(column);
    }

    public UNIT getRowHeight(int row) {
        return rowHeightList.get(row);
    }

    public DynamicUnitList getColumnWidthList_DEC() {
        return columnWidthList;
    }

    public DynamicUnitList getRowHeightList_DEC() {
        return rowHeightList;
    }

    /**
     * @return the print settings: A4 upright, no page header or footer
     */
    public ReportSettingsProvider getReportSettings() {
        return DEFAULT_SETTINGS;
    }

    /**
     * Reads a cell from each {@code C} child element.
     */
    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode() || !"C".equals(reader.getTagName())) {
            return;
        }
        final int column = reader.getAttrAsInt("c", 0);
        final int row = reader.getAttrAsInt("r", 0);
        final int columnSpan = reader.getAttrAsInt("cs", 1);
        final int rowSpan = reader.getAttrAsInt("rs", 1);
        final Object[] value = new Object[2];
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader valueReader) {
                if (valueReader.isChildNode() && "O".equals(valueReader.getTagName())) {
                    value[0] = GeneralXMLTools.readObject(valueReader);
                } else if (valueReader.isChildNode() && Widget.XML_TAG.equals(valueReader.getTagName())) {
                    value[1] = GeneralXMLTools.readXMLable(valueReader);
                }
            }
        });
        CellElement cell = new CellElement(column, row, columnSpan, rowSpan, value[0]);
        cell.setWidget((Widget) value[1]);
        addCellElement(cell);
    }

    /**
     * Writes each cell as a {@code C} element.
     */
    public void writeXML(XMLPrintWriter writer) {
        Iterator<CellElement> it = cellIterator();
        while (it.hasNext()) {
            CellElement cell = it.next();
            writer.startTAG("C").attr("c", cell.getColumn()).attr("r", cell.getRow());
            if (cell.getColumnSpan() > 1) {
                writer.attr("cs", cell.getColumnSpan());
            }
            if (cell.getRowSpan() > 1) {
                writer.attr("rs", cell.getRowSpan());
            }
            GeneralXMLTools.writeObject(writer, cell.getValue());
            writer.end();
        }
    }
}
