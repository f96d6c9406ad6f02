// Stand-in for the report engine's calculation of a free-layout report.
package com.fr.report.core.block;

import com.fr.report.cell.CellElement;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.poly.AbstractPolyReport;
import com.fr.report.report.ResultReport;
import com.fr.report.stable.fun.Actor;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.report.worksheet.WorkSheet;

import java.util.Iterator;
import java.util.Map;

/**
 * Calculates the blocks of a free-layout report in turn. The stand-in lays the cells of all
 * blocks on one sheet and calculates that.
 */
public class BlockSequenceExecutor {

    private final AbstractPolyReport report;
    private final Map<String, Object> parameters;

    public BlockSequenceExecutor(AbstractPolyReport report, Map<String, Object> parameters) {
        this.report = report;
        this.parameters = parameters;
    }

    /**
     * @return the calculated report, of the actor's kind
     */
    public ResultReport execute(Actor actor) {
        WorkSheet sheet = new WorkSheet();
        Iterator cases = report.iteratorOfElementCase();
        while (cases.hasNext()) {
            Iterator<CellElement> cells = ((ElementCase) cases.next()).cellIterator();
            while (cells.hasNext()) {
                sheet.addCellElement(cells.next());
            }
        }
        AbstractResECWorkSheet result = actor.createResultReport();
        result.calculate(sheet, parameters);
        return result;
    }
}
