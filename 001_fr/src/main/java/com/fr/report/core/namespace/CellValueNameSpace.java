/*
 * Resolves formula variables that name cell ranges or data set calls into values. A plain range is
 * read from the calculator's current Report. A sheet-qualified range is read from the first report
 * in the book whose name matches. A data set call is handed to a fresh SEDataSetFunction built on
 * the current sheet's SE. Range reads collect each existing cell, pass its value through the
 * subclass hook dealWithValue, and fold the list into one value.
 */
package com.fr.report.core.namespace;

import com.fr.general.FArray;
import com.fr.main.FineBook;
import com.fr.parser.DatasetFunctionCall;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.report.cell.CellElement;
import com.fr.report.core.cal.ExecutedReportNameSpaceUtils;
import com.fr.report.core.cal.SE;
import com.fr.report.core.data.SEDataSetFunction;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.stable.Primitive;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class CellValueNameSpace extends AbstractNameSpace {

    /**
     * 获取变量.
     *
     * @param key 变量Key值
     * @param provider 环境
     * @return 变量的值
     */
    @Override
    public Object getVariable(Object key, CalculatorProvider provider) {
        if(key instanceof ColumnRowRange){
            return getColumnRowRangeValue((Report)provider.getAttribute(Report.class), (ColumnRowRange) key, provider);
        } else if(key instanceof SheetIntervalLiteral){
            SheetIntervalLiteral atom = (SheetIntervalLiteral) key;
            if(atom.getSheetAtom() instanceof ColumnRowRange){
                Report report = (Report)provider.getAttribute(Report.class);
                if(report != null){
                    FineBook book = report.getBook();
                    int repCnt = book.getReportCount();
                    for(int i = 0; i < repCnt; i++){
                        if(book.getReportName(i).equals(atom.getSheetName())){
                            return getColumnRowRangeValue(book.getReport(i), (ColumnRowRange)atom.getSheetAtom(), provider);
                        }
                    }
                }
            }
        } else if(key instanceof DatasetFunctionCall){
            Report currentReport = (Report)provider.getAttribute(Report.class);
            if(currentReport instanceof CalculatableResWorkSheet){
                SE source = ((CalculatableResWorkSheet)currentReport).getSE();
                if(source != null){
                    return new SEDataSetFunction(source).resolveDatasetFunction((DatasetFunctionCall)key);
                }
            }
        }
        return null;
    }

    private Object getColumnRowRangeValue(Report report, ColumnRowRange crr, CalculatorProvider provider){
        if(report == null || crr == null){
            return null;
        }

        int []rcs = ExecutedReportNameSpaceUtils.dealWithColumnRowRange(crr);
        // Integer.MAX_VALUE in rcs[0] marks a range that dealWithColumnRowRange could not turn
        // into bounds.
        if(rcs[0] == Integer.MAX_VALUE){
            return null;
        }

        Iterator it = ((ECReport)report).intersect(rcs[0], rcs[1], rcs[2], rcs[3]);
        List list = new ArrayList();
        while (it.hasNext()){
            CellElement ce = (CellElement) it.next();
            // Cells that do not exist are skipped, so they add nothing to the count that decides
            // the result's shape.
            if(!ce.isExist()){
                continue;
            }
            Object objectValue = ce.getValue();
            objectValue = dealWithValue(provider, report, ce, objectValue);
            list.add(objectValue);
        }
        Object result;
        // No cells give Primitive.NULL, one cell gives its bare value, and several give an FArray
        // in iteration order. A single null value also becomes Primitive.NULL.
        if (list.size() == 0) {
            result = Primitive.NULL;
        } else if (list.size() == 1) {
            result = list.get(0);
        } else {
            result = new FArray(list);
        }
        if(result == null){
            result = Primitive.NULL;
        }
        return result;
    }


    /**
     * Subclasses supply the value kept for each cell read from a range.
     */
    protected abstract Object dealWithValue(CalculatorProvider provider, Report report, CellElement ce, Object objectValue);
}
