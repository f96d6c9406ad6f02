/*
 * Maps a value to an ObjectXMLWriter that gives a type tag, an optional class name and the
 * content; as() tests the value's class in a fixed order and the first test that matches decides,
 * and the helpers text() and writer() build the result either as one text node or as content
 * handed to another writer.
 */
package com.fr.general;

import com.fr.base.ResultFormula;
import com.fr.cache.Attachment;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.FormulaProvider;
import com.fr.stable.Primitive;
import com.fr.stable.xml.ObjectXMLWriter;
import com.fr.stable.xml.ObjectXMLWriterFinder;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLable;

import java.awt.Image;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Finds how a base object is written to XML: the type ("t") and class names and the content that
 * BaseObjectTokenizer reads back.
 */
public class BaseObjectXMLWriterFinder implements ObjectXMLWriterFinder {

    public ObjectXMLWriter as(final Object o) {
        // A Java null and Primitive.NULL both give type "NULL" with no class name and no content.
        if (o == null || o == Primitive.NULL) {
            return writer("NULL", null, null);
        } else if (o instanceof String) {
            // Strings get no type, like the toString fallback at the end, so a value of a class
            // that matches no test is written just like a string of its text.
            return text(null, (String) o);
        } else if (o instanceof Integer || o instanceof Short || o instanceof Byte) {
            // Short and Byte share "I" with Integer, so the type written does not tell these three
            // apart.
            return text("I", o.toString());
        } else if (o instanceof Long) {
            return text("L", o.toString());
        } else if (o instanceof Double) {
            return text("D", o.toString());
        } else if (o instanceof Float) {
            return text("F", o.toString());
        } else if (o instanceof Boolean) {
            return text("B", o.toString());
        } else if (o instanceof BigInteger) {
            return text("BigInteger", o.toString());
        } else if (o instanceof BigDecimal) {
            // toPlainString leaves out the exponent: a value of 1E+3 is written as 1000.
            return text("BigDecimal", ((BigDecimal) o).toPlainString());
        } else if (o instanceof Date) {
            // A new formatter on each call, as SimpleDateFormat keeps state; the text has
            // milliseconds but no zone, so it is read in the JVM's default time zone.
            return text("Date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format((Date) o));
        } else if (o instanceof FArray) {
            return writer("FARRAY", null, (FArray) o);
        } else if (o instanceof ResultFormula) {
            // ResultFormula is tested before the general formula case, so a result formula gets
            // "RFormula" even when it is also a FormulaProvider.
            return writer("RFormula", o.getClass().getName(), (XMLWriter) o);
        } else if (o instanceof FormulaProvider && o instanceof XMLWriter) {
            return writer("Formula", o.getClass().getName(), (XMLWriter) o);
        } else if (o instanceof Image) {
            return writer("Image", null, new XMLWriter() {
                public void writeXML(XMLPrintWriter w) {
                    GeneralXMLTools.writeImage(w, (Image) o);
                }
            });
        } else if (o instanceof Attachment) {
            return text("Attachment", ((Attachment) o).getID());
        } else if (o instanceof Decrypt) {
            return text("Encrypt", ((Decrypt) o).getText());
        } else if (o instanceof PageCalObj) {
            return writer("PCOBJ", null, new XMLWriter() {
                public void writeXML(XMLPrintWriter w) {
                    w.startTAG("PCOBJ");
                    ((PageCalObj) o).writeXML(w);
                    w.end();
                }
            });
        } else if (o instanceof XMLable) {
            // XMLable comes after the specific cases, so a class that matched an earlier test
            // keeps that tag even if it is also XMLable.
            return writer("XMLable", o.getClass().getName(), (XMLable) o);
        }
        return text(null, o.toString());
    }

    private static ObjectXMLWriter text(String type, final String value) {
        return writer(type, null, new XMLWriter() {
            public void writeXML(XMLPrintWriter w) {
                w.textNode(value);
            }
        });
    }

    private static ObjectXMLWriter writer(final String type, final String className, final XMLWriter content) {
        return new ObjectXMLWriter() {
            public String type() {
                return type;
            }

            public String className() {
                return className;
            }

            public void writeXML(XMLPrintWriter w) {
                // Content is null only in the "NULL" case, which then writes nothing.
                if (content != null) {
                    content.writeXML(w);
                }
            }
        };
    }
}
