package com.fr.web;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * The browser a request comes from, read from its User-Agent header, and what it needs.
 */
public class Browser {

    private static final Pattern MSIE_VERSION = Pattern.compile("msie (\\d+)");
    private static final Pattern TRIDENT_VERSION = Pattern.compile("trident/(\\d+)");

    private final boolean ie;
    private final int ieVersion;
    private final boolean safari;

    private Browser(String userAgent) {
        // A missing header gives "", which matches nothing: not IE, not Safari.
        String ua = userAgent == null ? "" : userAgent.toLowerCase();
        Matcher msie = MSIE_VERSION.matcher(ua);
        Matcher trident = TRIDENT_VERSION.matcher(ua);
        // When a user agent holds both tokens, the MSIE number wins.
        if (msie.find()) {
            ie = true;
            ieVersion = Integer.parseInt(msie.group(1));
        } else if (trident.find()) {
            // Trident 7 is IE 11, Trident 4 is IE 8.
            ie = true;
            ieVersion = Integer.parseInt(trident.group(1)) + 4;
        } else {
            ie = false;
            ieVersion = 0;
        }
        // Chrome and Android browsers also put "safari" in their user agent, so they are left out.
        safari = ua.contains("safari") && !ua.contains("chrome") && !ua.contains("android");
    }

    /**
     * @param req the request
     * @return the browser the request comes from
     */
    public static Browser resolve(HttpServletRequest req) {
        return new Browser(req == null ? null : req.getHeader("User-Agent"));
    }

    /**
     * @return true for Internet Explorer, any version
     */
    public boolean isIE() {
        return ie;
    }

    /**
     * @return true when the browser lacks canvas (IE before 9) and needs the script that
     * stands in for it
     */
    public boolean shouldLoadCanvas() {
        // Non-IE browsers have ieVersion 0 but are caught by the ie test first.
        return ie && ieVersion < 9;
    }

    /**
     * @return false for Safari, which unpacks a zip that comes with its content type
     */
    public boolean shouldSetContentTypeOnZipDownload() {
        return !safari;
    }

    /**
     * Encodes a file name for the Content-Disposition header of a download: IE reads it URL
     * encoded, the others read the UTF-8 bytes as they are.
     *
     * @param fileName the file name
     * @return the encoded file name
     */
    public String getEncodedFileName4Download(String fileName) {
        if (fileName == null) {
            return null;
        }
        if (ie) {
            try {
                // URLEncoder writes a space as "+", which would stay in the name; "a b.xls"
                // becomes "a%20b.xls".
                return URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
            } catch (UnsupportedEncodingException e) {
                return fileName;
            }
        }
        // Each UTF-8 byte becomes one char of the same value, so a header written as ISO-8859-1
        // carries the UTF-8 bytes unchanged; "é" becomes two chars.
        return new String(fileName.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
    }
}
