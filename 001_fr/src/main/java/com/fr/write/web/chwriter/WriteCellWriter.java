/*
 * Writes HTML table cells for write reports. It extends EditableCellWriter and adds write-specific
 * attributes to the current result tag resTag: position ids, widget or editor JSON config,
 * dependency, watermark and attachment flags, and present dependencies. The field
 * showEditorAsWidget starts false and is copied from the report case by setShowWidgetAttr, so that
 * call must come before rendering for widget mode to apply. In widget mode, editor widgets get
 * border-reduced sizes and an isEditable config flag, skipValueWrapper returns true for any
 * widget, and displayNormalText usually writes only a displayValue attribute instead of cell text.
 * Cells marked deleted get the class "del" and are treated as invisible.
 */
package com.fr.write.web.chwriter;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Style;
import com.fr.base.present.Present;
import com.fr.form.ui.NameWidget;
import com.fr.form.ui.Widget;
import com.fr.form.ui.WidgetManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.worksheet.CalculatableReport;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Html;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.reportcase.WebReportCase;
import com.fr.web.output.html.chwriter.EditableCellWriter;
import com.fr.web.output.html.chwriter.HtmlWriteCellBox;

/**
 * Html 输出类. Html单元格输出类。
 *
 */
public class WriteCellWriter extends EditableCellWriter {

    /**
     * Only setShowWidgetAttr changes this, copying reportCase.isShowWidgets().
     */
    private boolean showEditorAsWidget = false;

    /**
     * Constructor
     * @param repository Servlet请求 repository
     * @param reportIndex 报表块索引
     * @param sheet 输出的单元格所在的报表块
     */
    public WriteCellWriter(Repository repository, int reportIndex, CalculatableReport sheet) {
        super(repository, reportIndex, sheet);
    }
    
    public WriteCellWriter(Repository repository, int reportIndex, ReportSettingsProvider reportSettings, CalculatableReport sheet) {
        super(repository, reportIndex, reportSettings, sheet);
    }

    /**
     * 生成position属性.
     * @param columnRows 右下角列、行号
     * @param reportIndex 报表块索引号
     * @return position属性值.
     */
    private static String generateTdPositionAttr(ColumnRow[] columnRows, int reportIndex) {
        // Joins each ColumnRow's string form with the report index and separates entries with '-';
        // for entries c1 and c2 with index 0 the result is c1 + "-0-" + c2 + "-0", and an empty
        // array gives an empty string.
        StringBuffer posAttr = new StringBuffer();
        for (int i = 0; i < columnRows.length; i++) {
            if (i > 0) {
                posAttr.append('-');
            }
            posAttr.append(columnRows[i] + "-" + reportIndex);
        }
        return posAttr.toString(); 
    }

    /**
     * 判断一个单元格是否是可见的.
     * @param box 单元格
     * @return 是则返回true, 否则返回false
     */
    protected boolean isVisible(HtmlWriteCellBox box) {
        // The cast assumes the box holds a WriteCellElement. A deleted cell gets the "del" class
        // and is reported invisible without consulting the base check.
        if (((WriteCellElement)box.getCell()).isDel()) {
            this.resTag.cls("del");
            return false;
        }
        return super.isVisible(box);
    }

    protected boolean shouldDrawBackground(HtmlWriteCellBox box) {
        // Because this goes through isVisible, a deleted cell's tag also receives the "del" class
        // here as a side effect.
        boolean visible = isVisible(box);
        return visible;
    }

    /**
     * 获取单元格的显示值. 如果预览内容则显示预览值，否则显示计算值.
     * @param cell 单元格
     * @param cv 单元格的计算值
     * @return 显示值
     */
    protected Object getDisplayValue(CellElement cell, Object cv) {
        // The preview value is used only when preview content is enabled and the cell has a
        // Present; otherwise the base display value is returned.
        if (this.cellGUIAttr.isPreviewContent()
                && ((WriteCellElement) cell).getPresent() != null) {
            Object previewValue = ((WriteCellElement) cell).getShowValue();
            return previewValue;
        } else {
            return super.getDisplayValue(cell, cv);
        }
    }

