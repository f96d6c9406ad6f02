package com.fr.stable;

/**
 * Null-safe helpers for strings.
 */
public final class StringUtils {

    /** The empty string. */
    public static final String EMPTY = "";

    private StringUtils() {
    }

    /**
     * @return whether the text is null or has no characters
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * @return whether the text has at least one character
     */
    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    /**
     * @return whether the text is null, empty or only whitespace
     */
    public static boolean isBlank(String text) {
        if (text == null) {
            return true;
        }
        for (int i = 0; i < text.length(); i++) {
            // Character.isWhitespace does not count U+00A0, so a text holding only a no-break
            // space is not blank.
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return whether the text holds a character that is not whitespace
     */
    public static boolean isNotBlank(String text) {
        return !isBlank(text);
    }

    /**
     * @return whether the text holds the part; false when either is null
     */
    public static boolean contains(String text, String part) {
        return text != null && part != null && text.contains(part);
    }

    /**
     * @return the length of the text, 0 for null
     */
    public static int getLength(String text) {
        return text == null ? 0 : text.length();
    }

    /**
     * @return the text without leading and trailing whitespace, null for null
     */
    public static String trim(String text) {
        // String.trim removes only characters up to U+0020. A no-break space stays.
        return text == null ? null : text.trim();
    }

    /**
     * Joins the items with the separator between them; null items give empty parts.
     *
     * @return the joined text, empty for a null or empty array
     */
    public static String join(String separator, String[] items) {
        // A null or empty array gives "", not null.
        if (items == null || items.length == 0) {
            return EMPTY;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            // A null separator joins the items with nothing between them. For example, (",", {"a",
            // null, "b"}) gives "a,,b".
            if (i > 0 && separator != null) {
                sb.append(separator);
            }
            if (items[i] != null) {
                sb.append(items[i]);
            }
        }
        return sb.toString();
    }
}
