/*
 * Base validator that checks a password by encoding the supplied one and comparing it with the
 * stored value. Subclasses supply the single-argument encodePassword; decoding is the identity,
 * and XML and JSON forms are not kept.
 */
package com.fr.privilege.providers.dao;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public abstract class AbstractPasswordEncode implements PasswordValidator {


    /**
     * 将对象状态存放成XML
     * 
     * @param writer 输出文件流
     */
    public void writeXML(XMLPrintWriter writer) {
        //内置方式无需writeXML
    }


    /**
     * 读取XML
     * 
     * @param reader 输入文件流
     */
    public void readXML(XMLableReader reader) {
        //内置方式无需readXML
    }

    /**
     * Returns null, so callers must not expect a JSON form.
     */
    @Override
    public JSONObject toJSONObject() throws JSONException {
        //内置方式暂时不需要
        return null;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean validatePassword(String storedPasswd, String passwd) {
        // The stored password must already be in encoded form for a match.
        return ComparatorUtils.equals(storedPasswd, encodePassword(passwd));
    }

    @Override
    public boolean validatePassword(String passwd1, String passwd2, String username) {
        // With a non-empty username the supplied password is compared without encoding.
        return ComparatorUtils.equals(passwd1, encodePassword(passwd2, username));
    }

    @Override
    public boolean shouldIgnoreUsername() {
        return true;
    }

    @Override
    public String encodePassword(String passwd, String username) {
        // Only an empty username leads to encoding; otherwise the password comes back unchanged.
        if (StringUtils.isEmpty(username)) {
            return encodePassword(passwd);
        } else {
            return passwd;
        }
    }

    @Override
    public String decodePassword(String passwd) {
        return passwd;
    }

}
