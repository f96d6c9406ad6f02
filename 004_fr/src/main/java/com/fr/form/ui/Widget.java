/*
 * Abstract base for page components: it holds a name, enabled and visible flags, and a lazily
 * created WidgetPrivilegeControl that keeps per-role allow and deny lists. The authority checks
 * and change methods use the widget's own default flags to decide which of those lists a role is
 * read from or written to. createJSONConfig turns the widget into the front-end JSON config. It
 * merges role-based visibility and usability taken from the calculator's roles, plus value
 * settings for DataControl widgets. readXML and writeXML persist the name, the flags and the
 * privilege control, so the attributes and defaults in each must stay paired. Subclasses supply
 * getXType and isEditor.
 */
package com.fr.form.ui;

import com.fr.base.Style;
import com.fr.form.event.Observer;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.ExtraClassManager;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.finegrain.WidgetPrivilegeControl;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.fun.WidgetSwitcher;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.Serializable;

/**
 * 页面组件
 */
public abstract class Widget extends Observer implements XMLable, Serializable{

	/**
	 * Public and not final, so any code can change this shared default at runtime.
	 */
	public static int DEFAULT_FONT_SIZE = 12;
    public final static String EVENT_CLICK = "click";
    public final static String AFTERINIT = "afterinit";
    public final static String BEFOREEDIT = "beforeedit";
    public final static String AFTEREDIT = "afteredit";
    public final static String CHANGE = "change";
    public final static String STOPEDIT = "stopedit";
    public final static String EVENT_STATECHANGE = "statechange";

    /**
     * May be null. getWidgetName hides that, but createJSONConfig and writeXML read the field
     * directly and check for null or empty themselves.
     */
    protected String widgetName;

    //权限
    private WidgetPrivilegeControl widgetPrivilegeControl;

    /**
     * Stored negated, so the default false means visible and enabled. The public setters and
     * getters invert these values.
     */
    protected boolean invisible;
    protected boolean disabled;

    /**
     * Not written by writeXML or read by readXML, so it only lives in memory and in clones.
     */
    private boolean isChartRelated = false;

    public static final String XML_TAG="Widget";

    /**
     * 重写equals
     *
     * @param obj 对象
     * @return 相等返回true
     */
    public boolean equals(Object obj) {
        // Equality is Observer equality plus a null-aware name match and both flags. The privilege
        // control and the chart flag are not compared, so two widgets with different role lists
        // can be equal.
        return (obj instanceof Widget)
                && super.equals(obj)
                && ComparatorUtils.equals(((Widget) obj).widgetName, widgetName)
                && (((Widget) obj).disabled == disabled)
                && (((Widget) obj).invisible == invisible);
    }

    public int hashCode() {
        // Mixes the same fields as equals with multiplier 89, keeping equal widgets' hashes equal.
        // Example: super hash h, disabled, visible, null name gives 89h+1, then 7921h+89, then
        // 704969h+7921, wrapping on int overflow.
        int hash = 89 * super.hashCode() + (this.disabled ? 1 : 0);
        hash = 89 * hash + (this.invisible ? 1 : 0);
        hash = 89 * hash + (widgetName != null ? this.widgetName.hashCode() : 0);
        return hash;
    }

    public String getWidgetName() {
        return widgetName == null ? StringUtils.EMPTY : widgetName;
    }

    /**
     * 设置控件名字
     *
     * @param wn 控件名字
     */
    public void setWidgetName(String wn) {
        this.widgetName = wn;
    }

    /**
     * 是否是可用的
     *
     */
    public boolean isEnabled() {
        return !disabled;
    }

    /**
     * 设置成可用的或不可用
     *
     * @param enabled 是否可用
     */
    public void setEnabled(boolean enabled) {
        disabled = !enabled;
    }

    /**
     * 是否是可见的
     *
     */
    public boolean isVisible() {
        return !invisible;
    }

    /**
     * Defaults to false; subclasses may override this.
     */
    public boolean hasDataOnInit() {
        return false;
    }

