package com.fr.form.ui;

import com.fr.general.FRLogger;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A widget defined once under a name in the widget manager, which cells use by that name.
 */
public class WidgetConfig implements XMLable {

    private Widget widget;

    public WidgetConfig() {
    }

    /**
     * @return a copy of the defined widget, null when none is defined
     */
    public Widget toWidget() {
        try {
            // A clone on each call, so callers may change the widget without changing the
            // definition other cells share.
            return widget == null ? null : (Widget) widget.clone();
        } catch (CloneNotSupportedException e) {
            // A widget that can't be cloned counts as undefined; the error is logged.
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Package access, so WidgetXmlUtils can drop configs without a widget.
     */
    boolean hasWidget() {
        return widget != null;
    }

    /**
     * Reads the widget of the child element "Widget", made from its "class" attribute.
     */
    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && Widget.XML_TAG.equals(reader.getTagName())) {
            widget = (Widget) GeneralXMLTools.readXMLable(reader);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        GeneralXMLTools.writeXMLable(writer, widget, Widget.XML_TAG);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        WidgetConfig cloned = (WidgetConfig) super.clone();
        // The widget is cloned too, so copies never share it.
        cloned.widget = widget == null ? null : (Widget) widget.clone();
        return cloned;
    }
}
