/*
 * Keeps the push service credentials for the iOS and Android apps in one lazily loaded shared
 * instance backed by fmobilepush.xml. getInstance creates and reads it on first use, and an
 * environment change clears it so that the next call reads the new environment's file. readXML and
 * writeXML use the same iOS and Android child tags with accessId and secretKey attributes. The
 * setters only change the fields in memory.
 */
package com.fr.mobile.push;

import com.fr.file.XMLFileManager;
import com.fr.general.GeneralContext;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The push service settings of the mobile apps (access id and secret key for iOS and for
 * Android), kept in the resources file fmobilepush.xml.
 */
public class FMobilePusherSettingManager extends XMLFileManager {

    private static final String XML_TAG = "FMobilePusherSetting";
    /**
     * Reset by envChanged and rebuilt by getInstance, both under the class lock.
     */
    private static FMobilePusherSettingManager instance;

    /**
     * Stays 0 when the tag or attribute is absent, because of the default passed to getAttrAsLong.
     */
    private long accessId_iOS;
    private String secretKey_iOS;
    private long accessId_android;
    private String secretKey_android;

    static {
        GeneralContext.addEnvChangedListener(FMobilePusherSettingManager::envChanged);
    }

    private FMobilePusherSettingManager() {
    }

    public static synchronized FMobilePusherSettingManager getInstance() {
        if (instance == null) {
            instance = new FMobilePusherSettingManager();
            // Reading inside the lock means no caller sees the instance before its file is loaded.
            instance.readXMLFile();
        }
        return instance;
    }

    private static synchronized void envChanged() {
        instance = null;
    }

    @Override
    public String fileName() {
        return "fmobilepush.xml";
    }

    public long getAccessId_iOS() {
        return accessId_iOS;
    }

    public void setAccessId_iOS(long accessId) {
        this.accessId_iOS = accessId;
    }

    public String getSecretKey_iOS() {
        return secretKey_iOS;
    }

    public void setSecretKey_iOS(String secretKey) {
        this.secretKey_iOS = secretKey;
    }

    public long getAccessId_android() {
        return accessId_android;
    }

    public void setAccessId_android(long accessId) {
        this.accessId_android = accessId;
    }

    public String getSecretKey_android() {
        return secretKey_android;
    }

    public void setSecretKey_android(String secretKey) {
        this.secretKey_android = secretKey;
    }

    @Override
    public void readXML(XMLableReader reader) {
        // The root tag and unknown tags are ignored, and a repeated iOS or Android tag overwrites
        // the values read before it.
        if (reader.isChildNode()) {
            if ("iOS".equals(reader.getTagName())) {
                accessId_iOS = reader.getAttrAsLong("accessId", 0L);
                secretKey_iOS = reader.getAttrAsString("secretKey", null);
            } else if ("Android".equals(reader.getTagName())) {
                accessId_android = reader.getAttrAsLong("accessId", 0L);
                secretKey_android = reader.getAttrAsString("secretKey", null);
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // Both platforms are written every time, even when their values were never set.
        writer.startTAG("iOS").attr("accessId", accessId_iOS).attr("secretKey", secretKey_iOS).end();
        writer.startTAG("Android").attr("accessId", accessId_android).attr("secretKey", secretKey_android).end();
        writer.end();
    }
}
