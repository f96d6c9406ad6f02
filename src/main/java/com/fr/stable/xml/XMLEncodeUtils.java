package com.fr.stable.xml;

import java.util.Base64;

/**
 * Turns binary data into text that fits in an XML element, and back.
 */
public class XMLEncodeUtils {

    /**
     * Not instantiable; all methods are static.
     */
    private XMLEncodeUtils() {
    }

    /**
     * Encodes bytes as Base64 text; null gives an empty text.
     */
    public static String encodeBytesAsString(byte[] data) {
        // The plain encoder writes one unbroken line, which decodeStringAsBytes reads back.
        return data == null ? "" : Base64.getEncoder().encodeToString(data);
    }

    /**
     * Decodes Base64 text, ignoring line breaks and other whitespace; null gives no bytes.
     *
     * @throws IllegalArgumentException if the text is not Base64
     */
    public static byte[] decodeStringAsBytes(String text) {
        // The MIME decoder lets text wrapped over several lines in an XML element still decode.
        return text == null ? new byte[0] : Base64.getMimeDecoder().decode(text);
    }
}
