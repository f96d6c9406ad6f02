package com.fr.base;

import com.fr.general.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.regex.Pattern;

/**
 * Static helpers turning values into text and numbers, and copying streams.
 */
public class Utils {

    /**
     * Leading zeros and bare points don't match: "0.5" and "-1e3" match, "007", ".5" and "1."
     * don't.
     */
    private static final Pattern NUMBER = Pattern.compile("[-+]?(0|[1-9]\\d*)(\\.\\d+)?([eE][-+]?\\d+)?");

    private Utils() {
    }

    /**
     * @return the text of a value: empty for null, whole doubles without ".0"
     */
    public static String objectToString(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Double || value instanceof Float) {
            // A Float goes through its own text, so 0.1f gives "0.1" rather than the digits of its
            // widened double.
            return doubleToString(value instanceof Float ? Double.parseDouble(value.toString()) : ((Number) value).doubleValue());
        }
        return value.toString();
    }

    /**
     * @return the number in plain notation without trailing zeros, e.g. 3.0 as "3" and 1e-7 as "0.0000001"
     */
    public static String doubleToString(double d) {
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            return String.valueOf(d);
        }
        // -0.0 equals 0 too, so it also gives "0", without a sign.
        if (d == 0) {
            return "0";
        }
        // valueOf uses the shortest digits of Double.toString, so 0.1 gives "0.1" and 1e20 gives
        // "100000000000000000000".
        return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
    }

    /**
     * Reads a number written in plain or scientific notation. A whole number gives an Integer, or
     * a Long or BigInteger when it is too big; any other a Double. Text with leading zeros, like
     * "007", stays text.
     *
     * @return the number, or null when the text is not a number
     */
    public static Number string2Number(String text) {
        if (text == null) {
            return null;
        }
        String s = text.trim();
        if (!NUMBER.matcher(s).matches()) {
            return null;
        }
        if (s.indexOf('.') < 0 && s.indexOf('e') < 0 && s.indexOf('E') < 0) {
            BigInteger big = new BigInteger(s.startsWith("+") ? s.substring(1) : s);
            // bitLength excludes the sign, so -2147483648 (31 bits) is an Integer and 2147483648
            // (32 bits) a Long.
            if (big.bitLength() < 32) {
                return Integer.valueOf(big.intValue());
            }
            if (big.bitLength() < 64) {
                return Long.valueOf(big.longValue());
            }
            return big;
        }
        // Any point or exponent gives a Double, even for a whole value: "1e3" gives 1000.0. An
        // exponent past the double range gives Infinity.
        return Double.valueOf(s);
    }

    /**
     * Copies all bytes of the stream into the other; neither is closed.
     */
    public static void copyBinaryTo(InputStream in, OutputStream out) throws IOException {
        IOUtils.copyBinaryTo(in, out);
    }

    /**
     * Reads all of a stream as text and closes it.
     *
     * @throws UnsupportedEncodingException when the charset is unknown
     * @throws UncheckedIOException         when the stream can't be read
     */
    public static String inputStream2String(InputStream in, String charset) throws UnsupportedEncodingException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            try {
                IOUtils.copyBinaryTo(in, bytes);
            } finally {
                // The stream is closed even when copying fails. A failure to close also ends up as
                // UncheckedIOException.
                in.close();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The bytes are decoded only once all are read, so characters whose bytes span two reads
        // stay whole.
        return new String(bytes.toByteArray(), charset);
    }
}
