package com.fr.base;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.Browser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The toolbar icons the server knows, each a name and the path of its image, and the CSS that
 * shows them. Icons are read from and written into widgets.xml, as its IM element.
 */
public class IconManager implements XMLable {

    private static final String XML_TAG = "IM";
    private static final String CSS_PREFIX = "fr-icon-";

    /**
     * Created lazily under the class lock in getIconManager, so only one instance exists.
     */
    private static IconManager iconManager = null;

    /**
     * Insertion order is the order read from widgets.xml, so the CSS rules and the written XML
     * keep that order.
     */
    private Map<String, String> nameImageMap = new LinkedHashMap<String, String>();

    private IconManager() {
    }

    /**
     * @return the shared icon manager
     */
    public static synchronized IconManager getIconManager() {
        if (iconManager == null) {
            iconManager = new IconManager();
        }
        return iconManager;
    }

    /**
     * @param iconName      name of the icon
     * @param servletURL    URL of the report servlet
     * @return the CSS class that shows the icon, null for no name
     */
    public String getCssInfo(String iconName, String servletURL) {
        if (iconName == null) {
            return null;
        }
        // The class depends only on the name; servletURL plays no part in it.
        return cssClassOf(iconName);
    }

    /**
     * Writes a CSS rule for each icon: its class takes the image as background. An image path
     * starting with '/' is a resource served by the report servlet; any other is used as a URL.
     *
     * @param servletURL URL of the report servlet
     * @param browser    the browser that asks; every browser gets the same rules
     * @return the CSS text
     */
    public synchronized String getCssFile(String servletURL, Browser browser) {
        StringBuilder css = new StringBuilder();
        for (Map.Entry<String, String> entry : nameImageMap.entrySet()) {
            String image = entry.getValue();
            // For example, image "/img/a.png" and servlet URL "/ReportServer" give
            // "/ReportServer?op=resource&resource=/img/a.png".
            String url = image.startsWith("/") ? servletURL + "?op=resource&resource=" + image : image;
            css.append('.').append(cssClassOf(entry.getKey()))
                    .append("{background-image:url(").append(url).append(") !important;")
                    .append("background-repeat:no-repeat;}\n");
        }
        return css.toString();
    }

    private static String cssClassOf(String iconName) {
        // Every character other than a letter, digit, '-' or '_' becomes '_': "print 2.png" gives
        // "fr-icon-print_2_png".
        StringBuilder cls = new StringBuilder(CSS_PREFIX);
        for (int i = 0; i < iconName.length(); i++) {
            char c = iconName.charAt(i);
            cls.append(Character.isLetterOrDigit(c) || c == '-' || c == '_' ? c : '_');
        }
        return cls.toString();
    }

    /**
     * Reads the Icon elements (attributes name and image) of the IM element; the icons read
     * replace those held before.
     */
    public synchronized void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // The attributes come at the start of the IM element, before its Icon children, so the
            // icons read afterwards replace the old ones rather than add to them.
            nameImageMap.clear();
        }
        if (reader.isChildNode() && "Icon".equals(reader.getTagName())) {
            String name = reader.getAttrAsString("name", null);
            String image = reader.getAttrAsString("image", null);
            // An Icon element lacking either attribute is skipped.
            if (name != null && image != null) {
                nameImageMap.put(name, image);
            }
        }
    }

    public synchronized void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        for (Map.Entry<String, String> entry : nameImageMap.entrySet()) {
            writer.startTAG("Icon").attr("name", entry.getKey()).attr("image", entry.getValue()).end();
        }
        writer.end();
    }

    public synchronized Object clone() throws CloneNotSupportedException {
        IconManager cloned = (IconManager) super.clone();
        // The map is copied so that changes to the clone leave the shared manager untouched.
        cloned.nameImageMap = new LinkedHashMap<String, String>(nameImageMap);
        return cloned;
    }
}
