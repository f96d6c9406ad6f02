/*
 * Turns one XML element into a Java value, choosing the conversion from the element's tag name.
 * Short tags and long names such as "S"/"String", "D"/"Double" or "I"/"Inteter" map to the same
 * branch. Plain values are parsed from the element text. Formula, widget-name and XMLable tags
 * create an object by reflection and let the reader fill it. Image and PCOBJ tags read a nested
 * child through a throwaway XMLObject holder. Unknown tags yield null.
 */
package com.fr.base;

import com.fr.cache.AttachmentSource;
import com.fr.general.DateUtils;
import com.fr.general.Decrypt;
import com.fr.general.FArray;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.PageCalObj;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONUtils;
import com.fr.stable.FormulaProvider;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLObject;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * A Tokenizer For fr-base Objects.
 */
public class BaseObjectTokenizer implements ObjectTokenizer {
    public BaseObjectTokenizer() {
    }
    
    /*
     * 把一般的对象读成java对象
     */
    public Object tokenizerObject(XMLableReader reader, boolean includeFormula, String tagName, ThreadLocal nodeThreadLocal) {
        // The literal "NULL" tag gives the Primitive.NULL marker, while an unrecognised tag falls
        // through to a plain null at the end, so callers can tell an explicit null from an unknown
        // tag.
        if ("NULL".equals(tagName)) {
            return Primitive.NULL;
        } else if (StringUtils.isBlank(tagName) || "S".equals(tagName) || "String".equals(tagName)) {
            // Starts as "" so that a failed read below still returns an empty string rather than
            // null.
            String keyVal = "";
            try {
                keyVal = StableUtils.readSpecailString(GeneralXMLTools.elementValue(reader));
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
            // Text stays a plain string unless formulas are requested and it starts with "=" but
            // is not made only of "=" characters. For example, "=SUM(A1)" becomes a formula
            // object, while "=" or "===" is returned as text.
            if (!includeFormula || keyVal == null || !keyVal.startsWith("=") || keyVal.matches("^[\\=]+$")) {
                return keyVal;
            } else {
                // The formula instance comes from the factory registered under "Formula", and only
                // its content is set from the text.
                FormulaProvider f = (FormulaProvider) StableFactory.createXmlObject("Formula");
                f.setContent(keyVal);
                return f;
            }
        } else if ("D".equals(tagName) || "Double".equals(tagName)) {
            try {
                return Double.valueOf(GeneralXMLTools.elementValue(reader));
            } catch (NumberFormatException ex) {
            	FRLogger.getLogger().error(ex.getMessage(), ex);
                // Bad numeric text is logged and read as 0.0, so the caller still gets a Double.
                return Double.valueOf(0);
            }
        } else if ("B".equals(tagName) || "Boolean".equals(tagName)) {
            // Boolean.valueOf gives true only for "true" in any letter case, and false for every
            // other text.
            return Boolean.valueOf(GeneralXMLTools.elementValue(reader));
        } else if ("I".equals(tagName) || "Inteter".equals(tagName)) {
            // Unlike the Double branch, the integer, long, float, BigInteger and BigDecimal
            // branches catch nothing, so malformed text throws to the caller.
            return Integer.valueOf(GeneralXMLTools.elementValue(reader));
        } else if ("L".equals(tagName) || "Long".equals(tagName)) {
            return Long.valueOf(GeneralXMLTools.elementValue(reader));
        } else if ("F".equals(tagName) || "Float".equals(tagName)) {
            return Float.valueOf(GeneralXMLTools.elementValue(reader));
        } else if ("BigInteger".equals(tagName)) {
            return new BigInteger(GeneralXMLTools.elementValue(reader));
        } else if ("BigDecimal".equals(tagName)) {
            return new BigDecimal(GeneralXMLTools.elementValue(reader));
        } else if ("Date".equals(tagName)) {
            return DateUtils.object2Date(GeneralXMLTools.elementValue(reader), true);
        } else if ("FARRAY".equals(tagName)) {
            return reader.readXMLObject(new FArray());
        } else if ("RFormula".equals(tagName)) {
            // A "class" attribute may name a subclass to build instead. When it is missing, or
            // just repeats the tag name, the default implementation is used.
            String className = reader.getAttrAsString("class", null);
            if (className == null || "RFormula".equals(className)) {
                className = "com.fr.base.ResultFormula";
            }

            XMLable newInstance = null;
            try {
                // Reflection needs a public no-argument constructor. If creation fails, null is
                // returned. If only readXMLObject fails, the partly read instance is still
                // returned.
                newInstance = (XMLable) GeneralUtils.classForName(className).newInstance();
                reader.readXMLObject(newInstance);
            } catch (Exception ex) {
            	FRLogger.getLogger().error(ex.getMessage(), ex);
            }
            return newInstance;
        } else if ("Formula".equals(tagName)) {
            String className = reader.getAttrAsString("class", null);
            if (className == null || "Formula".equals(className)) {
                className = "com.fr.base.Formula";
            }

            XMLable newInstance = null;
            try {
                newInstance = (XMLable) GeneralUtils.classForName(className).newInstance();
                reader.readXMLObject(newInstance);
            } catch (Exception ex) {
            	FRLogger.getLogger().error(ex.getMessage(), ex);
            }
            return newInstance;
        } else if ("WidgetName".equals(tagName)) {
            // Same pattern as the formula branches: the "class" attribute overrides the default
            // type, and failures are logged, not thrown.
            String className = reader.getAttrAsString("class", null);
            if (className == null || "WidgetName".equals(className)) {
                className = "com.fr.stable.js.WidgetName";
            }

            XMLable newInstance = null;
            try {
                newInstance = (XMLable) GeneralUtils.classForName(className).newInstance();
                reader.readXMLObject(newInstance);
            } catch (Exception ex) {
            	FRLogger.getLogger().error(ex.getMessage(), ex);
            }
            return newInstance;
        } else if ("Image".equals(tagName)) {
            // The anonymous holder reacts only to child nodes. An "IM" child uses the current
            // image reader and an "Image" child uses the older one, so any other child leaves the
            // holder's object null.
            XMLObject holder = new XMLObject(null) {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode()) {
                        if (reader.getTagName().equals("IM")) {
                            obj = GeneralXMLTools.readImage(reader);
                        } else if ("Image".equals(reader.getTagName())) {
                            obj = GeneralXMLTools.deprecatedReadImage(reader);
                        }
                    }
                }
            };
            reader.readXMLObject(holder);
            return holder.getObject();
        } else if ("Parameter".equals(tagName)) {
            return StableXMLUtils.readParameter(reader);
        } else if ("Attachment".equals(tagName)) {
            return AttachmentSource.getAttachment(GeneralXMLTools.elementValue(reader));
        } else if ("Attachments".equals(tagName)) {
            String attachments = GeneralXMLTools.elementValue(reader);
            // The element text is a comma-separated list of attachment keys. Each key is looked up
            // on its own, and the results keep the order of the list.
            String[] attKeys = attachments.split(",");
            FArray arr = new FArray();
            for (int i = 0; i < attKeys.length; i++) {
                arr.add(AttachmentSource.getAttachment(attKeys[i]));
            }
            return arr;
        } else if ("Encrypt".equals(tagName)) {
            // The element text is passed to Decrypt together with a fixed second argument, so the
            // caller receives the Decrypt object rather than a plain string.
            return new Decrypt(GeneralXMLTools.elementValue(reader), "655");
        } else if ("PCOBJ".equals(tagName)) {
            // Only a nested "PCOBJ" child is read, into a new PageCalObj. Without one, null is
            // returned.
            XMLObject holder = new XMLObject(null) {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode()) {
                        if (reader.getTagName().equals("PCOBJ")) {
                            obj = reader.readXMLObject(new PageCalObj(null));
                        }
                    }
                }
            };
            reader.readXMLObject(holder);
            return holder.getObject();
        } else if ("XMLable".equals(tagName)) {
            XMLable xmlable = null;
            String className;
            // With no "class" attribute, nothing is read and null is returned, because there is no
            // type to build.
            if ((className = reader.getAttrAsString("class", null)) != null) {
                try {
                    xmlable = (XMLable) GeneralUtils.classForName(className).newInstance();
                    reader.readXMLObject(xmlable);
                } catch (Exception ex) {
                	FRLogger.getLogger().error(ex.getMessage(), ex);
                }
            }
            return xmlable;
        }else if ("A".equals(tagName)) {
            // The element text is decoded as a JSON array, turned into a list and wrapped in an
            // FArray.
            String str = GeneralXMLTools.elementValue(reader);
            JSONArray js = null;
            try {
                js = (JSONArray) JSONUtils.jsonDecode(str.toString());
            } catch (JSONException ex) {
            }
            return new FArray(JSONUtils.JSONArrayToList(js));

        }
        return null;
    }
}