    /**
     * 设置成可见或不可见
     *
     * @param visible 是否可见
     */
    public void setVisible(boolean visible) {
        invisible = !visible;
    }

    /**
     * 角色是否可见,此角色是否可用
     *
     * @param role
     */
    public boolean  isDirtyWidget(String role) {
        // A visible, enabled widget is "dirty" for a role only if the role is on a deny list
        // (invisible or unusable). A hidden or disabled widget is dirty if the role is on an allow
        // list. A null role gives false in the first case and true in the second.
        if (isVisible() && isEnabled()) {
            return isDoneVisibleAuthority(role) || isDoneUsableAuthority(role);
        }

        // 默认隐藏或不可用时权限始终是特殊的
        return isVisibleAuthority(role) || isUsableAuthority(role);
    }

    /**
     * 角色是否可见
     *
     * @param role
     * @return
     */
    public boolean isVisibleAuthority(String role) {
        // A null role counts as granted.
        if (role == null) {
            return true;
        }
        return getWidgetPrivilegeControl().checkVisiable(role);
    }
    /**
     * 角色是否可用
     *
     * @param role
     * @return
     */
    public boolean isUsableAuthority(String role) {
        if (role == null) {
            return true;
        }
        return getWidgetPrivilegeControl().checkUsable(role);
    }

    /**
     * 反控角色是否可见
     *
     * @param role
     * @return
     */
    public boolean isDoneVisibleAuthority(String role) {
        // A null role is never on the deny list.
        if (role == null) {
            return false;
        }
        return getWidgetPrivilegeControl().checkInvisible(role);
    }

    /**
     * 特殊情况 角色是否可用
     *
     * @param role
     * @return
     */
    public boolean isDoneUsableAuthority(String role) {
        if (role == null) {
            return false;
        }
        return getWidgetPrivilegeControl().checkUnusable(role);
    }

    /**
     * 根据当前组件的状态修改角色权限至黑名单或白名单
     *
     * @param role
     * @param visibility
     */
    public void changeVisibleAuthorityState(String role, boolean visibility) {
        // A null role leaves the lists unchanged.
        if (role == null) {
            return;
        }
        WidgetPrivilegeControl widgetPrivilegeControl = getWidgetPrivilegeControl();
        // The widget's default state picks the list. A visible widget records exceptions on the
        // invisible-role deny list; a hidden widget records them on the visible-role allow list.
        if (isVisible()) {
            changeVisibiltyWhenWidgetVisible(role,visibility,widgetPrivilegeControl);
        } else {
            changeVisibiltyWhenWidgetInvisible(role,visibility,widgetPrivilegeControl);
        }
    }

    private void changeVisibiltyWhenWidgetInvisible(String role,
        boolean visibility, WidgetPrivilegeControl widgetPrivilegeControl) {
        // Default hidden: granting visibility adds the role to the allow list, and revoking it
        // removes the role.
        if (visibility) {
            widgetPrivilegeControl.addVisiableRole(role);
        } else {
            widgetPrivilegeControl.removeVisiableRole(role);
        }
    }

    private void changeVisibiltyWhenWidgetVisible(String role,
        boolean visibility, WidgetPrivilegeControl widgetPrivilegeControl) {
        // Default visible: hiding a role also makes it unusable. Showing it again removes only the
        // invisible entry and leaves the unusable entry in place.
        if (visibility) {
            widgetPrivilegeControl.removeInvisibleRole(role);
        } else {
            widgetPrivilegeControl.addInvisibleRole(role);
            widgetPrivilegeControl.addUnusableRole(role);
        }
    }

    /**
     * 单纯修改可见性(注：不做操作日志)
     * @param role
     * @param visibility
     */
    public void changeOnlyVisibleAuthorityState(String role, boolean visibility) {
        // Unlike changeVisibleAuthorityState, this ignores the widget's default state and never
        // touches the unusable list.
        if(role==null) {
            return;
        }
        if(visibility){
            getWidgetPrivilegeControl().removeInvisibleRole(role);
        } else {
            getWidgetPrivilegeControl().addInvisibleRole(role);
        }
    }

