/*
 * Static helpers used around report layout and templates. The geometry helpers find the furthest
 * extent of poly-report blocks or clipped pages and locate the first and last cells a floating
 * element covers, by adding column widths and row heights from index 0. They also sum an element
 * case's widths and heights and compute the printable area of a paper setting. Other helpers clear
 * cached formula results across a FineBook, turn Excel-style text into a Formula or a Number, and
 * ask each registered ReportletGenerator in turn for a Reportlet. The class holds no state and has
 * only a private constructor.
 */
package com.fr.report;

import com.fr.base.DynamicUnitList;
import com.fr.base.Formula;
import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.base.ResultFormula;
import com.fr.base.Utils;
import com.fr.main.FineBook;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cellcase.CellElementCaseGetter;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.poly.AbstractPolyReport;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UNITConstants;
import com.fr.stable.unit.UNITDimension;
import com.fr.stable.unit.UnitRectangle;
import com.fr.web.core.Reportlet;
import com.fr.web.reportlet.ReportletGenerator;

import java.awt.Point;
import java.util.Iterator;

public class ReportHelper {
	private ReportHelper() {
	}

	/**
	 * Takes the largest right edge (x plus width) and bottom edge (y plus height) over all blocks;
	 * blocks at x 0 width 100 and x 50 width 80 give width 130. With no blocks, the dimension is
	 * returned as newly constructed.
	 */
	public static UNITDimension calculateOccupiedArea(AbstractPolyReport report) {
		UNITDimension dim = new UNITDimension();

		for (int i = 0; i < report.getBlockCount(); i++) {
			UnitRectangle block = report.getBlock(i).getBounds();
			FU w = block.x.add(block.width);
			FU h = block.y.add(block.height);
			dim.width = UNIT.max(dim.width, w);
			dim.height = UNIT.max(dim.height, h);
		}

		return dim;
	}
	
	/**
	 * 拿到整个报表的内容大小
	 * @param reportPageProvider 报表页
	 * @return 宽和高
	 */
	public static UNIT[] getReportPageContentSize(ReportPageProvider reportPageProvider){
		ClippedPageProvider[] pages = reportPageProvider.getPages();
		UNIT width = UNIT.ZERO, height = UNIT.ZERO;

		for (int i = 0; i < pages.length; i++) {
			ClippedPageProvider page = pages[i];
			
			// A page replaces the current maximum only when strictly larger, checked as w minus
			// width above zero; with no pages, both values stay ZERO.
			UNIT w = page.getOffsetX().add(page.getActualWidth());
			if (w.subtract(width).more_than_zero()) {
				width = (UNIT) w;
			}
			
			UNIT h = page.getOffsetY().add(page.getActualHeight());
			if (h.subtract(height).more_than_zero()) {
				height = (UNIT) h;
			}
		}
		
		return new UNIT[]{width, height};
	}

	/**
	 * 计算FloatElement最后一个单元格的位置、单元格在列上超出的值、单元格在行上超出的值，点坐标是从0开始的
	 * 
	 * @param ec
	 *            原始单元格，列宽和行高主要是通过原始单元格获取
	 * @param fe
	 *            悬浮元素
	 * @return 返回大小是3的Object数组，第一个是最后一个单元格的位置，类型为awt.Point，
	 *         第二个是超出列的长度，类型为FU，第三个为超出行的长度，类型为FU
	 */
	public static Object[] calculateLastColumnAndRowOfFloatElement(ElementCase ec, FloatElement fe) {
		long fleft = fe.getLeftDistance().toFU();
		long ftop = fe.getTopDistance().toFU();

		long cWidth = 0;
		long rHeight = 0;
		long extraW = 0;
		long extraH = 0;

		int columnIndex = 0;
		int rowIndex = 0;

		DynamicUnitList colWidth = getColumnWidthList(ec);
		DynamicUnitList rowHeight = getRowHeightList(ec);

		// Starting at minus the left distance makes rightEdge the distance from the element's left
		// edge to the right edge of column i, while i still counts from column 0.
		long rightEdge = -fleft;

		// The loop has no upper bound and ends only when the running edge reaches the element
		// width.
		for (int i = 0; ; i++) {
			rightEdge = rightEdge + colWidth.get(i).toFU();

			// Example with 100-wide columns, left distance 30 and width 150: rightEdge is 70 at
			// column 0 and 170 at column 1, so column 1 is last and extraW is 150 minus 70, that
			// is 80. Unlike the start search, an edge exactly on a boundary (>=) stays in the left
			// column, with extraW equal to that column's full width.
			if (rightEdge >= fe.getWidth().toFU()) {
				columnIndex = i;
				extraW = fe.getWidth().toFU() - (rightEdge - colWidth.get(i).toFU());

				break;
			}
		}

		// Rows use the same scheme, with the top distance and the element height.
		long bottomEdge = -ftop;

		for (int i = 0; ; i++) {
			bottomEdge = bottomEdge + rowHeight.get(i).toFU();

			if (bottomEdge >= fe.getHeight().toFU()) {
				rowIndex = i;
				extraH = fe.getHeight().toFU() - (bottomEdge - rowHeight.get(i).toFU());

				break;
			}
		}

		return new Object[] { new Point(columnIndex, rowIndex), FU.getInstance(extraW), FU.getInstance(extraH) };
	}

