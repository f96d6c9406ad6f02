package com.fr.general.http;

import com.fr.general.FRLogger;
import com.fr.json.JSONObject;

import javax.servlet.http.HttpServletRequest;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A small HTTP client on HttpURLConnection: sends one request with parameters, headers and an
 * optional body, and reads the reply's code, headers and body. The request is sent when the reply
 * is first asked for; release() closes the connection.
 */
public class HttpClient {

    /**
     * 10 * 1000 = 10000 ms to open the connection.
     */
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    /**
     * 10 * 60 * 1000 = 600000 ms, ten minutes, between reads, so slow replies are not cut off.
     */
    private static final int READ_TIMEOUT = 10 * 60 * 1000;

    private final String url;
    private final Map params;
    private boolean post;
    private byte[] content;
    private String charSet = "UTF-8";
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    private HttpURLConnection connection;
    /**
     * Stays -1 until a reply came, and is set back to -1 when the request fails.
     */
    private int responseCode = -1;
    /**
     * Kept after the first read, since the reply stream can be read only once.
     */
    private String responseText;

    public HttpClient(String url) {
        this(url, null, false);
    }

    /**
     * A GET request with the parameters in the query string.
     */
    public HttpClient(String url, Map params) {
        this(url, params, false);
    }

    /**
     * A request with the parameters, sent as a form body when post is set, else in the query
     * string. The map is read when the request is sent, so later changes to it count.
     */
    public HttpClient(String url, Map params, boolean post) {
        this.url = url;
        this.params = params;
        this.post = post;
    }

    /**
     * Sends the bytes as the request body (a POST); the parameters then go in the query string.
     */
    public void setContent(byte[] content) {
        this.content = content;
        // An explicit body makes the request a POST, and the parameters move to the query string.
        this.post = true;
    }

    /**
     * Sends the request as a GET.
     */
    public void asGet() {
        this.post = false;
        this.content = null;
    }

    /**
     * Sets request headers from a JSON object text of header names and values.
     */
    public void setHeader(String jsonHeaders) {
        if (jsonHeaders == null || jsonHeaders.trim().length() == 0) {
            return;
        }
        try {
            JSONObject jo = new JSONObject(jsonHeaders);
            for (Iterator it = jo.keys(); it.hasNext(); ) {
                String name = (String) it.next();
                // Values that are not strings are sent as their String.valueOf text. A later
                // header of the same name replaces the earlier one.
                headers.put(name, String.valueOf(jo.get(name)));
            }
        } catch (Exception e) {
            // Bad JSON is only logged; headers set before stay.
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * The charset of the encoded parameters and, when the reply names none, of the reply text.
     */
    public void setCharSet(String charSet) {
        if (charSet != null && charSet.length() > 0) {
            this.charSet = charSet;
        }
    }

    /**
     * The reply's status code; -1 when no reply came.
     */
    public int getResponseCode() {
        connect();
        return responseCode;
    }

    /**
     * Whether the server answered at all (with any status). The connection is released.
     */
    public boolean isServerAlive() {
        try {
            // Any status counts, e.g. 500 still means the server answered.
            return getResponseCode() > 0;
        } finally {
            release();
        }
    }

    /**
     * The reply's body (the error body for a failure status); null when no reply came.
     */
    public InputStream getResponseStream() {
        if (connect() == null) {
            return null;
        }
        try {
            // HttpURLConnection.getInputStream throws for codes of 400 and up, so the error stream
            // is read then. It can be null when the server sent no body.
            return responseCode >= HttpURLConnection.HTTP_BAD_REQUEST
                    ? connection.getErrorStream() : connection.getInputStream();
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * The reply's body as text, in the charset the reply names or else the one set; null when no
     * reply came.
     */
    public String getResponseText() {
        if (responseText != null) {
            return responseText;
        }
        InputStream in = getResponseStream();
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Charset from the reply's Content-Type, else the one set.
            responseText = new String(out.toByteArray(), replyCharset());
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        } finally {
            try {
                in.close();
            } catch (IOException ignore) {
                // nothing to do
            }
        }
        return responseText;
    }

    /**
     * The reply's headers, by name to values; empty when no reply came.
     */
    public Map<String, List<String>> getAllHeader() {
        if (connect() == null) {
            return Collections.emptyMap();
        }
        // HttpURLConnection puts the status line under the null key.
        return connection.getHeaderFields();
    }

    /**
     * Closes the connection.
     */
    public void release() {
        // The field is kept, so connect does not send the request a second time.
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * The body of a request: the bytes kept under the "__inputstream__" attribute when the body
     * was read before, else the request's own stream.
     */
    public static InputStream getInputStream(HttpServletRequest req) throws IOException {
        // The servlet input stream can be read only once, so a body read earlier is taken from the
        // stored bytes. Each call gives a new stream from the start.
        Object kept = req.getAttribute("__inputstream__");
        if (kept instanceof byte[]) {
            return new ByteArrayInputStream((byte[]) kept);
        }
        return req.getInputStream();
    }

    private HttpURLConnection connect() {
        if (connection != null) {
            // Once a connection was opened, the request is never sent again: a failed one keeps
            // giving null, a good one the same connection.
            return responseCode > 0 ? connection : null;
        }
        try {
            String query = encodeParams();
            // Parameters form the body only for a POST with no explicit content; otherwise they go
            // in the query string.
            boolean formBody = post && content == null;
            String target = url;
            if (!formBody && query.length() > 0) {
                target = url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
            }
            connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod(post ? "POST" : "GET");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (post) {
                // Encoded in the same charset that the Content-Type below names.
                byte[] body = formBody ? query.getBytes(charSet) : content;
                if (formBody) {
                    // Set after the custom headers, so it replaces a Content-Type given through
                    // setHeader.
                    connection.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded; charset=" + charSet);
                }
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            // Reading the code sends the request and waits for the reply.
            responseCode = connection.getResponseCode();
        } catch (IOException e) {
            // Only the message is logged; callers see null and a code of -1.
            FRLogger.getLogger().error("Request to " + url + " failed: " + e.getMessage());
            responseCode = -1;
            return null;
        }
        return connection;
    }

    private String encodeParams() throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Object o : params.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            // Entries with a null key are skipped; a null value is sent empty, e.g. {a=null} gives
            // "a=".
            if (entry.getKey() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            // URLEncoder does form encoding: a space becomes "+", e.g. "a b" gives "a+b".
            sb.append(URLEncoder.encode(String.valueOf(entry.getKey()), charSet));
            sb.append('=');
            sb.append(URLEncoder.encode(entry.getValue() == null ? "" : String.valueOf(entry.getValue()), charSet));
        }
        return sb.toString();
    }

    private String replyCharset() {
        String type = connection == null ? null : connection.getContentType();
        if (type != null) {
            for (String part : type.split(";")) {
                String p = part.trim();
                // Matched without regard to case, e.g. `text/html; Charset="ISO-8859-1"` gives
                // ISO-8859-1.
                if (p.toLowerCase().startsWith("charset=")) {
                    return p.substring("charset=".length()).replace("\"", "").trim();
                }
            }
        }
        return charSet;
    }
}
