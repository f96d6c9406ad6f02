package com.fr.stable;

import com.fr.json.JSONObject;

import java.io.OutputStream;

/**
 * Stand-in for the licence reader: this build has no licence, so it always finds none.
 * Decoding gives nothing, no item is ever found, and the licence JSON is empty.
 */
public class LicUtils {

    private LicUtils() {
    }

    /**
     * Nothing to lock or retry: there is no licence to read.
     */
    public static void retryLicLock() {
    }

    /**
     * Decodes licence bytes into the stream: finds no licence, so writes nothing.
     */
    public static void decode(byte[] bytes, OutputStream out) throws Exception {
        throw new Exception("no licence");
    }

    /**
     * @return the licence item of the key: always null, there is no licence
     */
    public static String getItemFromLic(String key) {
        return null;
    }

    /**
     * @return the licence as JSON: always empty, there is no licence (callers read its items
     * with opt, and some also skip a null)
     */
    public static JSONObject getJsonFromLic() {
        return new JSONObject();
    }
}
