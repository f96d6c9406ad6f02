/*
 * Stand-in for the Xinge push service SDK (com.tencent.xinge), which is not served here: a plain
 * holder of what a message carries.
 */
package com.tencent.xinge;

import java.util.HashMap;
import java.util.Map;

/**
 * An Android notification: title, content and custom key-values for the app.
 */
public class Message {

    private String title;
    private String content;
    private Map<String, Object> custom = new HashMap<String, Object>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Map<String, Object> getCustom() {
        return custom;
    }

    public void setCustom(Map<String, Object> custom) {
        this.custom = custom == null ? new HashMap<String, Object>() : custom;
    }
}
