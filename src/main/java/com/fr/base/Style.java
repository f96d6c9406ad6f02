package com.fr.base;

import com.fr.general.ComparatorUtils;
import com.fr.stable.Constants;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;

/**
 * The look of a cell: the line style of each border (Constants.LINE_*) and the format of its value.
 */
public class Style implements XMLable, Serializable {

    private int borderTop = Constants.LINE_NONE;
    private int borderLeft = Constants.LINE_NONE;
    private int borderBottom = Constants.LINE_NONE;
    private int borderRight = Constants.LINE_NONE;
    /**
     * Null means values are shown by Utils.objectToString.
     */
    private Format format = null;

    /**
     * A style without borders or format.
     */
    public Style() {
    }

    /**
     * Shows a value as text with the format, when the format can show it.
     *
     * @return the text, empty for null
     */
    public static String valueToText(Object value, Format format) {
        if (value == null) {
            return "";
        }
        if (format != null) {
            try {
                // Format.format throws IllegalArgumentException for a value of the wrong kind,
                // e.g. text given to a DecimalFormat.
                return format.format(value);
            } catch (IllegalArgumentException e) {
                // a value the format can't show is shown as it is
            }
        }
        return Utils.objectToString(value);
    }

    public int getBorderTop() {
        return borderTop;
    }

    public int getBorderLeft() {
        return borderLeft;
    }

    public int getBorderBottom() {
        return borderBottom;
    }

    public int getBorderRight() {
        return borderRight;
    }

    /**
     * @return the format of the value, null to show it as it is
     */
    public Format getFormat() {
        return format;
    }

    /**
     * Reads the Border element (attributes top, left, bottom, right) and the Format element
     * (attributes class "number" or "date" and pattern).
     */
    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("Border".equals(tagName)) {
            // Each missing attribute resets that border to LINE_NONE instead of keeping the
            // earlier value.
            borderTop = reader.getAttrAsInt("top", Constants.LINE_NONE);
            borderLeft = reader.getAttrAsInt("left", Constants.LINE_NONE);
            borderBottom = reader.getAttrAsInt("bottom", Constants.LINE_NONE);
            borderRight = reader.getAttrAsInt("right", Constants.LINE_NONE);
        } else if ("Format".equals(tagName)) {
            String pattern = reader.getAttrAsString("pattern", null);
            // Any class other than "date", a missing one included, gives a DecimalFormat.
            String kind = reader.getAttrAsString("class", "number");
            // A Format element without a pattern clears the format.
            if (pattern == null) {
                format = null;
            } else if ("date".equals(kind)) {
                // An invalid pattern makes this constructor throw IllegalArgumentException out of
                // readXML.
                format = new SimpleDateFormat(pattern);
            } else {
                format = new DecimalFormat(pattern);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Border").attr("top", borderTop).attr("left", borderLeft)
                .attr("bottom", borderBottom).attr("right", borderRight).end();
        // Only these two kinds are written. Any other Format writes no Format element and is lost
        // when written and read back.
        if (format instanceof DecimalFormat) {
            writer.startTAG("Format").attr("class", "number")
                    .attr("pattern", ((DecimalFormat) format).toPattern()).end();
        } else if (format instanceof SimpleDateFormat) {
            writer.startTAG("Format").attr("class", "date")
                    .attr("pattern", ((SimpleDateFormat) format).toPattern()).end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        Style cloned = (Style) super.clone();
        if (format != null) {
            // Format objects are mutable, so the clone gets its own copy instead of sharing one.
            cloned.format = (Format) format.clone();
        }
        return cloned;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Style)) {
            return false;
        }
        Style other = (Style) obj;
        return borderTop == other.borderTop && borderLeft == other.borderLeft
                && borderBottom == other.borderBottom && borderRight == other.borderRight
                && ComparatorUtils.equals(format, other.format);
    }

    public int hashCode() {
        // The format is left out of the hash. Equal styles still have equal borders, so the hash
        // stays consistent with equals.
        return ((borderTop * 31 + borderLeft) * 31 + borderBottom) * 31 + borderRight;
    }
}
