/*
 * Holds the web settings of a data-entry report: the highlight color, sheet tab position, report
 * alignment, a prompt-on-close flag and whether outside widgets are drawn. It also lists the event
 * names that entry-page listeners may bind to. The constructor registers default argument names
 * for two events in the static WebContent.DEFAULT_ARGS map. createJSONListener later uses those
 * names to give JavaScript actions a default parameter before the superclass serializes the
 * listeners. readXML and writeXML map each field to a child tag, and readXML still accepts older
 * attribute forms.
 */
package com.fr.report.web;

import com.fr.form.event.Listener;
import com.fr.general.ComparatorUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.SynchronizedFrozenColumnRow;

import java.awt.Color;

/**
 * 录入报表Web属性配置
 */
public class WebWrite extends WebContent {
    /**
     * supportedEvents lists every one of these except EVENT_UNLOAD_CHECK, and adds two
     * Excel-import event names that have no constant here.
     */
    public static final String EVENT_BEFORE_VERIFY_WRITE = "beforeverifywrite",//提交前校验
            EVENT_AFTER_VERIFY_WRITE = "afterverifywrite",//可编辑报表提交前校验
            EVENT_AFTER_VERIFY = "afterverify",//校验后事件
            EVENT_BEFORE_WRITE = "beforewrite",//提交前事件
            EVENT_AFTER_WRITE = "afterwrite",//提交后事件
            EVENT_WRITE_SUCCESS = "writesuccess",//提交成功事件
            EVENT_WRITE_FAILURE = "writefailure",//提交失败事件
            EVENT_BEFORE_APPEND = "beforeappend",//追加前事件
            EVENT_AFTER_APPEND = "afterappend",//追加后事件
            EVENT_BEFORE_DELETE = "beforedelete",//删除前事件
            EVENT_AFTER_DELETE = "afterdelete",// 删除后事件
            EVENT_UNLOAD_CHECK = "unloadcheck";//卸载前事件

    /**
     * 0x66, 0xE7, 0xFF are 102, 231, 255, so getColor gives "rgb(102,231,255)"; setEmptyColor or
     * readXML can set this to null.
     */
    private Color selectedColor = new Color(0x66, 0xE7, 0xFF);//选中颜色
    /**
     * readXML only ever stores 1 or 3 here, although setSheetPosition accepts any int.
     */
    private int sheetPosition = 3;//位置 1：sheet外，3：sheet内
    /**
     * Written and read as the isShowAtLeft attribute; true means the report is shown at the left.
     */
    private boolean reportPosition = true;
    private boolean unloadCheck = true;//卸载检查，当unloadCheck=true时报表中有录入控件时，在关闭后弹出提示框
    private boolean showWidgets = false;//是否将内嵌页面中位于报表外的控件绘制到本页面

    public WebWrite() {
        // 设置校验后事件和提交后事件的默认参数名
        WebContent.DEFAULT_ARGS.put("afterverify", new String[]{"fr_verifyinfo"});
        // DEFAULT_ARGS is static, so every construction rewrites the same two entries; the keys
        // equal EVENT_AFTER_VERIFY and EVENT_AFTER_WRITE.
        WebContent.DEFAULT_ARGS.put("afterwrite", new String[]{"fr_submitinfo"});
    }

    /**
     * 获取选中颜色
     *
     * @return 选中颜色
     */
    public Color getSelectedColor() {
        return selectedColor;
    }

    /**
     * 清空选中颜色
     */
    public void setEmptyColor() {
        // A null color makes writeXML emit SelectedColor without a color attribute, and readXML
        // turns that back into null; getColor needs a non-null color.
        this.selectedColor = null;
    }

    /**
     * 设置选中颜色
     *
     * @param backColor 选中颜色
     */
    public void setSelectedColor(Color backColor) {
        this.selectedColor = backColor;
    }

    public String getColor() {
        // Builds a CSS-style rgb string from the three components; the alpha channel is left out.
        return "rgb(" + selectedColor.getRed() + "," + selectedColor.getGreen() + "," + selectedColor.getBlue() + ")";
    }

    /**
     * 获取当unloadCheck状态
     *
     * @return 如果unloadCheck=true时报表中有录入控件时，在关闭后弹出提示框
     */
    public boolean isUnloadCheck() {
        return unloadCheck;
    }

    /**
     * 设置当unloadCheck状态
     *
     * @param unloadCheck 如果unloadCheck=true时报表中有录入控件时，在关闭后弹出提示框
     */
    public void setUnloadCheck(boolean unloadCheck) {
        this.unloadCheck = unloadCheck;
    }

    /**
     * 查询是否展现报表外的控件
     *
     * @return 是否展现报表外的控件
     */
    public boolean isShowWidgets() {
        return showWidgets;
    }

    /**
     * 设置是否展现报表外的控件
     *
     * @param showWidgets 是否展现报表外的控件
     */
    public void setShowWidgets(boolean showWidgets) {
        this.showWidgets = showWidgets;
    }

