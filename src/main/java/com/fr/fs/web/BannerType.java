package com.fr.fs.web;

/**
 * What the platform's top banner shows; stored in the config as its int code.
 */
public enum BannerType {
    /**
     * The ints, not the declaration order, are what configs store; changing a number changes what
     * saved settings mean.
     */
    TITLE_ONLY(0), IMAGE_ONLY(1), IMAGE_WITH_TITLE(2);

    private final int code;

    BannerType(int code) {
        this.code = code;
    }

    public int toInt() {
        return code;
    }

    /**
     * The banner type of a code; an unknown code gives the image with the title.
     */
    public static BannerType parse(int code) {
        for (BannerType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        // Any unknown code, e.g. 5, falls back here.
        return IMAGE_WITH_TITLE;
    }
}
