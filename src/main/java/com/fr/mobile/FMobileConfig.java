/*
 * Holds the server's mobile settings in one lazily loaded shared instance that is read from and
 * written to fmobile.xml through the environment. getProviderInstance creates and loads it on
 * first use, and an environment change drops it so that the next call loads from the new
 * environment. readXML fills the fields from the QRCode, LaunchImage and UserCID child tags, and
 * writeXML writes the same tags, so the two methods must change together. The username-to-CID map
 * is guarded by locking on the map itself; the other fields are set without a lock.
 */
package com.fr.mobile;

import com.fr.base.FRContext;
import com.fr.file.XMLFileManager;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The mobile settings, kept in the resources file fmobile.xml: QR code, launch images and the
 * push client id (CID) each user's app registered.
 */
public class FMobileConfig extends XMLFileManager implements FMobileConfigProvider {

    private static final String XML_TAG = "FMobileConfig";
    /**
     * Cleared by envChanged and rebuilt by the next getProviderInstance. Both are synchronized on
     * the class, so a reset cannot interleave with a load.
     */
    private static FMobileConfig instance;

    private String qrcodeImageID4FS;
    private String qrcodeServerName;
    private String qrcodeServerUrl;
    private String phoneLaunchImageID;
    private String padLaunchImageID;
    /**
     * Insertion-ordered, so the file lists users in the order they first registered; registering a
     * user again replaces the CID but keeps its place.
     */
    private final Map<String, String> usersCID = new LinkedHashMap<String, String>();

    static {
        // Registered once, when the class is initialized.
        GeneralContext.addEnvChangedListener(FMobileConfig::envChanged);
    }

    private FMobileConfig() {
    }

    public static synchronized FMobileConfigProvider getProviderInstance() {
        if (instance == null) {
            instance = new FMobileConfig();
            // The file is read while the class lock is held, so no caller gets the instance before
            // it has been loaded.
            instance.readXMLFile();
        }
        return instance;
    }

    private static synchronized void envChanged() {
        instance = null;
    }

    /**
     * Records the push client id of the user's app and saves the settings.
     */
    public static void addUsersCID(String username, String cid) {
        // Going through getProviderInstance means entries already in the file are loaded before
        // this one is added and saved.
        FMobileConfig config = (FMobileConfig) getProviderInstance();
        synchronized (config.usersCID) {
            config.usersCID.put(username, cid);
        }
        try {
            // The whole configuration is handed to the current environment after each addition,
            // outside the map lock. A failure is only logged, and the new CID stays in memory.
            FRContext.getCurrentEnv().writeResource(config);
        } catch (Exception e) {
            FRLogger.getLogger().error("Failed to save " + config.fileName() + ": " + e.getMessage(), e);
        }
    }

    @Override
    public String fileName() {
        return "fmobile.xml";
    }

    @Override
    public String getQrcodeImageID4FS() {
        return qrcodeImageID4FS;
    }

    @Override
    public void setQrcodeImageID4FS(String id) {
        this.qrcodeImageID4FS = id;
    }

    @Override
    public String getQrcodeServerName() {
        return qrcodeServerName;
    }

    @Override
    public void setQrcodeServerName(String serverName) {
        this.qrcodeServerName = serverName;
    }

    @Override
    public void setQrcodeServerUrl(String serverUrl) {
        this.qrcodeServerUrl = serverUrl;
    }

    @Override
    public String getPhoneLaunchImageID() {
        return phoneLaunchImageID;
    }

    @Override
    public void setPhoneLaunchImageID(String id) {
        this.phoneLaunchImageID = id;
    }

    @Override
    public String getPadLaunchImageID() {
        return padLaunchImageID;
    }

    @Override
    public void setPadLaunchImageID(String id) {
        this.padLaunchImageID = id;
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Only child tags carry values; the FMobileConfig root tag itself is skipped.
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("QRCode".equals(tag)) {
            qrcodeImageID4FS = reader.getAttrAsString("imageID", null);
            qrcodeServerName = reader.getAttrAsString("serverName", null);
            qrcodeServerUrl = reader.getAttrAsString("serverUrl", null);
        } else if ("LaunchImage".equals(tag)) {
            phoneLaunchImageID = reader.getAttrAsString("phone", null);
            padLaunchImageID = reader.getAttrAsString("pad", null);
        } else if ("UserCID".equals(tag)) {
            synchronized (usersCID) {
                // A missing attribute is stored as an empty string rather than null, and if the
                // file repeats a username, the last CID wins.
                usersCID.put(reader.getAttrAsString("username", ""), reader.getAttrAsString("cid", ""));
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("QRCode").attr("imageID", qrcodeImageID4FS).attr("serverName", qrcodeServerName)
                .attr("serverUrl", qrcodeServerUrl).end();
        writer.startTAG("LaunchImage").attr("phone", phoneLaunchImageID).attr("pad", padLaunchImageID).end();
        // The lock is held while iterating, so a concurrent addUsersCID cannot change the map
        // during the write.
        synchronized (usersCID) {
            for (Map.Entry<String, String> entry : usersCID.entrySet()) {
                writer.startTAG("UserCID").attr("username", entry.getKey()).attr("cid", entry.getValue()).end();
            }
        }
        writer.end();
    }
}
