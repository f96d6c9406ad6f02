/*
 * Acts as a CallBackRecord that records nothing: both getRecord forms return an empty map, and the
 * prototype is the shared SINGLETON.
 */
package com.fr.write.config;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Collections;
import java.util.Map;

class NULLCallBackRecorder implements CallBackRecord, Serializable {

    public static final NULLCallBackRecorder SINGLETON = new NULLCallBackRecorder();

    @Override
    public Map getRecord() {
        return Collections.EMPTY_MAP;
    }

    @Override
    public Map getRecord(Connection conn, Object[] params) {
        return getRecord();
    }

    @Override
    public void setDMLConfig(DMLConfig config) {

    }

    @Override
    public CallBackRecord getPrototype() {
        return SINGLETON;
    }
}
