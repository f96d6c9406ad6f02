package com.fr.privilege.providers.dao;

import com.fr.general.FRLogger;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A base validator that does no encoding: encode and decode both return their input. Subclasses
 * supply the two-argument validatePassword.
 */
public abstract class AbstractPasswordValidator implements PasswordValidator {

    /**
     * 构造函数
     */
    public AbstractPasswordValidator() {}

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

    @Override
    public JSONObject toJSONObject() throws JSONException {
        //内置方式暂时不需要
        return null;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * 验证密码
     *
     * @param storedPasswd 存储的密码
     * @param passwd       当前提供的密码
     * @param username     用户名
     * @return 密码是否通过验证
     */
    public boolean validatePassword(String storedPasswd, String passwd, String username) {
        // Only an empty username is supported. Any other username is logged and always fails
        // validation.
        if (StringUtils.isEmpty(username)) {
            return validatePassword(storedPasswd, passwd);
        } else {
            FRLogger.getLogger().info("unexpected way using class password validator.");
            return false;
        }
    }


    /**
     * 是否需要忽视username
     *
     * @return true表示需要忽视
     */
    public boolean shouldIgnoreUsername() {
        return true;
    }

    /**
     * 密码加密
     *
     * @param passwd   未加密的密码
     * @param username 用户名
     * @return 加密后的密码密文
     */
    public String encodePassword(String passwd, String username) {
        // With a non-empty username, the password is returned unencoded, as with an empty one.
        if (StringUtils.isEmpty(username)) {
            return encodePassword(passwd);
        } else {
            return passwd;
        }
    }


    /**
     * 密码加密
     *
     * @param passwd 未加密的密码
     * @return 加密后的密码密文
     */
    public String encodePassword(String passwd) {
        return passwd;
    }


    @Override
    public String decodePassword(String passwd) {
        return passwd;
    }

}
