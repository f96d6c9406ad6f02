package com.fr.form.ui;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A widget that stands for the one the widget manager defines under its name: it is shown and
 * edits as that widget.
 */
public class NameWidget extends Widget {

    private String name;

    public NameWidget() {
    }


    /**
     * @return the name of the widget config it stands for
     */
    public String getName() {
        return name;
    }

    @Override
    public String getXType() {
        return "namewidget";
    }

    @Override
    public boolean isEditor() {
        // The definition is looked up on each call, so a changed definition shows at once; an
        // undefined name makes this no editor.
        Widget widget = toWidget();
        return widget != null && widget.isEditor();
    }

    /**
     * @return the config of the named widget, given this widget's name; this widget's own when
     * the name defines none
     */
    @Override
    public JSONObject createJSONConfig(Repository repo, Calculator cal, NodeVisitor nodeVisitor) throws JSONException {
        Widget widget = toWidget();
        if (widget == null) {
            return super.createJSONConfig(repo, cal, nodeVisitor);
        }
        // The config carries this widget's name rather than the definition's; a null name keeps
        // the definition's.
        if (widgetName != null) {
            // toWidget gives a clone, so renaming it leaves the shared definition untouched.
            widget.setWidgetName(widgetName);
        }
        return widget.createJSONConfig(repo, cal, nodeVisitor);
    }

    private Widget toWidget() {
        WidgetConfig config = WidgetManager.getProviderInstance().getWidgetConfig(name);
        return config == null ? null : config.toWidget();
    }

    @Override
    public void readXML(XMLableReader reader) {
        // The superclass reads first, so the common widget elements are read before this widget's
        // own child.
        super.readXML(reader);
        if (reader.isChildNode() && "WidgetConfigName".equals(reader.getTagName())) {
            name = reader.getAttrAsString("name", null);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (name != null) {
            writer.startTAG("WidgetConfigName").attr("name", name).end();
        }
    }
}
