/*
 * Defines a button widget whose text, icon name, icon and text visibility flags and hotkeys are
 * configured, stored and sent to the web page. createJSONConfig and createChildConfig turn these
 * fields into client JSON, passing the text through the repository's i18n and resolving the icon
 * to CSS info through the widget manager's icon manager. readXML and writeXML extend Widget's
 * handling with one child element per field, writing the two flags only when they differ from
 * their default of true.
 */
package com.fr.form.ui;

import com.fr.base.Icon;
import com.fr.base.Utils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Button.
 */
public class Button extends Widget {
    protected String text;          // 显示的名称
    protected String iconName;      //指定的图片名字
    /**
     * Default true; writeXML stores a flag only when it is false, and a missing ShowIcon or
     * ShowText element leaves it true on read.
     */
    protected boolean showIcon = true; // 按钮是否显示图标
    protected boolean showText = true; // 按钮是否显示文字
    /**
     * Sent to the client only when non-empty, and written to XML only when not blank.
     */
    protected String hotkeys;       //快捷键绑定

    public Button() {
        super();
    }

    public Button(String text) {
        this.text = text;
    }

    public Button(String text, String iconName) {
        this.text = text;
        this.iconName = iconName;
    }

    public boolean isShowIcon() {
        return showIcon;

    }

    public void setShowIcon(boolean show) {
        this.showIcon = show;
    }

    public boolean isShowText() {
        return showText;
    }

    public void setShowText(boolean show) {
        this.showText = show;
    }

    /**
     * 获取hotkeys
     *
     * @return the hotkeys
     */
    public String getHotkeys() {
        return hotkeys;
    }

    /**
     * 设置hotkeys
     *
     * @param hotkeys the hotkeys to set
     */
    public void setHotkeys(String hotkeys) {
        this.hotkeys = hotkeys;
    }

    /**
     * 返回控件的类型ID
     *
     * @return 返回控件的类型ID
     */
    @Override
    public String getXType() {
        return "button";
    }

    /**
     * 判断是否是编辑器
     *
     * @return 若是编辑器，则返回true
     */
    @Override
    public boolean isEditor() {
        return false;
    }

    @Override
    public String[] supportedEvents() {
        return new String[]{
                "afterinit", "click"
        };
    }

    /**
     * Blank text yields "". If the trimmed text starts with '=', the whole untrimmed text goes to
     * i18n; otherwise it is returned unchanged. For example " =Save" becomes i18n(" =Save"), while
     * "Save" stays "Save".
     */
    public String resolveText(Repository parentRepo) {
        // 以'='开头的文本按国际化处理
        String txt = "";
        if (StringUtils.isNotBlank(text)) {
            if (StringUtils.trim(text).charAt(0) == '=') {
                txt = parentRepo.i18n(text);
            } else {
                txt = getText();
            }
        }
        return txt;
    }

    /**
     * 返回按钮上的文字
     */
    public String getText() {
        return this.text;
    }

    /**
     * 返回指定的图片名字
     */
    public String getIconName() {
        return this.iconName;
    }

    /**
     * 设置按钮上显示的文字
     *
     * @param text 文本值
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * 设置指定的图片的名字
     *
     * @param iconName icon图片名称
     */
    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    @Override
    protected JSONObject createChildConfig(Repository parentRepo) throws JSONException {
        JSONObject config = new JSONObject();
        // Unlike createJSONConfig, these keys are set whatever the flags say; the two flags are
        // sent alongside them.
        config.put("src", parentRepo.i18n(this.text));
        config.put("iconSrc", WidgetManager.getProviderInstance().getIconManager().getCssInfo(this.getIconName(), parentRepo.getServletURL()));
        config.put("showIconSrc", this.isShowIcon());
        config.put("showTextSrc", this.isShowText());
        return config;
    }

