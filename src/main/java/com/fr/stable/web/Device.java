package com.fr.stable.web;

/**
 * The kind of device a request comes from: a desktop browser, a tablet or a phone.
 */
public enum Device {
    PC,
    PAD,
    PHONE;

    /**
     * Reads the kind of device from a browser's User-Agent header; an unknown or missing agent
     * counts as a desktop browser.
     *
     * @param userAgent the User-Agent header, may be null
     * @return the device
     */
    public static Device fromUserAgent(String userAgent) {
        if (userAgent == null) {
            return PC;
        }
        // Lowercased once so every test below ignores case, e.g. "iPad" matches "ipad".
        String ua = userAgent.toLowerCase();
        // Tablets are tested first: Android tablets send "android" without "mobile", and the phone
        // test below would catch every Android agent.
        if (ua.contains("ipad") || ua.contains("tablet")
                || (ua.contains("android") && !ua.contains("mobile"))) {
            return PAD;
        }
        if (ua.contains("iphone") || ua.contains("ipod") || ua.contains("android")
                || ua.contains("windows phone") || ua.contains("mobile")) {
            return PHONE;
        }
        return PC;
    }

    /**
     * @return true for a desktop browser
     */
    public boolean isPC() {
        return this == PC;
    }

    /**
     * @return true for a tablet
     */
    public boolean isPad() {
        return this == PAD;
    }

    /**
     * @return true for a phone
     */
    public boolean isPhone() {
        return this == PHONE;
    }

    /**
     * @return true for a tablet or a phone
     */
    public boolean isMobile() {
        return this != PC;
    }
}
