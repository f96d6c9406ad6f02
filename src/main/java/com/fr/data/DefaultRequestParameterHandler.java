package com.fr.data;

import com.fr.json.JSONObject;
import com.fr.stable.fun.RequestParameterHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The request parameter handler used when no plugin gives one.
 */
public class DefaultRequestParameterHandler implements RequestParameterHandler {

    /**
     * Request parameter holding further parameters as one JSON object.
     */
    private static final String JSON_PARAMETERS = "__parameters__";

    /**
     * Request attribute holding the captured request body.
     */
    private static final String INPUT_STREAM = "__inputstream__";

    private static final DefaultRequestParameterHandler INSTANCE = new DefaultRequestParameterHandler();

    public static DefaultRequestParameterHandler getInstance() {
        return INSTANCE;
    }

    public Object getParameterFromRequest(HttpServletRequest req, String key) {
        return req.getParameter(key);
    }

    public Object getParameterFromAttribute(HttpServletRequest req, String key) {
        return req.getAttribute(key);
    }

    /**
     * Looks the key up in the JSON object of the "__parameters__" request parameter; a missing or
     * malformed object gives null.
     */
    public Object getParameterFromJSONParameters(HttpServletRequest req, String key) {
        String json = req.getParameter(JSON_PARAMETERS);
        // A missing or blank value gives null without parsing.
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return new JSONObject(json).opt(key);
        } catch (Exception e) {
            return null;
        }
    }

    public Object getParameterFromSession(HttpServletRequest req, String key) {
        HttpSession session = req.getSession(false);
        // Passing false reads the session without creating one.
        return session == null ? null : session.getAttribute(key);
    }

    /**
     * Looks the key up in the captured request body, read as URL-encoded form fields in UTF-8.
     */
    public Object getParameterFromRequestInputStream(HttpServletRequest req, String key) {
        Object content = req.getAttribute(INPUT_STREAM);
        // Gives null when no body was captured as bytes or when no key is given.
        if (!(content instanceof byte[]) || key == null) {
            return null;
        }
        String body = new String((byte[]) content, StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            // A pair without "=" is a name with an empty value: "a&b=2" gives "" for a and "2" for
            // b.
            String name = eq < 0 ? pair : pair.substring(0, eq);
            try {
                // Names are compared after decoding, so "my%20key" matches "my key"; the first
                // matching pair wins.
                if (key.equals(URLDecoder.decode(name, "UTF-8"))) {
                    return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                }
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // A malformed escape such as "%zz" ends the search with null, even if a later pair
                // would match.
                return null;
            }
        }
        return null;
    }
}