	/**
	 * 计算FloatElement的起始列、行单元格位置，点坐标是从0开始的
	 * 
	 * @param ec
	 *            原始单元格，列宽和行高主要是通过原始单元格获取
	 * @param fe
	 *            悬浮元素
	 * @return awt.Point类型的数据
	 */
	public static Point calculateStartColumnAndRowOfFloatElement(ElementCase ec, FloatElement fe) {
		// Reads the column and row lists from the element case, or lists built on default sizes
		// when ec is null.
		return calculateStartColumnAndRowOfFloatElement(getColumnWidthList(ec), getRowHeightList(ec), fe);
	}

	/**
	 * 计算浮动元素的起始列、行的单元格位置
	 * @param colWidth 列宽列表
	 * @param rowHeight 行高列表
	 * @param fe 悬浮元素
	 * @return awt.Point类型的数据
	 */
	public static Point calculateStartColumnAndRowOfFloatElement(DynamicUnitList colWidth, DynamicUnitList rowHeight, FloatElement fe) {
		long fleft = fe.getLeftDistance().toFU();
		long ftop = fe.getTopDistance().toFU();

		long cWidth = 0;
		long rHeight = 0;

		int columnIndex = 0;
		int rowIndex = 0;

		for (int i = 0; ; i++) {
			cWidth = cWidth + colWidth.get(i).toFU();

			// A left edge exactly on a column boundary falls to the column on the right. With
			// 100-wide columns and fleft 100, the result is column 1.
			if (cWidth > fleft) {
				columnIndex = i;

				break;
			}
		}

		// Rows follow the same strict rule: with 20-high rows and ftop 45 the sums run 20, 40, 60,
		// giving row 2.
		for (int i = 0; ; i++) {
			rHeight = rHeight + rowHeight.get(i).toFU();

			if (rHeight > ftop) {
				rowIndex = i;

				break;
			}
		}
		
		return new Point(columnIndex, rowIndex);
	}

	public static UNIT getTotalColumnWidth(ElementCase ec) {
		if (ec == null) {
			return UNIT.ZERO;
		}

		// Sums getColumnWidth for indexes 0 to getColumnCount minus 1; a case with no columns
		// gives ZERO.
		int col = ec.getColumnCount();
		int row = ec.getRowCount();

		UNIT totalWidth = UNIT.ZERO;

		for (int i = 0; i < col; i++) {
			totalWidth = totalWidth.add(ec.getColumnWidth(i));
		}

		return totalWidth;
	}

	public static UNIT getTotalRowHeight(ElementCase ec) {
		if (ec == null) {
			return UNIT.ZERO;
		}

		int row = ec.getRowCount();

		UNIT totalHeight = UNIT.ZERO;

		for (int i = 0; i < row; i++) {
			totalHeight = totalHeight.add(ec.getRowHeight(i));
		}

		return totalHeight;
	}
	
	public static DynamicUnitList getRowHeightList(ElementCase ec){
		if(ec == null){
			// A null case yields a new list built with the default row height rather than null.
			return new DynamicUnitList(UNITConstants.DEFAULT_ROW_HEIGHT);
		}

		return ec.getRowHeightList_DEC();
	}
	
	public static DynamicUnitList createRowHeightList(CellElementCaseGetter op){
		int rowCount = op.getRowCount();
		// Sized to rowCount with the default height, then every row's height is copied from op, so
		// the list mirrors op at the time of the call.
		DynamicUnitList rowHeightList = new DynamicUnitList(UNITConstants.DEFAULT_ROW_HEIGHT, rowCount);
		
		for(int i = 0; i < rowCount; i++){
			rowHeightList.set(i, op.getRowHeight(i));
		}
		
		return rowHeightList;
	}

	public static DynamicUnitList getColumnWidthList(ElementCase ec){
		if(ec == null){
			return new DynamicUnitList(UNITConstants.DEFAULT_COL_WIDTH);
		}

		return ec.getColumnWidthList_DEC();
	}
	
	public static DynamicUnitList createColumnWidthList(CellElementCaseGetter op){
		int colCount = op.getColumnCount();
		// Same as createRowHeightList, but over columns and with the default column width.
		DynamicUnitList columnWidthList = new DynamicUnitList(UNITConstants.DEFAULT_COL_WIDTH, colCount);
		
		for(int i = 0; i < colCount; i++){
			columnWidthList.set(i, op.getColumnWidth(i));
		}
		
		return columnWidthList;
	}
	