    /**
     * 返回单元格对应的widget, 由子类实现.
     * @param cell WriteCellElement
     * @return widget
     */
    protected Widget getWidgetOfCell(CellElement cell) {
        // skipValueWrapper and displayNormalText treat a null result as a cell without a widget.
        return ((WriteCellElement)cell).getWidget();
    }

    /**
     * 处理widget属性.
     * @param reportCase 报表
     * @param cell 单元格
     * @param widget WriteCellElement单元格对应的widget
     * @param cv 计算值
     * @param columnRow 列行号
     * @param calculator 计算器
     */
    protected void processWidget(WebReportCase reportCase, CellElement cell, Widget widget,
            Object cv, ColumnRow columnRow, Calculator calculator) {
        if (showEditorAsWidget && widget.isEditor()) {
            // In widget mode an editor is shrunk by half its summed borders, rounded up by the +1
            // before integer division: cellWidth 100 with left border 1 and right border 2 gives
            // (1+2+1)/2 = 2, so widgetWidth is "98".
            this.resTag.attr("widgetWidth", cellWidth - (BaseUtils.getBorderWidth(cell.getStyle().getBorderLeft()) + BaseUtils.getBorderWidth(cell.getStyle().getBorderRight()) + 1) / 2 + "");
            this.resTag.attr("widgetHeight", cellHeight - (BaseUtils.getBorderWidth(cell.getStyle().getBorderTop()) + BaseUtils.getBorderWidth(cell.getStyle().getBorderBottom()) + 1) / 2 + "");
        } else {
            // Otherwise the widget takes the full cell width and the cell height minus one.
            this.resTag.attr("widgetWidth", cellWidth + "");
            this.resTag.attr("widgetHeight", (cellHeight - 1) + "");
        }
        // Left and right padding are cleared so the widget fills the cell horizontally.
        this .resTag.css("padding-left", "0").css("padding-right", "0");
        try {
            // If building the config throws JSONException, the error is logged and the tag keeps
            // only the size and padding settings, without widget or editor attributes.
            JSONObject config = widget2ConfigWithJSONStyle(widget, cv, columnRow, cell, 
            		this.reportIndex, null, calculator);
            //编辑单元格可编辑,编辑单元格采用输入框的样式,不能带边框和高度
            if(showEditorAsWidget && widget.isEditor()){
                config.put("isEditable", true);
            }
            String configStr = config.toString();
            // 现在只支持NameWidget，其他的不支持
            if(widget instanceof NameWidget) {
                // The configured widget replaces a NameWidget after configStr is built, so it
                // affects only the isEditor checks in addEditAttr2Tag, not the JSON already
                // produced.
                widget = WidgetManager.getProviderInstance().getWidgetConfig(((NameWidget) widget).getName()).toWidget();
            }
            addEditAttr2Tag(reportCase, widget, configStr);
            addHasAttr(config);
        } catch (JSONException e) {
        	FRContext.getLogger().error(e.getMessage(), e);
        }
    }
    
    protected void addEditAttr2Tag(WebReportCase reportCase, Widget widget, String configStr) {
        // Without a report case or widget, no widget or editor attribute is written.
        if(reportCase == null || widget == null){
            return;
        }

        // When widgets are shown, the config always goes into "widget" and editors also get the
        // first-selected flag; otherwise editors use "editor" and all other widgets use "widget".
        if (reportCase.isShowWidgets()) {//如果显示的是widget
            this.resTag.attr("widget", configStr);
            if (widget.isEditor()) {
                reportCase.setFirstSelectedFlag(this.resTag);
            }
        } else if(widget.isEditor()) {
            this.resTag.attr("editor", configStr);
            reportCase.setFirstSelectedFlag(this.resTag);
        } else {
            this.resTag.attr("widget", configStr);
        }
    }
    

