package com.fr.fs.web;

/**
 * Constants of the management platform: the marker department and post that stand for "all",
 * the built-in role names and the preset colours of the look-and-feel settings.
 */
public class FSConstants {

    private FSConstants() {
    }

    /**
     * Company roles.
     */
    public static final class COMPANYROLE {
        /** Name of the department (under parent -2) that stands for all departments. */
        public static final String DEPARTMENT_ALL_NAME = "FS_DEPARTMENT_ALL";
        /** Name of the post that stands for all posts. */
        public static final String POST_ALL_NAME = "FS_POST_ALL";

        private COMPANYROLE() {
        }
    }

    /**
     * Custom roles.
     */
    public static final class CUSTOMROLE {
        /** Description given to the built-in super role. */
        public static final String COMPATIABLE_SUPER_SROLE_NAME = "FS_SUPER_ROLE";

        private CUSTOMROLE() {
        }
    }

    /**
     * Preset background colours of the login page; the setting stores an index into COLORS.
     */
    public static final class BACKGROUND_COLORS {
        /**
         * Saved settings hold an index, so only appending keeps their meaning; reordering or
         * removing changes what they show.
         */
        public static final String[] COLORS = {
                "#3F8CE8", "#2C3E50", "#1ABC9C", "#8E44AD", "#E67E22", "#C0392B"
        };

        private BACKGROUND_COLORS() {
        }
    }

    /**
     * Preset colour schemes: each one holds the logo, name, menu and icon colours.
     */
    public static final class COLOR_SCHEMES {
        /**
         * Each row needs all four colours in the order of the class comment.
         */
        public static final String[][] SCHEMES = {
                {"#3F8CE8", "#FFFFFF", "#2B3A4F", "#3F8CE8"},
                {"#1ABC9C", "#FFFFFF", "#34495E", "#1ABC9C"},
                {"#E67E22", "#FFFFFF", "#3B3B3B", "#E67E22"},
                {"#8E44AD", "#FFFFFF", "#2C2C3E", "#8E44AD"},
                {"#C0392B", "#FFFFFF", "#333333", "#C0392B"}
        };

        private COLOR_SCHEMES() {
        }
    }
}