    @Override
    public JSONObject createJSONConfig(Repository parentRepo, Calculator calculator, NodeVisitor parameterFilter) throws JSONException {
        // Starts from Widget's config and adds the button keys; each optional key is left out
        // rather than set to null.
        JSONObject json = super.createJSONConfig(parentRepo, calculator, parameterFilter);
        json.put("render", true);
        // Text is sent only when it is set and shown; it goes through i18n and then text2Config
        // with the repository's calculator.
        if (this.text != null && this.isShowText()) {
            json.put("text", WidgetValue.text2Config(parentRepo.i18n(this.text), parentRepo.getCalculator()));
        }
        if (StringUtils.isNotEmpty(this.hotkeys)) {
            json.put("hotkeys", this.hotkeys);
        }
        if (iconName != null && isShowIcon()) {
            json.put("icon", WidgetManager.getProviderInstance().getIconManager().getCssInfo(this.iconName, parentRepo.getServletURL()));
        }
        return json;
    }

    /**
     * 返回即时值的Json配置格式
     *
     * @param widgetValue 参数值
     * @return json配置,可能不是JSONObject对象
     */
    @Override
    public Object value2Config(Object widgetValue, CalculatorProvider cp) {
        // Hidden text or a null value gives null; otherwise the value becomes a string and then a
        // text config.
        return (this.isShowText() && widgetValue != null) ? WidgetValue.text2Config(Utils.objectToString(widgetValue), cp) : null;
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Widget's reader runs first for every node; the branches below only take Button's own
        // tags.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("Text")) {
                String text = "";
                if ((text = reader.getElementValue()) != null) {
                    this.setText(text);
                } else {
                    // A Text element without a value gives empty text rather than null, so
                    // writeXML will write an empty Text element next time.
                    this.setText("");
                }
            } else if (tagName.equals("Hotkeys")) {
                String text = "";
                if ((text = reader.getElementValue()) != null) {
                    this.setHotkeys(text);
                }
            } else if (tagName.equals("ShowIcon")) {
                String text = "";
                if ((text = reader.getElementValue()) != null) {
                    // Boolean.valueOf gives true only for "true" in any letter case; any other
                    // value turns the flag off.
                    this.setShowIcon(Boolean.valueOf(text).booleanValue());
                }
            } else if (tagName.equals("ShowText")) {
                String text = "";
                if ((text = reader.getElementValue()) != null) {
                    this.setShowText(Boolean.valueOf(text).booleanValue());
                }
            } else if (tagName.equals("IconName")) {
                String text = "";
                if ((text = reader.getElementValue()) != null) {
                    this.setIconName(text);
                }
            } else if (Icon.XML_TAG.equals(tagName)) {
                String iconName = "";
                // The icon name may also come from the name attribute of an icon element; if both
                // forms appear, the later one read wins.
                if ((iconName = reader.getAttrAsString("name", null)) != null) {
                    this.setIconName(iconName);
                }
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Null text writes no element, so reading it back leaves the text null.
        if (this.text != null) {
            writer.startTAG("Text").textNode(this.text).end();
        }
        if (StringUtils.isNotBlank(this.hotkeys)) {
            writer.startTAG("Hotkeys").textNode(this.hotkeys).end();
        }
        if (!this.showIcon) {
            writer.startTAG("ShowIcon").textNode(String.valueOf(this.showIcon)).end();

        }
        if (!this.showText) {
            writer.startTAG("ShowText").textNode(String.valueOf(this.showText)).end();
        }
        if (this.iconName != null) {
            writer.startTAG("IconName").textNode(String.valueOf(this.iconName)).end();
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Instances of any Button subclass can compare equal; Widget's equals must also hold,
        // along with matching text, icon name, both flags and hotkeys.
        if (obj == null || !(obj instanceof Button)) {
            return false;
        }

        Button box = (Button) obj;
        return super.equals(obj) &&
                ComparatorUtils.equals(this.getText(), box.getText()) &&
                ComparatorUtils.equals(this.getIconName(), box.getIconName()) &&
                this.isShowIcon() == box.isShowIcon() &&
                this.isShowText() == box.isShowText() &&
                ComparatorUtils.equals(hotkeys, box.getHotkeys());
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Returns Widget's copy cast to Button; no Button field is copied further here.
        Button cloned = (Button) super.clone();
        return cloned;
    }

}
