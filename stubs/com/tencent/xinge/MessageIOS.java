/*
 * Stand-in for the Xinge push service SDK (com.tencent.xinge), which is not served here: a plain
 * holder of what a message carries.
 */
package com.tencent.xinge;

import java.util.HashMap;
import java.util.Map;

/**
 * An iOS notification: alert text and custom key-values for the app.
 */
public class MessageIOS {

    private String alert;
    private Map<String, Object> custom = new HashMap<String, Object>();

    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public Map<String, Object> getCustom() {
        return custom;
    }

    public void setCustom(Map<String, Object> custom) {
        this.custom = custom == null ? new HashMap<String, Object>() : custom;
    }
}
