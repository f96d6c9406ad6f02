package com.fr.form.ui;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Reads and writes the "WidgetConfig" elements of the widget manager's file.
 */
public class WidgetXmlUtils {

    private WidgetXmlUtils() {
    }

    /**
     * @param reader a reader at a "WidgetConfig" element
     * @return the config, null when it defines no widget
     */
    public static WidgetConfig readXMLWidgetConfig(XMLableReader reader) {
        WidgetConfig config = reader.readXMLObject(new WidgetConfig());
        // A config without a widget, from an empty or unreadable "Widget" element, is dropped, so
        // callers get null rather than a config whose toWidget gives null.
        return config.hasWidget() ? config : null;
    }

    /**
     * Writes the config as a "WidgetConfig" element with its name.
     */
    public static void writeXMLWidgetConfig(XMLPrintWriter writer, WidgetConfig config, String name) {
        writer.startTAG("WidgetConfig").attr("name", name);
        config.writeXML(writer);
        writer.end();
    }
}
