package com.fr.stable;

import com.fr.plugin.ExtraClassManager;
import com.fr.stable.fun.CustomPasswordCryptProcessor;

/**
 * Text codings: the cjk coding that carries any text in plain ASCII, and password coding.
 * <p>
 * The cjk coding writes each character above 127, and '[' and ']', as its hexadecimal code;
 * a run of such characters goes in one pair of brackets, separated by commas:
 * "a中文" becomes "a[4e2d,6587]".
 */
public final class CodeUtils {

    /** Marks a password coded by {@link #passwordEncode}. */
    private static final String PASSWORD_MARK = "___";
    /** Mixed into each character of a coded password. */
    private static final int[] PASSWORD_KEY = {19, 78, 10, 15, 100, 213, 43, 23};

    private CodeUtils() {
    }

    /**
     * @return the text in cjk coding, null for null
     */
    public static String cjkEncode(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        boolean inGroup = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Brackets are coded too, so a literal '[' can't be read back as the start of a group:
            // "[x]" gives "[5b]x[5d]".
            if (c > 127 || c == '[' || c == ']') {
                // Codes have no padding: 'é' (0xe9) is written "e9".
                sb.append(inGroup ? ',' : '[').append(Integer.toHexString(c));
                inGroup = true;
            } else {
                if (inGroup) {
                    sb.append(']');
                    inGroup = false;
                }
                sb.append(c);
            }
        }
        // Closes a group still open at the end of the text.
        if (inGroup) {
            sb.append(']');
        }
        return sb.toString();
    }

    /**
     * Turns the cjk coding back into the text. Brackets that don't hold hexadecimal codes are
     * kept as they are, so plain text comes back unchanged.
     *
     * @return the decoded text, null for null
     */
    public static String cjkDecode(String text) {
        // Text without '[' holds no group and is returned as is.
        if (text == null || text.indexOf('[') < 0) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '[') {
                int end = text.indexOf(']', i + 1);
                // An unclosed '[' or a group that isn't all hexadecimal is copied literally, and
                // scanning goes on with the next character.
                String decoded = end < 0 ? null : decodeGroup(text.substring(i + 1, end));
                if (decoded != null) {
                    sb.append(decoded);
                    i = end + 1;
                    continue;
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    /**
     * @return the characters of comma-separated hexadecimal codes, null if a code is not one
     */
    private static String decodeGroup(String group) {
        if (group.length() == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // The -1 limit keeps empty trailing parts, so "4e2d," is rejected instead of read as one
        // code.
        for (String code : group.split(",", -1)) {
            // A char needs at most four hex digits (0xffff), so a longer code can't come from
            // cjkEncode and the group stays as text.
            if (code.length() == 0 || code.length() > 4) {
                return null;
            }
            int value = 0;
            for (int k = 0; k < code.length(); k++) {
                int digit = Character.digit(code.charAt(k), 16);
                if (digit < 0) {
                    return null;
                }
                value = value * 16 + digit;
            }
            sb.append((char) value);
        }
        return sb.toString();
    }

    /**
     * Decodes a text that came from a request: cjk-coded parts are decoded, the rest is kept.
     *
     * @return the decoded text, null for null
     */
    public static String decodeText(String text) {
        // The same as cjkDecode, so plain request text passes through unchanged.
        return cjkDecode(text);
    }

    /**
     * Codes a password for storing in a file, in a form {@link #passwordDecode} reverses.
     *
     * @return the coded password, null for null
     */
    public static String passwordEncode(String password) {
        if (password == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(PASSWORD_MARK);
        for (int i = 0; i < password.length(); i++) {
            // Each character is XORed with the key, which repeats every 8 characters; XOR undoes
            // itself, which is how passwordDecode reverses it.
            int coded = password.charAt(i) ^ PASSWORD_KEY[i % PASSWORD_KEY.length];
            String hex = Integer.toHexString(coded);
            // Padded to four digits so passwordDecode can read fixed-width groups: a 2-character
            // password gives 3 + 8 = 11 characters.
            for (int pad = hex.length(); pad < 4; pad++) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Reverses {@link #passwordEncode}. A text that is not in that form is a plain password and
     * comes back unchanged.
     *
     * @return the plain password, null for null
     */
    public static String passwordDecode(String coded) {
        if (coded == null || !coded.startsWith(PASSWORD_MARK)
                || (coded.length() - PASSWORD_MARK.length()) % 4 != 0) {
            return coded;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = PASSWORD_MARK.length(), n = 0; i < coded.length(); i += 4, n++) {
            int value = 0;
            for (int k = i; k < i + 4; k++) {
                int digit = Character.digit(coded.charAt(k), 16);
                if (digit < 0) {
                    // A non-hex digit means the text isn't in the coded form; the whole input
                    // comes back, not a partial result.
                    return coded;
                }
                value = value * 16 + digit;
            }
            sb.append((char) (value ^ PASSWORD_KEY[n % PASSWORD_KEY.length]));
        }
        return sb.toString();
    }

    /**
     * Codes a password the way a plugin's password processor stores it. Without such a
     * processor passwords are stored as given, so the password comes back unchanged.
     */
    public static String customPasswordEncode(String password) {
        CustomPasswordCryptProcessor processor = ExtraClassManager.getInstance().getCustomPasswordCryptProcessor();
        return processor == null ? password : processor.encodePassword(password);
    }
}
