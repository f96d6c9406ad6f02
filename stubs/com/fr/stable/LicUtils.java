package com.fr.stable;

import com.fr.json.JSONObject;

import java.io.OutputStream;

/**
 * Stand-in for the licence reader: this build has no licence, so it always finds none.
 * Decoding gives nothing, and no item or licence JSON is ever found.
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
     * @return the licence as JSON: always null, there is no licence
     */
    public static JSONObject getJsonFromLic() {
        return null;
    }
}
