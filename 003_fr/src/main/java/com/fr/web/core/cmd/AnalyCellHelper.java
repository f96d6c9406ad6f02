/*
 * Shared base for analysis commands, built from several steps that work together. getRequestBox
 * finds the box at the requested column and row, and findPath records how to climb from that box
 * to a lead box. buildResultMap creates one empty AnalyRecord for each result cell under the lead
 * box. fillRecords then follows the recorded path from each matching cell to its lead cell, picks
 * a record, and appends an AnalyEntry holding the row and column extents of the cell block. Paths
 * use 0 for a left parent and 1 for an up parent, and findPath and walkToElement must agree on
 * that code.
 */
package com.fr.web.core.cmd;

import com.fr.cache.list.IntList;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.core.node.NodeElement;
import com.fr.report.core.box.BoxElement;
import com.fr.report.core.box.BoxElementBox;
import com.fr.report.worksheet.AnalysisRWorkSheet;
import com.fr.stable.ArrayUtils;
import com.fr.stable.FT;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public abstract class AnalyCellHelper {
    protected static final String FILTER_INFO_KEY = "fr_analy_filterinfo";
    protected static final String DEF_SORT_KEY = "fr_analy_defsort";
    protected static final Object TRUE_VALUE = Boolean.TRUE;

    /**
     * Only cells whose up parent (isUpNE true) or left parent is headAnalyCell are used, and null
     * or other cells are skipped. A non-null firstTimeRecord serves every cell; otherwise the
     * record is looked up in recordMap, and a cell with no record is dropped.
     */
    protected void fillRecords(Iterator it,
                               boolean isUpNE,
                               Map recordMap,
                               NodeElement headAnalyCell,
                               IntList path,
                               AnalyRecord firstTimeRecord) {
        AnalyRecord givenRecord = firstTimeRecord;
        while (it.hasNext()) {
            AnalyCellElement ce = (AnalyCellElement) it.next();
            if (ce == null || (isUpNE ? ce.getUpNE() : ce.getLeftNE()) != headAnalyCell) {
                continue;
            }
            AnalyCellElement leadCE = walkToElement(ce, path);
            // 每个元素按其父元素查找各自的记录
            firstTimeRecord = givenRecord;
            if (firstTimeRecord == null) {
                firstTimeRecord = (AnalyRecord) recordMap.get(isUpNE ? leadCE.getLeftNE() : leadCE.getUpNE());
            }
            if (firstTimeRecord == null) {
                continue;
            }
            // -1 marks an extent as unset, so computeSpan takes the first cell's bounds as they
            // are.
            FT rowInterval = new FT(-1, -1);
            FT colInterval = new FT(-1, -1);
            ArrayList ceList = new ArrayList(8); // init the memory buffer.
            computeSpan(leadCE, rowInterval, colInterval, ceList);
            firstTimeRecord.getEntries().add(new AnalyEntry(ce, ceList, rowInterval, colInterval));
            // The record's minimum index follows the smallest starting row (up direction) or
            // column (left direction) of its entries; entries starting at rows 7 and 4 lower it to
            // 4 if it was above 4.
            FT span = isUpNE ? rowInterval : colInterval;
            if (span.from < firstTimeRecord.getMinIndex()) {
                firstTimeRecord.setMinIndex(span.from);
            }
        }
    }

    /**
     * Widens the extents depth-first over the cell and its son box cells, with each 'to' one past
     * the last row or column. A cell at column 2 spanning 3 gives 2..5, and a son at column 4
     * spanning 2 widens it to 2..6. Every visited cell is appended to ceList in visiting order.
     */
    private void computeSpan(AnalyCellElement ce, FT rowI, FT colI, List ceList) {
        if (colI.from == -1 || colI.from > ce.getColumn()) {
            colI.from = ce.getColumn();
        }
        if (colI.to == -1 || colI.to < (ce.getColumn() + ce.getColumnSpan())) {
            colI.to = ce.getColumn() + ce.getColumnSpan();
        }
        if (rowI.from == -1 || rowI.from > ce.getRow()) {
            rowI.from = ce.getRow();
        }
        if (rowI.to == -1 || rowI.to < (ce.getRow() + ce.getRowSpan())) {
            rowI.to = ce.getRow() + ce.getRowSpan();
        }
        ceList.add(ce);
        for (int i = 0; i < ce.getSonBoxCESize(); i++) {
            computeSpan(ce.getSonBoxCE(i), rowI, colI, ceList);
        }
    }

    /**
     * 建立返回的Map.
     *
     * @param leadBEB 论域, 表头元素所在的BoxElement.
     * @return 返回MAP.
     */
    protected Map buildResultMap(BoxElementBox leadBEB) {
        // 结果.
        Map retValue = new HashMap();
        // Keys are the result cells themselves, so fillRecords can find a record by a lead cell's
        // parent cell.
        BoxElement[] p_bes = leadBEB.getSonBoxElement();
        // 如果不存在, 就不需要创建任何东东.
        if (!ArrayUtils.isEmpty(p_bes)) {
            for (int i = 0; i < p_bes.length; i++) {
                BoxElement p_be = p_bes[i];
                if (p_be == null) {
                    continue;
                }
                for (Iterator it = p_be.getResultBoxIterator(); it.hasNext(); ) {
                    AnalyCellElement ce = (AnalyCellElement) it.next();
                    if (ce == null) {
                        continue;
                    }
                    retValue.put(ce, new AnalyRecord());
                }
            }
        }
        return retValue;
    }

    /**
     * Throws a RuntimeException when leadBox can't be reached by climbing left and up parents from
     * tobeb.
     */
    protected IntList findPath(BoxElementBox tobeb, BoxElementBox leadBox) {
        IntList path = new IntList();
        if (searchPath(tobeb, leadBox, path, 0)) {
            return path;
        }
        throw new RuntimeException("LEADBOX do not match the current one!");
    }

    /**
     * Depth-first search that tries the left parent before the up parent and inserts 0 or 1 at
     * index deep. A failed branch leaves its code behind, so a match trims everything from deep
     * onward. For example, the left branch fails and leaves [0], the up branch inserts 1 to give
     * [1,0], the target is hit at depth 1, and the list is cut to [1].
     */
    private boolean searchPath(BoxElementBox nowBEB,
                               BoxElementBox targetBEB,
                               IntList path,
                               int deep) {
        if (nowBEB == targetBEB) {
            // 当前的层已经递归到了论域的层, 可以提取路径了.
            for (int i = path.size() - 1; i >= deep; i--) {
                path.remove(i);
            }
            return true;
        } else {
            if (nowBEB.getLeftParBEB() != null) {
                path.add(deep, 0);
                if (searchPath(nowBEB.getLeftParBEB(), targetBEB, path, deep + 1)) {
                    return true;
                }
            }
            if (nowBEB.getUpParBEB() != null) {
                path.add(deep, 1);
                if (searchPath(nowBEB.getUpParBEB(), targetBEB, path, deep + 1)) {
                    return true;
                }
            }
            // 左父亲跟上父亲都没有. 那就是走到头了.
            return false;
        }
    }

    /**
     * Applies the path codes in order, moving to the left parent on 0 and to the up parent on any
     * other value, so it mirrors the box path from findPath at cell level.
     */
    protected AnalyCellElement walkToElement(AnalyCellElement leadCE, IntList path) {
        for (int i = 0; i < path.size(); i++) {
            int p = path.get(i);
            if (p == 0) {
                leadCE = (AnalyCellElement) leadCE.getLeftNE();
            } else {
                leadCE = (AnalyCellElement) leadCE.getUpNE();
            }
        }
        return leadCE;
    }

    /**
     * Integer.parseInt throws NumberFormatException if col, row or reportIndex is missing or not
     * numeric.
     */
    protected BoxElementBox getRequestBox(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) {
        int c = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "col"));
        int r = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "row"));
        int reportId = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));
        AnalysisRWorkSheet workSheet = (AnalysisRWorkSheet) sessionIDInfor.getReport2Show(reportId);
        BoxElementBox requestBox = workSheet.getBEB(c, r);
        // A box with an ad hoc group column is returned whatever its analysis type. Otherwise only
        // analysis types 1 and 2 are accepted, and any other type yields null.
        if (requestBox.getColName4ADHOCGroup() != null) {
            return requestBox;
        }
        if (requestBox.getAnalysisType() <= 0 || requestBox.getAnalysisType() > 2) {
            return null;
        }
        return requestBox;
    }
}