    /**
     * 根据当前组件的状态修改角色权限至黑名单或白名单
     *
     * @param role
     * @param usability
     */
    public void changeUsableAuthorityState(String role, boolean usability) {
        if (role == null) {
            return;
        }
        WidgetPrivilegeControl widgetPrivilegeControl = getWidgetPrivilegeControl();
        // The same split as visibility: an enabled widget records the unusable deny list, and a
        // disabled one records the usable allow list.
        if (isEnabled()) {
            changeUsabiltyWhenWidgetEnabled(role, usability, widgetPrivilegeControl);
        } else {
            changeUsabiltyWhenWidgetDisabled(role, usability,
                widgetPrivilegeControl);
        }
    }

    private void changeUsabiltyWhenWidgetDisabled(String role, boolean usability,
        WidgetPrivilegeControl widgetPrivilegeControl) {
        if (usability) {
            widgetPrivilegeControl.addUsableRole(role);
        } else {
            widgetPrivilegeControl.removeUsableRole(role);
        }
    }

    private void changeUsabiltyWhenWidgetEnabled(String role, boolean usability,
        WidgetPrivilegeControl widgetPrivilegeControl) {
        if (usability) {
            widgetPrivilegeControl.removeUnusableRole(role);
        } else {
            widgetPrivilegeControl.addUnusableRole(role);
        }
    }

    /**
     * 清除所有权限
     *
     * @param role
     */
    public void cleanAuthority(String role) {
        if (role == null) {
            return;
        }
        WidgetPrivilegeControl widgetPrivilegeControl = getWidgetPrivilegeControl();
        // Removes the role from all four lists, each removal guarded by its own check.
        if (widgetPrivilegeControl.checkInvisible(role)) {
            widgetPrivilegeControl.removeInvisibleRole(role);
        }

        if (widgetPrivilegeControl.checkUnusable(role)) {
            widgetPrivilegeControl.removeUnusableRole(role);
        }

        if (widgetPrivilegeControl.checkVisiable(role)) {
            widgetPrivilegeControl.removeVisiableRole(role);
        }

        if (widgetPrivilegeControl.checkUsable(role)) {
            widgetPrivilegeControl.removeUsableRole(role);
        }
    }

    /**
     * 设置是否和图表相关
     *
     * @param isChartRelated true for related
     */
    public void setChartRelated(boolean isChartRelated) {
        this.isChartRelated = isChartRelated;
    }

    /**
     * 是否和图表相关
     *
     * @return true for related
     */
    public  boolean isChartRelated() {
        return isChartRelated;
    }


    /*这个方法供特殊组件重写。
     *
     */
    public  boolean acceptType(Class<?>... type) {
    	 // True if this widget's class matches any of the given classes. With no arguments the
    	 // loop does nothing and the result is false.
    	 for (Class<?> cls : type) {
             if (StableUtils.classInstanceOf(this.getClass(), cls)) {
                 return true;
             }
         }
         return false;
    }

    /**
     * 是否支持移动端
     *
     * @return bool
     */
    public boolean supportMobile() {
        return true;
    }

    public void updateChildBounds(Rectangle bounds){

    }

    /**
     * Created on first use, so callers never get null, even after setWidgetPrivilegeControl(null).
     */
    public WidgetPrivilegeControl getWidgetPrivilegeControl() {
        if (widgetPrivilegeControl == null) {
            widgetPrivilegeControl = new WidgetPrivilegeControl();

        }

        return widgetPrivilegeControl;
    }

    public void setWidgetPrivilegeControl(WidgetPrivilegeControl widgetPrivilegeControl) {
        this.widgetPrivilegeControl = widgetPrivilegeControl;
    }

    public Object clone() throws CloneNotSupportedException{
        // super.clone copies fields shallowly, so the clone is given its own cloned privilege
        // control instead of sharing the original's reference.
        Widget clonedWidget = (Widget)super.clone();
        clonedWidget.setWidgetPrivilegeControl((WidgetPrivilegeControl)getWidgetPrivilegeControl().clone());
        return clonedWidget;
    }