    /**
     * 有依赖、水印、附件属性标记
     * @param config config
     */
    private void addHasAttr(JSONObject config) {
        // 标记是否有依赖
        if (config.has("dependenceMap") || config.has("dependence")) {
            // Set when the config has either dependence key; the attribute name is "hasDependece"
            // exactly as written.
            resTag.attr("hasDependece", "true");
        }
        // 标记是否有水印
        if (config.has("watermark")) {
            resTag.attr("hasWatermark", "true");
        }
        // 标记是否有附件
        if (config.has("attachment")) {
            resTag.attr("hasAttachment", "true");
        }
    }
    /**
     * 处理(cell)属性.不与父类重名,而且需要cell属性的统统写这里,不要写到processCellExpand方法里.
     * @param cellBox 单元格
     * @param calculator 计算器
     */
    protected void processOtherAttributes(HtmlWriteCellBox cellBox, Calculator calculator) {
        // Base attributes are written first, then the position and present attributes.
        super.processOtherAttributes(cellBox, calculator);
        WriteCellElement cell = (WriteCellElement)cellBox.getCell();
        ColumnRow[] columnRows = cellBox.getHtmlID();
        // Boxes without HTML ids get no position attribute.
        if (columnRows != null) {
            this.resTag.attr("position", generateTdPositionAttr(columnRows, this.reportIndex));
        }
        Present present = cell.getPresent();
        if (present != null) {
            // Any cell with a Present is marked "presentable", but presentDep is added only when
            // its dependence list is non-empty, serialized as a JSON array.
            this.resTag.cls("presentable");
            String[] dependence = present.dependence(calculator);
            if (!ArrayUtils.isEmpty(dependence)) {
                try {
                    JSONArray depArray = new JSONArray(dependence);
                    this.resTag.attr("presentDep", depArray.toString());
                } catch (JSONException e) {
                	FRContext.getLogger().error(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * 判断输入框是否需要用到valueWrapper
     * @param cell cell
     * @return 是否跳过valueWrapper
     */
    public boolean skipValueWrapper(CellElement cell) {
        // In widget mode any widget skips the wrapper; otherwise only non-editor widgets do, and a
        // cell without a widget never skips it.
        if (showEditorAsWidget) {
            return getWidgetOfCell(cell) != null;
        }
        return getWidgetOfCell(cell) != null 
                && !getWidgetOfCell(cell).isEditor();
    }

    public void setShowWidgetAttr(WebReportCase reportCase) {
        if(reportCase != null){
            // A null report case leaves the previous setting unchanged.
            this.showEditorAsWidget = reportCase.isShowWidgets();
        }
    }
    public int getHeightOfValueWrapper(CellElement cell) {
        // Uses the same half-border formula as widgetHeight in processWidget, so the wrapper and
        // the widget get the same height.
        return this.cellHeight - (BaseUtils.getBorderWidth(cell.getStyle().getBorderTop()) + BaseUtils.getBorderWidth(cell.getStyle().getBorderBottom()) + 1) / 2;
    }

    protected void displayNormalText(CellElement cell, Object cv, Tag td,
            int row) {
        // The HTML value is computed before the widget-mode check so that both branches can use
        // it.
        Html value = super.getHtmlValue(cell, cv, td, row);
        // For an editor in widget mode, the formatted text goes into displayValue unless the cell
        // shows HTML or has no value, and the cell text is left out unless the cell has a name
        // hyperlink group.
        if (showEditorAsWidget && getWidgetOfCell(cell) != null && getWidgetOfCell(cell).isEditor()) {
            if (!this.cellGUIAttr.isShowAsHTML() && value != null) {
                this.resTag.attr("displayValue", Style.valueToText(cv, cell.getStyle().getFormat()));
            }
            if(cell != null && cell.getNameHyperlinkGroup() == null){
                return;
            }
        }
        // In all other cases the value is appended to td when both exist.
        if (value != null && td != null) {
            td.sub(value);
        }
    }

}