	/**
	 * 清除模板内公式执行后缓存的执行结果
	 */
	public static void clearFormulaResult(FineBook tpl){
		int repCount = tpl.getReportCount();
		
		for(int i = 0; i < repCount; i++){
			// Every element case of every report is cleared in turn.
			Iterator itr = tpl.getReport(i).iteratorOfElementCase();
			
			while(itr.hasNext()){
				clearFormulaResult((ElementCase)itr.next());
			}
		}
	}
	
	/**
	 * 清除模板内公式执行后缓存的执行结果
	 */
	public static void clearFormulaResult(ElementCase ec){
		Iterator itr = ec.cellIterator();
		
		while(itr.hasNext()){
			CellElement c = (CellElement)itr.next();
			
			// The two checks are separate, so a value that is both a Formula and a ResultFormula
			// has its result nulled and its executed state reset.
			if(c.getValue() instanceof Formula){
				((Formula)c.getValue()).setResult(null);
			}
			
			if(c.getValue() instanceof ResultFormula){
				((ResultFormula)c.getValue()).resetExecuted();
			}
		}
	}
	
	/**
	 * 常规样式下，如果Excel里是文本，解析处是文本；如果是数字，解析出是数字（负数用右括号括起来表示）
	 * @param obj		待解析文本
	 * @return			如果是公式，解析出来还是公式类型；如果是括号括起来的是非法的，
	 * 					不解析；如果合法，解析成数字类型；一律不解析成日期类型。
	 */
	public static Object convertGeneralStringAccordingToExcel(Object obj){
		if (obj != null && obj instanceof String) {
            String textValue = (String) obj;

            // Any other text starting with = is returned as a Formula. This includes a lone =,
            // because the pattern below needs at least two signs to match.
            if (textValue.startsWith("=")) {
                //公式的话。
                //全是"="的文本就不再解析成公式了.
                if (textValue.matches("^\\=[\\=]+$")) {
                    return textValue;
                }

                return new Formula(textValue);
            }

            if (textValue.length() > 0) {

                // 负数显示用()表示，这里转一下
                // (1234)
                if (textValue.matches("\\(\\d+(\\.\\d+)*\\)")) {
                    // Strips the parentheses and prefixes a minus before number parsing: (1234)
                    // becomes -1234 and (12.5) becomes -12.5.
                    textValue = "-" + textValue.substring(1, textValue.length() - 1);
                }

                Number op = Utils.string2Number(textValue);

                if (op != null) {
                    // When parsing yields null, the original obj is returned, not the rewritten
                    // minus-sign text; an empty string is likewise returned unchanged.
                    return op;
                }
            }
        }
		return obj;
	}

	/**
	 * 返回纸张内部的打印宽和高
	 * @param pageSetting	纸张设置
	 * @param reportSettings	报表相关设置
	 * @return				打印宽高数组
	 */
	public static UNIT[] getPaperPaintWidthAndHeight(PaperSettingProvider pageSetting, ReportSettingsProvider reportSettings){
		long width = 0, height = 0;
		
		if(pageSetting == null){
			// Without a paper setting, both sizes are Integer.MAX_VALUE FU and reportSettings is
			// never read, so it may then be null.
			width = Integer.MAX_VALUE;
			height = Integer.MAX_VALUE;
		}else{
			PaperSize pageSize = pageSetting.getPaperSize();
			Margin margin = pageSetting.getMargin();

			UNIT pw = pageSize.getWidth();
			UNIT ph = pageSize.getHeight();

			// Orientation value 1 swaps paper width and height before the margins are removed.
			if (pageSetting.getOrientation() == 1) {// 横向
				pw = pageSize.getHeight();
				ph = pageSize.getWidth();
			}

			// Example: a paper width of 100 with left and right margins of 10 gives 80; the height
			// also loses the header and footer heights.
			width = pw.toFU() - margin.getLeft().toFU() - margin.getRight().toFU();
			height = ph.toFU()
					- margin.getTop().toFU()
					- margin.getBottom().toFU()
					- reportSettings.getHeaderHeight().toFU()
					- reportSettings.getFooterHeight().toFU();
		}
		
		return new UNIT[]{FU.getInstance(width), FU.getInstance(height)};
	}

	/**
	 * 产生一个Reportlet，这个Reportlet可能是TemplateReportlet，也可能是其他的
	 */
	public static Reportlet generateReportlet(String reportName) {

		// Generators are tried in the order the factory returns them. The first non-null Reportlet
		// wins, and null is returned when none handles the name or none are registered.
		ReportletGenerator[] regs = StableFactory.getMarkedObjectsFromCollection(
				"ReportletGenerator", ReportletGenerator.class);

		for (ReportletGenerator reg : regs) {
			Reportlet reportlet = reg.generate(reportName);
			if (reportlet != null) {
				return reportlet;
			}
		}

		return null;
	}
}