    /**
     * 监听的事件
     *
     * @return 监听的事件
     */
    public String[] supportedEvents() {
        // The entry-page events follow the superclass ones; the cast expects addAll to return a
        // String[].
        return (String[]) (ArrayUtils.addAll(super.supportedEvents(), new String[]{
                EVENT_AFTER_VERIFY,//校验后事件
                EVENT_BEFORE_VERIFY_WRITE,//提交前校验
                EVENT_AFTER_VERIFY_WRITE,//可编辑报表提交前校验
                EVENT_BEFORE_WRITE,//提交前事件
                EVENT_AFTER_WRITE,//提交后事件
                EVENT_WRITE_SUCCESS,//提交成功事件
                EVENT_WRITE_FAILURE,//提交失败事件
                EVENT_BEFORE_APPEND,//追加前事件
                EVENT_AFTER_APPEND,//追加后事件
                EVENT_BEFORE_DELETE,//删除前事件
                EVENT_AFTER_DELETE,//删除后事件,
                "beforeimportexcel",//excel导入前事件
                "afterimportexcel" //excel导入后事件
        }));
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof WebWrite)) {
            return false;
        }
        // Only the selected color is compared, so two instances with the same color are equal even
        // when their positions or flags differ.
        return ComparatorUtils.equals(((WebWrite) obj).selectedColor, this.selectedColor);
    }

    public JSONArray createJSONListener(Repository repo) throws JSONException{
        // For each listener whose event has a default argument array and whose action is a
        // JavaScriptImpl, the first name becomes the default parameter, for example
        // "fr_submitinfo" for afterwrite.
        for(int i = 0; i < this.getListenerSize(); i++){
            Listener listener = this.getListener(i);
            String[] defaultArg = getDefaultArg(listener.getEventName());
            if(defaultArg != null && listener.getAction() instanceof JavaScriptImpl){
                ((JavaScriptImpl)listener.getAction()).setDefaultPara(defaultArg[0]);
            }
        }
        // Runs after the loop so the serialized actions already carry their default parameters.
        return super.createJSONListener(repo);
    }

    /**
     * 读取xml
     *
     * @param reader xml读取器
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // A valid frozen column-row is not stored in this object but registered with
            // SynchronizedFrozenColumnRow; a missing or invalid value is skipped.
            if (tagName.equals("FrozenColumnRow")) {
                String columnRowStr = reader.getAttrAsString("columnrow", null);
                if (columnRowStr != null) {
                    ColumnRow cr = ColumnRow.valueOf(columnRowStr);
                    if (ColumnRow.validate(cr)) {
                        SynchronizedFrozenColumnRow.putSynchronizedFrozenColumnRow(cr);
                    }
                }
            } else if (tagName.equals("SelectedColor")) {
                String strColor = reader.getAttrAsString("color", null);
                if (strColor != null) {
                    // Parsed as a decimal int, the form writeXML produces with getRGB; true keeps
                    // the alpha byte. The default color round-trips as 0xFF66E7FF, which is
                    // -10033153.
                    setSelectedColor(new Color(Integer.parseInt(strColor), true));
                } else {
                    setEmptyColor();
                }
            } else if (tagName.equals("WebWrite")) {
                // Either the newer SheetPosition=1 or the older isSheet="true" selects 1. In the
                // next branch, SheetPosition=2 with no isSheet falls through to 3, because isSheet
                // defaults to "false".
                if (reader.getAttrAsInt("SheetPosition", 3) == 1 || reader.getAttrAsString("isSheet", "false").equalsIgnoreCase("true")) {
                    setSheetPosition(1);
                } else if (reader.getAttrAsInt("SheetPosition", 3) == 3 || reader.getAttrAsString("isSheet", "false").equalsIgnoreCase("false")) {
                    setSheetPosition(3);
                }
            } else if (tagName.equals("RptLocation")) {
                // Only an explicit "false", in any case, changes the field; any other value leaves
                // the current setting.
                if (reader.getAttrAsString("isShowAtLeft", "true").equalsIgnoreCase("false")) {
                    setViewAtLeft(false);
                }
            } else if (tagName.equals("UnloadCheck")) {//用于判断在页面中关闭前是否弹出提示框
                // Only an explicit "false" turns the prompt off; a missing attribute leaves the
                // current value.
                if (reader.getAttrAsString("check", "true").equalsIgnoreCase("false")) {
                    setUnloadCheck(false);
                }
            } else if(tagName.equals("ShowWidgets")){
                boolean show = reader.getAttrAsBoolean("show", false);
                /**
                 * 旧版本保存的xml中show属性是取反的
                 * 所以读取旧版本时需要再取反一次
                 */
                if(reader.getXMLVersion().isAfterWebWriteError()){
                    setShowWidgets(show);
                } else {
                    setShowWidgets(!show);
                }
            }
        }
    }

    /**
     * 设置xml
     *
     * @param writer xml写出者
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("SelectedColor");
        // With a null color the tag is written empty, which readXML reads back as null.
        if (selectedColor != null) {
            writer.attr("color", selectedColor.getRGB());
        }
        writer.end();
        writer.startTAG("WebWrite");
        // Only the numeric SheetPosition is written; isSheet is accepted on read only.
        writer.attr("SheetPosition", sheetPosition);
        writer.end();
        writer.startTAG("RptLocation");
        writer.attr("isShowAtLeft", reportPosition);
        writer.end();
        
        writer.startTAG("UnloadCheck");
        // check is written only when false; readXML treats an absent attribute as no change,
        // leaving the default true on a new instance.
        if (!unloadCheck) {
        	writer.attr("check", false);
        }
        writer.end();

        writer.startTAG("ShowWidgets");
        // show is written only when true; an absent attribute reads as false, matching the field's
        // default.
        if (showWidgets) {
            writer.attr("show", true);
        }
        writer.end();
    }

    public int getSheetPosition() {
        return sheetPosition;
    }

    public void setSheetPosition(int sheetPosition) {
        this.sheetPosition = sheetPosition;
    }

    public boolean isViewAtLeft() {
        return reportPosition;
    }

    public void setViewAtLeft(boolean viewAtLeft) {
        this.reportPosition = viewAtLeft;
    }
}
