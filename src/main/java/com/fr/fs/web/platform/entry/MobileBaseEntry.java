package com.fr.fs.web.platform.entry;

import com.fr.fs.control.EntryControl;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * An entry shown on some kinds of device only: mobileDeviceConfig is a bit mask of the devices,
 * 1 PC, 2 pad and 4 phone, so 7 (the default) means all of them.
 */
public abstract class MobileBaseEntry extends BaseEntry {

    private static final long serialVersionUID = 1L;

    /**
     * All devices.
     */
    public static final long ALL_DEVICES = 7L;

    /**
     * 7 is 1 | 2 | 4, so a new entry shows on PC, pad and phone until a mask is set or parsed.
     */
    private long mobileDeviceConfig = ALL_DEVICES;

    protected MobileBaseEntry() {
    }

    public long getMobileDeviceConfig() {
        return mobileDeviceConfig;
    }

    public void setMobileDeviceConfig(long mobileDeviceConfig) {
        this.mobileDeviceConfig = mobileDeviceConfig;
    }

    /**
     * Adds "mobileDeviceConfig" and "parentDeviceConfig", the devices of the parent folder (all
     * devices at the top), as an entry shows only where both allow it.
     */
    protected void addJSONConfig(JSONObject jo, boolean forShow) throws JSONException {
        super.addJSONConfig(jo, forShow);
        jo.put("mobileDeviceConfig", mobileDeviceConfig);
        long parentConfig = ALL_DEVICES;
        // A negative parent id means the entry sits at the top, so the parent limit stays at all
        // devices.
        if (getParentId() >= 0) {
            Entry parent = EntryControl.getInstance().getEntry(0, getParentId());
            // A parent that is not found, or is not a MobileBaseEntry, also leaves all devices
            // allowed.
            if (parent instanceof MobileBaseEntry) {
                parentConfig = ((MobileBaseEntry) parent).getMobileDeviceConfig();
            }
        }
        jo.put("parentDeviceConfig", parentConfig);
    }

    public void parseJSON(JSONObject jo) throws JSONException {
        super.parseJSON(jo);
        // Without the key the current mask is kept, so a config that leaves it out does not reset
        // it.
        if (jo.has("mobileDeviceConfig")) {
            setMobileDeviceConfig(jo.getLong("mobileDeviceConfig"));
        }
    }
}