    /**
     * Builds the JSON config in this order: type, upper-cased name, flags, then DataControl value
     * settings, the update URL on non-mobile devices, and listeners.
     */
    public JSONObject createJSONConfig(Repository repo, Calculator cal, NodeVisitor nodeVisitor) throws JSONException {
        JSONObject jo = new JSONObject();
        String xType = getXType();
        // A plugin-registered switcher comes first, then the marked factory object. If neither
        // exists, the raw xType is sent unchanged.
        WidgetSwitcher widgetSwitcher = ExtraClassManager.getInstance().getWidgetSwitcher();
        if(widgetSwitcher == null) {
            widgetSwitcher = StableFactory.getMarkedObject("WidgetSwitcher", WidgetSwitcher.class);
        }
        if(widgetSwitcher != null) {
            xType = widgetSwitcher.toNewMarkType(xType);
        }
        jo.put("type", xType);

        if (widgetName != null) {
            // 组件名称全大写
            jo.put("widgetName", widgetName.toUpperCase());
        }

        // Must run before any value configuration, because it writes the role-adjusted disabled
        // and invisible keys.
        createVisablityJson(jo, cal);
        // Data controls are flagged for submission, and their value adds its own keys to the same
        // object.
        if (this instanceof DataControl) {
            jo.put("needSubmit", true);
            WidgetValue widgetValue = ((DataControl) this).getWidgetValue();
            if (widgetValue != null) {
                widgetValue.createJSONConfig(jo, cal);
            }
        }

        // 非移动端需要知道当前组件的更新地址
        if (!repo.getDevice().isMobile()) {
            jo.put("widgetUrl", repo.checkoutObject(widgetName, "widget"));
        }

        // The listeners key is omitted when no listeners exist.
        JSONArray JSONListener = createJSONListener(repo);
        if (JSONListener.length() > 0) {
            jo.put("listeners", JSONListener);
        }
        return jo;
    }

    private void createVisablityJson(JSONObject jo, Calculator cal) throws JSONException {
        // With no roles from the calculator, the stored flags are sent as-is. Otherwise the
        // privilege control derives both flags from the widget's defaults and those roles.
        String[] usernames = PrivilegeManager.getRoleFromCalculator(cal);
        boolean invisible = this.invisible;
        boolean disable = this.disabled;
        if(ArrayUtils.isNotEmpty(usernames)) {
            WidgetPrivilegeControl control = getWidgetPrivilegeControl();
            invisible = control.isInvisible(isVisible(), usernames);
            disable = control.isDisable(isEnabled(), usernames);
        }
        jo.put("disabled", disable);// 用户权限带有的不可用/可用属性给前端
        jo.put("invisible", invisible);// 用户权限带有的不可见/可见属性给前端
    }

    /**
     * 输出界面IMAGE。
     * @param  cal           计算器。
     * @param   bound       大小
     * @param   g           画笔
     */
    public void toImage(Calculator cal, Rectangle bound,Graphics g) {
    }

    /**
     * 输出界面IMAGE。
     */
    public BufferedImage toImage(Object value, int width, int height, Style appearance) {
        return null;
    }

    /**
     * 原始值 转化成对应的配置属性 默认返回原始值
     * @param widgetValue 原始值
     * @param cp calculator
     * @return 配置属性
     */
    public Object value2Config(Object widgetValue, CalculatorProvider cp){
        return widgetValue;
    }


    /**
     * 获得js语句:启用
     *
     * @return 启用语句 执行的语句
     */
    public static String getEnableAction() {
        return "this.setEnable(true);";
    }


    /**
     * 获得js语句:禁用组名
     *
     * @return 禁用语句 执行的语句
     */
    public static String getDisableAction() {
        return "this.setEnable(false);";
    }

    /**
     * 获得js语句:可见
     *
     * @return 可见语句 执行的语句
     */
    public static String getVisibleAction() {
        return "this.setVisible(true)";
    }

