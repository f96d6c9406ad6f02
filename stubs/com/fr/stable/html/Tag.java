// Stand-in for the report engine's HTML element.
package com.fr.stable.html;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An HTML element with its attributes, classes, styles and content. A tag without a name
 * writes only its content.
 */
public class Tag implements Html {

    private final String name;
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();
    private final Set<String> classes = new LinkedHashSet<String>();
    private final Map<String, String> styles = new LinkedHashMap<String, String>();
    private final List<Html> subs = new ArrayList<Html>();

    public Tag() {
        this(null);
    }

    public Tag(String name) {
        this.name = name;
    }

    public Tag attr(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    public Tag cls(String cls) {
        classes.add(cls);
        return this;
    }

    public Tag css(String key, String value) {
        styles.put(key, value);
        return this;
    }

    public Tag sub(Html html) {
        if (html != null) {
            subs.add(html);
        }
        return this;
    }

    public String toHtml() {
        StringBuilder sb = new StringBuilder();
        if (name != null) {
            sb.append('<').append(name);
            if (!classes.isEmpty()) {
                sb.append(" class=\"").append(escape(String.join(" ", classes))).append('"');
            }
            if (!styles.isEmpty()) {
                StringBuilder style = new StringBuilder();
                for (Map.Entry<String, String> entry : styles.entrySet()) {
                    style.append(entry.getKey()).append(':').append(entry.getValue()).append(';');
                }
                sb.append(" style=\"").append(escape(style.toString())).append('"');
            }
            for (Map.Entry<String, String> entry : attributes.entrySet()) {
                sb.append(' ').append(entry.getKey()).append("=\"").append(escape(entry.getValue())).append('"');
            }
            sb.append('>');
        }
        for (Html sub : subs) {
            sb.append(sub.toHtml());
        }
        if (name != null) {
            sb.append("</").append(name).append('>');
        }
        return sb.toString();
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    @Override
    public String toString() {
        return toHtml();
    }
}
