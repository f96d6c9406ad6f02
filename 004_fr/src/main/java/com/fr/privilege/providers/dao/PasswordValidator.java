/*
 * Contract for checking a supplied password against a stored one, encoding passwords and
 * describing the validator as XML and JSON. The constants name the XML tag and the validator type
 * codes. EMPTY_PASSWORD_VALIDATOR is a shared instance that compares passwords as given, with no
 * encoding.
 */
package com.fr.privilege.providers.dao;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.fun.CustomPasswordCryptProcessor;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 密码有效性验证类
 * 获得读取后的xml数据内容后,通过解码变成对应的密码有效性验证类
 */
public interface PasswordValidator extends CustomPasswordCryptProcessor {

    static final String XML_TAG = "PasswordValidator";

    /**
     * Type codes; PV_EMPTY is the one the empty validator reports in its JSON.
     */
    static final int PV_MD5 = 2;

    static final int PV_CLASS = 1;

    static final int PV_EMPTY = 0;

    /**
     * It keeps no state, so clone returns the same instance.
     */
    static final PasswordValidator EMPTY_PASSWORD_VALIDATOR = new PasswordValidator() {

        @Override
        public Object clone() throws CloneNotSupportedException {
            return this;
        }

        @Override
        public boolean validatePassword(String storedPasswd, String passwd) {
            // A null stored password never matches: (null, null) gives false, ("x", "x") gives
            // true.
            return storedPasswd != null && ComparatorUtils.equals(storedPasswd, passwd);
        }

        @Override
        public void readXML(XMLableReader reader) {
        }

        @Override
        public void writeXML(XMLPrintWriter writer) {
        }

        @Override
        public boolean validatePassword(String passwd1, String passwd2, String username) {
            // The username takes no part in the comparison.
            return passwd1 != null && ComparatorUtils.equals(passwd1, passwd2);
        }

        @Override
        public String encodePassword(String passwd, String username) {
            // Encoding and decoding are identity operations here.
            return passwd;
        }

        @Override
        public String encodePassword(String passwd) {
            return passwd;
        }

        @Override
        public String decodePassword(String passwd) {
            return passwd;
        }

        @Override
        public boolean shouldIgnoreUsername() {
            return true;
        }

        @Override
        public JSONObject toJSONObject() throws JSONException {
            JSONObject jo = new JSONObject();
            // The "encrypt" field carries the type code for this validator.
            jo.put("encrypt", PV_EMPTY);
            jo.put("myencrypt", "");
            return jo;
        }
    };

    /**
     * 验证密码是否正确
     *
     * @param storedPasswd 存储的密码
     * @param passwd       当前提供的密码
     * @return 是否正确
     */
    boolean validatePassword(String storedPasswd, String passwd);

    /**
     * 验证密码
     *
     * @param passwd1  存储的密码
     * @param passwd2  当前提供的密码
     * @param username 用户名
     * @return 密码是否通过验证
     */
    boolean validatePassword(String passwd1, String passwd2, String username);

    /**
     * 密码加密
     *
     * @param passwd   未加密的密码
     * @param username 用户名
     * @return 加密后的密码密文
     */
    String encodePassword(String passwd, String username);


    /**
     * 是否忽略用户名
     *
     * @return 是否忽略用户名。
     */
    boolean shouldIgnoreUsername();

    /**
     * The empty validator reports its type code here; AbstractPasswordEncode returns null.
     */
    JSONObject toJSONObject() throws JSONException;
}
