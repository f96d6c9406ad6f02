package com.fr.general;

import java.util.HashMap;
import java.util.Map;

/**
 * Who a request that is being logged comes from: its IP address, user name, user role and
 * browser, given to the records written while it runs.
 */
public class LogDuration {

    /**
     * Only non-null values are stored, so the map never holds a null value.
     */
    private final Map<String, Object> parameters = new HashMap<String, Object>();

    /**
     * Null values are left out.
     */
    public LogDuration(String ip, String username, String userrole, String browser) {
        put("ip", ip);
        put("username", username);
        put("userrole", userrole);
        put("browser", browser);
    }

    private void put(String key, String value) {
        if (value != null) {
            parameters.put(key, value);
        }
    }

    /**
     * @return a copy of the values under the record column names "ip", "username", "userrole"
     *         and "browser"
     */
    public Map durationParameters() {
        // A copy, so callers can change the map without touching this duration.
        return new HashMap<String, Object>(parameters);
    }
}
