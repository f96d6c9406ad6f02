package com.fr.web.utils;

import com.fr.data.NetworkHelper;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Device;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Helpers for reading web requests and writing responses.
 */
public class WebUtils {

    private WebUtils() {
    }

    /**
     * @param req the request
     * @param key the parameter name
     * @return the decoded parameter, looked up in the request, its attributes and the HTTP
     * session; null when absent
     */
    public static String getHTTPRequestParameter(HttpServletRequest req, String key) {
        return NetworkHelper.getHTTPRequestParameter(req, key);
    }

    /**
     * @param req the request
     * @param key the parameter name
     * @return true only when the parameter is "true", in any case
     */
    public static boolean getHTTPRequestBoolParameter(HttpServletRequest req, String key) {
        return NetworkHelper.getHTTPRequestBoolParameter(req, key);
    }

    /**
     * @param req the request
     * @param key the parameter name
     * @return the parameter as a number, -1 when absent or not a number
     */
    public static int getHTTPRequestIntParameter(HttpServletRequest req, String key) {
        return NetworkHelper.getHTTPRequestIntParameter(req, key);
    }

    /**
     * @param req          the request
     * @param key          the parameter name
     * @param defaultValue the value when the parameter is absent or not a number
     * @return the parameter as a number
     */
    public static int getHTTPRequestIntParameter(HttpServletRequest req, String key, int defaultValue) {
        return NetworkHelper.getHTTPRequestIntParameter(req, key, defaultValue);
    }

    /**
     * @param req the request
     * @return the page number the request asks for in "pn", 0 when none
     */
    public static int receivePageNumber(HttpServletRequest req) {
        // Negative numbers become 0, e.g. pn=-3 gives 0; an absent or non-numeric pn gives 0 too.
        return Math.max(0, getHTTPRequestIntParameter(req, "pn", 0));
    }

    /**
     * Gathers the parameters a report session is run with: the text attributes of the HTTP
     * session (e.g. the logged-in user name), joined by the request parameters whose names they
     * don't already hold.
     *
     * @param req the request
     * @return a new map of the parameters
     */
    public static Map<String, Object> parameters4SessionIDInfor(HttpServletRequest req) {
        Map<String, Object> map = new HashMap<String, Object>();
        // false: gathering parameters must not create an HTTP session for a visitor who has none.
        HttpSession session = req.getSession(false);
        if (session != null) {
            for (Enumeration<String> names = session.getAttributeNames(); names.hasMoreElements(); ) {
                String name = names.nextElement();
                Object value = session.getAttribute(name);
                // Only text attributes are taken; other objects stored in the session never become
                // report parameters.
                if (value instanceof String) {
                    map.put(name, value);
                }
            }
        }
        for (Enumeration<String> names = req.getParameterNames(); names.hasMoreElements(); ) {
            String name = names.nextElement();
            String value = getHTTPRequestParameter(req, name);
            // Session values win over request parameters of the same name, so a request can't
            // override, e.g., the logged-in user name.
            if (value != null && !map.containsKey(name)) {
                map.put(name, value);
            }
        }
        return map;
    }

    /**
     * @param req the request
     * @return the device the request comes from
     */
    public static Device getDevice(HttpServletRequest req) {
        // A null request is allowed and gives a null user agent.
        return Device.fromUserAgent(req == null ? null : req.getHeader("User-Agent"));
    }

    /**
     * @param req the request
     * @return the locale the request asks for in "fr_locale" (e.g. "en_US"), else the browser's
     */
    public static Locale getLocale(HttpServletRequest req) {
        String name = getHTTPRequestParameter(req, "fr_locale");
        if (StringUtils.isNotBlank(name)) {
            // Both "en_US" and "en-US" give language and country; a third part is dropped, e.g.
            // "zh_CN_x" gives zh_CN.
            String[] parts = name.trim().split("[_-]");
            return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        }
        Locale locale = req.getLocale();
        return locale == null ? Locale.getDefault() : locale;
    }

    /**
     * @param req the request
     * @return the servlet URL, context path included
     */
    public static String createServletURL(HttpServletRequest req) {
        return NetworkHelper.createServletURL(req);
    }

    /**
     * Makes a writer on the response in the server's charset.
     *
     * @param res the response
     * @return the writer
     * @throws IOException when the response can't be written
     */
    public static PrintWriter createPrintWriter(HttpServletResponse res) throws IOException {
        return NetworkHelper.createPrintWriter(res);
    }

    /**
     * Makes a writer on the response in the given charset.
     *
     * @param res     the response
     * @param charset the charset, e.g. "UTF-8"
     * @return the writer
     * @throws IOException when the response can't be written
     */
    public static PrintWriter createPrintWriter(HttpServletResponse res, String charset) throws IOException {
        return NetworkHelper.createPrintWriter(res, charset);
    }

    /**
     * Writes a web page template, its ${...} fields filled from the map, as the response.
     *
     * @param tplPath      the template's resource path
     * @param res          the response
     * @param parameterMap the values of the fields
     * @throws IOException when the response can't be written
     */
    public static void writeOutTemplate(String tplPath, HttpServletResponse res, Map parameterMap) throws IOException {
        NetworkHelper.writeOutTemplate(tplPath, res, parameterMap);
    }

    /**
     * Sets the content type of a resource by its name's extension, in the response's charset.
     *
     * @param resource the resource name, e.g. "/com/fr/web/load.js"
     * @param res      the response
     */
    public static void setResourceContentType(String resource, HttpServletResponse res) {
        if (resource == null) {
            return;
        }
        // Matched regardless of case, e.g. "LOGO.PNG" gives image/png.
        String name = resource.toLowerCase();
        String type = null;
        if (name.endsWith(".js")) {
            type = "text/javascript";
        } else if (name.endsWith(".css")) {
            type = "text/css";
        } else if (name.endsWith(".html") || name.endsWith(".htm")) {
            type = "text/html";
        } else if (name.endsWith(".png")) {
            type = "image/png";
        } else if (name.endsWith(".gif")) {
            type = "image/gif";
        } else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            type = "image/jpeg";
        } else if (name.endsWith(".svg")) {
            type = "image/svg+xml";
        }
        // An unknown extension leaves the content type as it was.
        if (type == null) {
            return;
        }
        // Only text types get a charset, e.g. "text/css;charset=UTF-8"; image types never do.
        if (type.startsWith("text/") && res.getCharacterEncoding() != null) {
            type += ";charset=" + res.getCharacterEncoding();
        }
        res.setContentType(type);
    }

    /**
     * Turns a cell value into something a JSON object holds: numbers, booleans, text and JSON
     * stay as they are, a date becomes "yyyy-MM-dd HH:mm:ss", null becomes "" and anything else
     * its text.
     *
     * @param value the value
     * @return the JSON value
     */
    public static Object object2JSONable(Object value) {
        if (value == null) {
            // Returns "" rather than null, so a caller always gets a value to put.
            return StringUtils.EMPTY;
        }
        if (value instanceof Number || value instanceof Boolean || value instanceof String
                || value instanceof JSONObject || value instanceof JSONArray) {
            return value;
        }
        if (value instanceof Date) {
            // A new format on every call, since SimpleDateFormat is not thread-safe; it uses the
            // server's time zone, e.g. noon UTC reads 20:00:00 on a UTC+8 server.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        return GeneralUtils.objectToString(value);
    }
}
