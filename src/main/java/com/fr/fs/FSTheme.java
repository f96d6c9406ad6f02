package com.fr.fs;

import java.util.regex.Pattern;

/**
 * Makes the style sheet of the platform's frame from the colours of its colour scheme.
 */
public final class FSTheme {

    private static final FSTheme INSTANCE = new FSTheme();

    /**
     * Colours as CSS takes them: "#3F8CE8", "rgb(1, 2, 3)", "white" and the like.
     */
    private static final Pattern COLOR = Pattern.compile("#[0-9a-fA-F]{3,8}|rgba?\\([0-9.,% ]+\\)|[a-zA-Z]+");

    private FSTheme() {
    }

    public static FSTheme getInstance() {
        return INSTANCE;
    }

    /**
     * The CSS rules colouring the menu, the menu icons, the platform name and the logo area. A
     * value that is not a colour leaves its rule out.
     */
    public String importStyle(String menuColor, String iconColor, String nameColor, String logoColor) {
        StringBuilder css = new StringBuilder();
        rule(css, ".fs-menu", "background-color", menuColor);
        rule(css, ".fs-menu .fs-icon", "color", iconColor);
        rule(css, ".fs-banner .fs-name", "color", nameColor);
        rule(css, ".fs-banner .fs-logo", "background-color", logoColor);
        return css.toString();
    }

    private static void rule(StringBuilder css, String selector, String property, String color) {
        // Only whole matches pass, so a value holding ";" or "}" can't close the rule and add
        // others; a null value leaves the rule out.
        if (color == null || !COLOR.matcher(color.trim()).matches()) {
            return;
        }
        // The trimmed colour is written, so " #fff " gives ".fs-menu{background-color:#fff;}".
        css.append(selector).append('{').append(property).append(':').append(color.trim()).append(";}");
    }
}
