/*
 * Holds one device's MAC address, name and allowed flag, and writes them out as JSON for pages and
 * as an XML tag with attributes; readXML reads the same attribute names back.
 */
package com.fr.fs.device;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * One mobile device a user logged in with: its MAC address, its name and whether it is allowed
 * (bound) for that user.
 */
public class DeviceInfo implements XMLable, Serializable {

    private static final long serialVersionUID = 1L;

    public static final String XML_TAG = "DeviceInfo";

    private String macAddress;
    private String deviceName;
    private boolean passed;

    public DeviceInfo() {
    }

    public DeviceInfo(String macAddress, String deviceName, boolean passed) {
        this.macAddress = macAddress;
        this.deviceName = deviceName;
        this.passed = passed;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public boolean isPassed() {
        return passed;
    }

    /**
     * The JSON keys ("macaddress", "devname") differ from the XML attribute names, so the two
     * forms are not interchangeable.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("macaddress", macAddress);
        jo.put("devname", deviceName);
        jo.put("passed", passed);
        return jo;
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Only attributes are read; an absent attribute gives null for the strings and false for
        // passed.
        if (reader.isAttr()) {
            macAddress = reader.getAttrAsString("macAddress", null);
            deviceName = reader.getAttrAsString("deviceName", null);
            passed = reader.getAttrAsBoolean("passed", false);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // Null strings are left out, so reading the tag back yields null again; passed is always
        // written.
        if (macAddress != null) {
            writer.attr("macAddress", macAddress);
        }
        if (deviceName != null) {
            writer.attr("deviceName", deviceName);
        }
        writer.attr("passed", passed);
        writer.end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is enough here, since every field is a String or a boolean.
        return super.clone();
    }
}
