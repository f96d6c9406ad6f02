// Stand-in for the report engine's calculated sheet.
package com.fr.report.worksheet;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.chart.BaseChartCollection;
import com.fr.main.FineBook;
import com.fr.report.cell.CellElement;
import com.fr.report.core.cal.SE;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;
import com.fr.stable.UtilEvalError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A calculated sheet: the cells of a template sheet, each formula replaced by its value as the
 * calculator gives it, each chart by a copy that took its data from the calculator.
 */
public abstract class AbstractResECWorkSheet extends ElementCase implements ResultReport, ECReport {

    private FineBook book;
    private WorkSheet template;
    protected SE se;

    public FineBook getBook() {
        return book;
    }

    public void setBook(FineBook book) {
        this.book = book;
    }

    public Iterator iteratorOfElementCase() {
        return Collections.singletonList(this).iterator();
    }

    /**
     * Fills this sheet from the template sheet, calculating its formulas with the parameters.
     */
    public void calculate(WorkSheet template, Map<String, Object> parameters) {
        this.template = template;
        prepare(parameters);
        for (int i = 0; i < template.getColumnCount(); i++) {
            getColumnWidthList_DEC().set(i, template.getColumnWidth(i));
        }
        for (int i = 0; i < template.getRowCount(); i++) {
            getRowHeightList_DEC().set(i, template.getRowHeight(i));
        }
        // Each template cell gives exactly one result cell at the same column and row. The report
        // engine's calculation can expand a cell into many by its data, which this stub never
        // does.
        Iterator<CellElement> it = template.cellIterator();
        while (it.hasNext()) {
            addCellElement(calculateCell(it.next()));
        }
    }

    /**
     * Calculates the template's formulas again with new parameters.
     *
     * @param report       the sheet shown, this sheet
     * @param parameters   the parameter values by name
     * @param formulasOnly true to give back only the cells holding formulas, false for all
     * @return the cells calculated anew
     */
    public List recalculate(ECReport report, Map parameters, boolean formulasOnly) {
        List<CellElement> changed = new ArrayList<CellElement>();
        if (template == null) {
            return changed;
        }
        prepare(parameters);
        Iterator<CellElement> it = template.cellIterator();
        while (it.hasNext()) {
            CellElement templateCell = it.next();
            if (templateCell.getValue() instanceof Formula || !formulasOnly) {
                CellElement cell = calculateCell(templateCell);
                addCellElement(cell);
                changed.add(cell);
            }
        }
        return changed;
    }

    private void prepare(Map parameters) {
        se = new SE(template, parameters);
        se.getCalculator().setAttribute(Report.class, this);
    }

    private CellElement calculateCell(CellElement templateCell) {
        Object value = templateCell.getValue();
        if (value instanceof Formula) {
            se.setCurrentCell(templateCell.getColumn(), templateCell.getRow());
            String content = ((Formula) value).getContent();
            try {
                value = se.getCalculator().evalValue(content);
            } catch (UtilEvalError e) {
                FRContext.getLogger().error("Formula " + content + " of cell " + templateCell.getColumn() + ","
                        + templateCell.getRow() + ": " + e.getMessage(), e);
                value = null;
            }
        } else if (value instanceof BaseChartCollection) {
            value = calculateChart((BaseChartCollection) value);
        }
        CellElement cell = createCell(templateCell.getColumn(), templateCell.getRow(),
                templateCell.getColumnSpan(), templateCell.getRowSpan(), value);
        cell.setStyle(templateCell.getStyle());
        cell.setWidget(templateCell.getWidget());
        return cell;
    }

    /**
     * @return a copy of the template's chart with its data taken from the calculator
     */
    private BaseChartCollection calculateChart(BaseChartCollection chart) {
        try {
            BaseChartCollection calculated = (BaseChartCollection) chart.clone();
            calculated.dealFormula(se.getCalculator());
            return calculated;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return a new cell of this sheet's kind
     */
    protected abstract CellElement createCell(int column, int row, int columnSpan, int rowSpan, Object value);
}