    /**
     * 获得js语句:不可见
     *
     * @return 不可见语句 执行的语句
     */
    public static String getInvisibleAction() {
        return "this.setVisible(false)";
    }

    public abstract String getXType();

    /**
     * The base widget reports no content size; subclasses override these.
     */
    public int getContentWidth(){
        return 0;
    }

    public int getContentHeight(){
        return 0;
    }

    /**
     * 重置大小
     * @param widthRatio   宽度策略
     * @param heightRatio  高度策略
     */
    public void resize(double widthRatio, double heightRatio){
    }

    public abstract boolean isEditor();

    @Override
    public String toString() {
        // Keeps the text after the last dot, so a nested class keeps its outer prefix. For
        // example, "com.fr.form.ui.Outer$Inner" becomes "Outer$Inner".
        String cn = getClass().getName(); //(注意有内部类的情况)
        int p = cn.lastIndexOf(".");
        return cn.substring(p + 1);
    }


    /**
     * 从输入流中读取本Widget的内容.
     * @param reader    XMLableReader，输入流，提供XMLStream的读取操作
     */
    public void readXML(XMLableReader reader) {
        // Called once per XML node. The superclass handles its own tags first, then the branches
        // below handle this widget's child tags.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tag_name = reader.getTagName();
            if (tag_name.equals("Disable")) {// 与可用取反
                this.disabled = Boolean.valueOf(reader.getElementValue());
            } else if (tag_name.equals("WidgetName")) {
                this.setWidgetName(reader.getAttrAsString("name", null));
            } else if (tag_name.equals("WidgetAttr")) {// 替换Disable和Invisible
                // Missing attributes default to false, which matches writeXML writing them only
                // when they are true.
                this.disabled = reader.getAttrAsBoolean("disabled", false);
                this.invisible = reader.getAttrAsBoolean("invisible", false);
            } else if (tag_name.equals("PrivilegeControl")) {
                // Replaces the whole control with a freshly read one instead of merging into the
                // existing lists.
                WidgetPrivilegeControl widgetPrivilegeControl = new WidgetPrivilegeControl();
                reader.readXMLObject(widgetPrivilegeControl);
                setWidgetPrivilegeControl(widgetPrivilegeControl);
            } else if (tag_name.equals("PrivilegeInvisible")) {
                //黑名单前缀PrivilegeInvisible
                String privilegeInvisibleSet = reader.getAttrAsString("privilegeInvisibleSet", StringUtils.EMPTY);
                // Splits a comma-separated role list and appends each entry to the current
                // control's invisible list, creating the control if needed.
                String[] listStr = privilegeInvisibleSet.split(",");
                for (String str : listStr) {
                    this.getWidgetPrivilegeControl().addInvisibleRole(str);
                }
            } else if (tag_name.equals("PrivilegeUnusable")) {
                String privilegeUnusableSet = reader.getAttrAsString("privilegeUnusableSet", StringUtils.EMPTY);
                String[] listStr = privilegeUnusableSet.split(",");
                for (String str : listStr) {
                    this.getWidgetPrivilegeControl().addUnusableRole(str);
                }
            }
        }
    }

    /**
     * 将本Widget输出到输出流writer.
     * @param writer XMLPrintWriter，输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        // The name tag is written only for a non-empty name. WidgetAttr is always written, with
        // each flag included only when true.
        super.writeXML(writer);
        if (StringUtils.isNotEmpty(widgetName)) {
            writer.startTAG("WidgetName").attr("name", widgetName)
                    .end();
        }

        writer.startTAG("WidgetAttr");
        if (this.disabled == true) {
            writer.attr("disabled", this.disabled);
        }
        if (this.invisible == true) {
            writer.attr("invisible", this.invisible);
        }
        writer.end();

        // The getter creates a control when none exists, so a control element is always written,
        // even with no role settings.
        WidgetPrivilegeControl widgetPrivilegeControl = getWidgetPrivilegeControl();
        if (widgetPrivilegeControl != null) {
            // Written after WidgetAttr closes, as the widget's own child that readXML reads.
            widgetPrivilegeControl.writeXML(writer);
        }
    }


}
