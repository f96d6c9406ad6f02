package com.fr.fs.device;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The mobile devices one user has logged in with, at most one per MAC address. Stored in the
 * platform config as a "UserDevice" tag.
 */
public class UserDevice implements XMLable, Serializable {

    private static final long serialVersionUID = 1L;

    public static final String XML_TAG = "UserDevice";

    private String username;
    private List<DeviceInfo> devices = new ArrayList<DeviceInfo>();

    public UserDevice() {
    }

    public UserDevice(String username, DeviceInfo deviceInfo) {
        this.username = username;
        addDeviceInfo(deviceInfo);
    }

    public String getUsername() {
        return username;
    }

    /**
     * Adds a device; a device with the same MAC address is replaced.
     */
    public synchronized void addDeviceInfo(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return;
        }
        // Removing first keeps at most one device per MAC address. The new device always goes to
        // the end of the list, even when it replaces one.
        removeDevices(deviceInfo.getMacAddress(), null);
        devices.add(deviceInfo);
    }

    /**
     * Tells whether the device with that MAC address is allowed for the user.
     */
    public synchronized boolean matchMacAddress(String macAddress) {
        // The first device with the address decides. An unknown address is not allowed.
        for (DeviceInfo device : devices) {
            if (ComparatorUtils.equals(device.getMacAddress(), macAddress)) {
                return device.isPassed();
            }
        }
        return false;
    }

    /**
     * Removes the device with that MAC address.
     *
     * @param macAddress the device's MAC address
     * @param isPassed   "true" or "false" to remove it only when it is (or is not) allowed;
     *                   blank to remove it either way
     */
    public synchronized void unbind(String macAddress, String isPassed) {
        // Boolean.valueOf takes only "true" (in any case) as true. Any other non-blank text, such
        // as "yes", removes the device only when it is not allowed.
        removeDevices(macAddress, StringUtils.isBlank(isPassed) ? null : Boolean.valueOf(isPassed));
    }

    /**
     * The callers hold the lock. A null passed matches a device whatever its state.
     */
    private void removeDevices(String macAddress, Boolean passed) {
        Iterator<DeviceInfo> it = devices.iterator();
        while (it.hasNext()) {
            DeviceInfo device = it.next();
            if (ComparatorUtils.equals(device.getMacAddress(), macAddress)
                    && (passed == null || passed.booleanValue() == device.isPassed())) {
                it.remove();
            }
        }
    }

    public synchronized boolean isEmpty() {
        return devices.isEmpty();
    }

    /**
     * @return one JSON object per device
     */
    public synchronized JSONArray toJSONArray() throws JSONException {
        JSONArray array = new JSONArray();
        for (DeviceInfo device : devices) {
            array.put(device.toJSONObject());
        }
        return array;
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Clearing first makes a second read replace the devices instead of adding to them.
        username = reader.getAttrAsString("username", null);
        devices.clear();
        reader.readXMLObject(new XMLReadable() {
            @Override
            public void readXML(XMLableReader reader) {
                // Child tags other than DeviceInfo are skipped.
                if (reader.isChildNode() && DeviceInfo.XML_TAG.equals(reader.getTagName())) {
                    DeviceInfo device = new DeviceInfo();
                    reader.readXMLObject(device);
                    devices.add(device);
                }
            }
        });
    }

    @Override
    public synchronized void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (username != null) {
            writer.attr("username", username);
        }
        for (DeviceInfo device : devices) {
            device.writeXML(writer);
        }
        writer.end();
    }

    @Override
    public synchronized Object clone() throws CloneNotSupportedException {
        UserDevice clone = (UserDevice) super.clone();
        // The list is copied, so adding or removing devices on the clone leaves this one's list
        // alone. The DeviceInfo objects themselves are shared.
        clone.devices = new ArrayList<DeviceInfo>(devices);
        return clone;
    }
}
