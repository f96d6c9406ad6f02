/*
 * Stand-in for the Xinge push service SDK (com.tencent.xinge), which is not served here. Nothing
 * is sent over the network: every push is kept in memory, so a run or a test can read what was
 * pushed (getPushed) and clear it (clearPushed).
 */
package com.tencent.xinge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Client of the push service for one app (access id and secret key).
 */
public class XingeApp {

    /**
     * Push to devices of all kinds.
     */
    public static final int DEVICE_ALL = 0;
    /**
     * iOS production environment.
     */
    public static final int IOSENV_PROD = 1;
    /**
     * iOS development environment.
     */
    public static final int IOSENV_DEV = 2;

    private static final List<Pushed> PUSHED = Collections.synchronizedList(new ArrayList<Pushed>());

    private final long accessId;
    private final String secretKey;

    public XingeApp(long accessId, String secretKey) {
        this.accessId = accessId;
        this.secretKey = secretKey;
    }

    /**
     * Pushes an Android message to the accounts.
     *
     * @return 0, the service's code for success
     */
    public int pushAccountList(int deviceType, List<String> accounts, Message message) {
        PUSHED.add(new Pushed(accessId, secretKey, deviceType, accounts, message, 0));
        return 0;
    }

    /**
     * Pushes an iOS message to the accounts in the given environment.
     *
     * @return 0, the service's code for success
     */
    public int pushAccountList(int deviceType, List<String> accounts, MessageIOS message, int environment) {
        PUSHED.add(new Pushed(accessId, secretKey, deviceType, accounts, message, environment));
        return 0;
    }

    /**
     * @return the pushes so far, oldest first
     */
    public static List<Pushed> getPushed() {
        synchronized (PUSHED) {
            return new ArrayList<Pushed>(PUSHED);
        }
    }

    public static void clearPushed() {
        PUSHED.clear();
    }

    /**
     * One push as it was handed to the service.
     */
    public static class Pushed {
        private final long accessId;
        private final String secretKey;
        private final int deviceType;
        private final List<String> accounts;
        private final Object message;
        private final int environment;

        Pushed(long accessId, String secretKey, int deviceType, List<String> accounts, Object message, int environment) {
            this.accessId = accessId;
            this.secretKey = secretKey;
            this.deviceType = deviceType;
            this.accounts = accounts == null ? new ArrayList<String>() : new ArrayList<String>(accounts);
            this.message = message;
            this.environment = environment;
        }

        public long getAccessId() {
            return accessId;
        }

        public String getSecretKey() {
            return secretKey;
        }

        public int getDeviceType() {
            return deviceType;
        }

        public List<String> getAccounts() {
            return accounts;
        }

        /**
         * @return a Message (Android) or a MessageIOS
         */
        public Object getMessage() {
            return message;
        }

        /**
         * @return the iOS environment, 0 for Android
         */
        public int getEnvironment() {
            return environment;
        }
    }
}
