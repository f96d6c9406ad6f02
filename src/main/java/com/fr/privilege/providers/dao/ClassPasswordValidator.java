/*
 * Encodes, decodes and checks passwords through a processor created lazily from a configured class
 * name and cached until the name changes. With no name, or a class that can't be loaded, encoding
 * and decoding return the password unchanged, so a plain stored password matches the same typed
 * password. The class name is the only state written to XML and JSON.
 */
package com.fr.privilege.providers.dao;

import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.CustomPasswordCryptProcessor;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Encodes passwords with a class the user names (a {@link CustomPasswordCryptProcessor}); a
 * password is valid when its encoding equals the stored one. Without a usable class, passwords
 * are stored as they are.
 */
public class ClassPasswordValidator extends AbstractPasswordValidator {

    private String className;
    private CustomPasswordCryptProcessor processor;

    public ClassPasswordValidator() {
    }

    /**
     * @param className the name of the class that encodes passwords
     */
    public void setClassName(String className) {
        this.className = className;
        // Dropping the cached processor makes the next call load the newly named class.
        this.processor = null;
    }

    @Override
    public boolean validatePassword(String storedPasswd, String passwd) {
        CustomPasswordCryptProcessor p = getProcessor();
        // A processor that is also a PasswordValidator does the whole comparison itself; otherwise
        // the typed password is encoded and compared with the stored one. For example, with no
        // processor, stored "abc" and typed "abc" match.
        if (p instanceof PasswordValidator) {
            return ((PasswordValidator) p).validatePassword(storedPasswd, passwd);
        }
        return ComparatorUtils.equals(storedPasswd, encodePassword(passwd));
    }

    @Override
    public String encodePassword(String passwd) {
        CustomPasswordCryptProcessor p = getProcessor();
        return p == null ? passwd : p.encodePassword(passwd);
    }

    @Override
    public String decodePassword(String passwd) {
        CustomPasswordCryptProcessor p = getProcessor();
        return p == null ? passwd : p.decodePassword(passwd);
    }

    private synchronized CustomPasswordCryptProcessor getProcessor() {
        // A failed load is logged and leaves processor null, so each later call tries again. A
        // load fails on a missing class, on no usable no-argument constructor, or on a class that
        // isn't a CustomPasswordCryptProcessor, since the cast then fails inside the try.
        if (processor == null && StringUtils.isNotBlank(className)) {
            try {
                processor = (CustomPasswordCryptProcessor) GeneralUtils.classForName(className).newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error("Can't load password class " + className + ": " + e.getMessage(), e);
            }
        }
        return processor;
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("encrypt", PV_CLASS);
        jo.put("myencrypt", className == null ? StringUtils.EMPTY : className);
        return jo;
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            setClassName(reader.getAttrAsString("className", null));
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.attr("className", className);
    }
}
