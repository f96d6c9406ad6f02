/*
 * Reads request parameters, builds servlet URLs and prepares response writers for the web layer.
 * Every parameter getter funnels into getHTTPRequestEncodeParameter. That method asks a
 * RequestParameterHandler (a plugin-supplied one if registered, otherwise the default) to search a
 * fixed chain of sources, then URL-decodes the value it finds. The typed getters convert that
 * string and fall back to false, -1 or a given default. createPrintWriter fixes the response
 * charset and content type before wrapping the output stream, and writeOutTemplate renders a
 * template through it.
 */
package com.fr.data;

import com.fr.base.TemplateUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.ManagerFactory;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.RequestParameterHandler;
import com.fr.stable.plugin.ExtraClassManagerProvider;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 网络工具辅助类.
 */
public class NetworkHelper {
    /**
     * 创建访问链接: 上下文路径加servlet映射.
     *
     * @param req 请求.
     * @return 访问链接.
     */
    static public String createServletURL(HttpServletRequest req) {
        StringBuffer sb = new StringBuffer();
        // With context path "/app" and servlet mapping "servlet" the result is "/app/servlet".
        sb.append(req.getContextPath());
        sb.append('/').append(ManagerFactory.getConfigProvider().getServletMapping());
        return sb.toString();
    }


    public static InputStream getRequestInputStream(HttpServletRequest req) {
        // Relies on the raw request body having been stored earlier under the "__inputstream__"
        // attribute; if it is absent, the null array makes the ByteArrayInputStream constructor
        // throw a NullPointerException.
        byte[] in_content = (byte[]) req.getAttribute("__inputstream__");
        ByteArrayInputStream is = new ByteArrayInputStream(in_content);
        return is;
    }

    // 以下是关于java servlet HttpRequest 取参数的一系列方法.

    /**
     * 返回HttpServlet的请求参数.
     *
     * @param req servlet 请求.
     * @param key 参数键值.
     * @return 请求参数返回.
     */
    public static String getHTTPRequestParameter(HttpServletRequest req, String key) {
        // Returns null when no source holds the key, unlike the multi-key overload, which returns
        // an empty string.
        return getHTTPRequestEncodeParameter(req, key, true);
    }

    /**
     * 返回HttpServlet的请求参数, 优先取第一个键值有的.
     *
     * @param req  servlet 请求.
     * @param keys 参数键值.
     * @return 请求参数返回.
     */
    public static String getHTTPRequestParameter(HttpServletRequest req, String... keys) {
        if (keys != null) {
            for (String key : keys) {
                // With a single String argument Java picks the fixed-arity overload, so this call
                // does not recurse into the varargs method.
                String v = getHTTPRequestParameter(req, key);
                if (v != null) {
                    return v;
                }
            }
        }
        return StringUtils.EMPTY;
    }

    /**
     * 返回HttpServlet的Bool请求参数.
     *
     * @param req servlet 请求.
     * @param key 参数键值.
     * @return 请求参数返回.
     */
    public static boolean getHTTPRequestBoolParameter(HttpServletRequest req, String key) {
        // Boolean.valueOf gives false for null and for anything but "true" in any letter case, so
        // a missing parameter reads as false.
        return Boolean.valueOf(getHTTPRequestParameter(req, key));
    }

    /**
     * 返回HttpServlet的Integer请求参数.
     *
     * @param req servlet 请求.
     * @param key 参数键值.
     * @return 请求参数返回.
     */
    public static int getHTTPRequestIntParameter(HttpServletRequest req, String key) {
        return getHTTPRequestIntParameter(req, key, -1);
    }

    public static int getHTTPRequestIntParameter(HttpServletRequest req, String key, int defaultValue) {
        // A missing or non-numeric value gives null here and the default is returned; any other
        // number is narrowed with intValue.
        Number number = GeneralUtils.string2Number(getHTTPRequestParameter(req, key));
        return number == null ? defaultValue : number.intValue();
    }


    /**
     * 获得SessionID参数.
     *
     * @param req servlet 请求.
     * @return SessionID参数.
     */
    public static String getHTTPRequestSessionIDParameter(HttpServletRequest req) {
        return getHTTPRequestParameter(req, "sessionID");
    }

    /**
     * 获得__filename__参数.
     *
     * @param req servlet 请求.
     * @return __filename__参数.
     */
    public static String getHTTPRequestFileNameParameter(HttpServletRequest req) {
        return getHTTPRequestParameter(req, "__filename__");
    }

    public static String getHTTPRequestEncodeParameter(HttpServletRequest req, String key, boolean urlDecode) {
        // A handler registered on the ExtraClassManager replaces the default handler for every
        // lookup.
        RequestParameterHandler requestParameterHandler = StableFactory.getMarkedObject("ExtraClassManager", ExtraClassManagerProvider.class).getRequestParameterHandler();
        if (requestParameterHandler == null) {
            requestParameterHandler = DefaultRequestParameterHandler.getInstance();
        }
        // Sources are tried in order: request parameter, request attribute, JSON parameters, then
        // session. The first non-null value wins, so a request parameter hides a session value
        // with the same key.
        Object value = requestParameterHandler.getParameterFromRequest(req, key);
        if (value == null) {
            value = requestParameterHandler.getParameterFromAttribute(req, key);
        }
        if (value == null) {
            value = requestParameterHandler.getParameterFromJSONParameters(req, key);
        }
        if (value == null) {
            value = requestParameterHandler.getParameterFromSession(req, key);
        }
        if (value == null) {
            // Retries with the CJK-encoded key, for values stored under an encoded key; JSON
            // parameters are not searched again.
            key = CodeUtils.cjkEncode(key);
            value = requestParameterHandler.getParameterFromRequest(req, key);
            if (value == null) {
                value = requestParameterHandler.getParameterFromAttribute(req, key);
                if (value == null) {
                    value = requestParameterHandler.getParameterFromSession(req, key);
                }
            }
        }
        if (value == null) {
            // Reaching this line means all earlier lookups failed, so by now the key is always the
            // encoded one.
            value = requestParameterHandler.getParameterFromRequestInputStream(req, key);
        }
        // With urlDecode false, the raw value is turned into a string without decoding.
        return urlDecode ? checkURLDecode(value) : GeneralUtils.objectToString(value);
    }

    private static String checkURLDecode(Object obj) {
        if (obj == null) {
            return null;
        }
        // Text decoding runs first, then URL decoding as UTF-8, which turns "a%20b" into "a b" and
        // "+" into a space.
        String value = CodeUtils.decodeText(String.valueOf(obj));
        try {
            // A malformed escape such as "100%" makes URLDecoder throw, and the value is then
            // returned as decodeText left it.
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        } catch (IllegalArgumentException ignore) {
            // 无法URL解码时, 返回原值
            return value;
        }
    }

    /**
     * 这里可以取得访问的路径，包括参数.
     *
     * @param req servlet请求.
     * @return 访问的URL.
     */
    public static String getOriginalURL(HttpServletRequest req) {
        if (req == null) {
            return "";
        }
        StringBuffer sb = req.getRequestURL();
        boolean isFirst = true;
        // The query is rebuilt from the parameter map with each value resolved through
        // getHTTPRequestParameter, so it carries decoded values. Parameters a=1 and b=2 give
        // "...?a=1&b=2" before the whole URL is CJK-encoded.
        for (Map.Entry entry : (Set<Map.Entry>) (Set) req.getParameterMap().entrySet()) {
            if (isFirst) {
                sb.append('?');
                isFirst = false;
            } else {
                sb.append('&');
            }
            sb.append(entry.getKey().toString());
            sb.append('=');
            sb.append(NetworkHelper.getHTTPRequestParameter(req, entry.getKey().toString()));
        }
        return CodeUtils.cjkEncode(sb.toString());
    }

    public static void writeOutTemplate(String tplPath, HttpServletResponse response, Map parameterMap) throws IOException {
        // Uses the server-charset writer, so the template output and the declared content type
        // agree on the encoding.
        PrintWriter writer = NetworkHelper.createPrintWriter(response);
        TemplateUtils.dealWithTemplate(tplPath, writer, parameterMap);
        writer.flush();
        writer.close();
    }

    public static PrintWriter createPrintWriter(HttpServletResponse response) throws IOException {
        // Uses the charset configured for the server.
        return createPrintWriter(response, ManagerFactory.getConfigProvider().getServerCharset());
    }

    /**
     * 这个方法用指定的编码创建字符输出流
     * @param response servlet response
     * @param pagesCodingName 编码名称
     * @return 字符输出流
     * @throws IOException 
     */
    public static PrintWriter createPrintWriter(HttpServletResponse response, String pagesCodingName) throws IOException {
        PrintWriter writer;
        String coding = pagesCodingName;

        String contentType;
        try {
            try {
                // Any Throwable from setting the encoding here, or from reading the content type
                // below, is swallowed and the method carries on.
                response.setCharacterEncoding(coding);
            } catch (Throwable ex) {
                // ... 出错了，不理他...
            }

            contentType = null;
            try {
                contentType = response.getContentType();
            } catch (Throwable ex) {
            }

            // A blank content type becomes text/html. One without a charset gets it appended, so
            // "application/json" with UTF-8 becomes "application/json;charset=UTF-8". An existing
            // charset is kept even if it differs from coding.
            if (StringUtils.isBlank(contentType)) {
                response.setContentType("text/html;charset=" + coding);
            } else if (!contentType.contains("charset=")) {
                response.setContentType(contentType + ";charset=" + coding);
            }

            // The writer encodes with coding itself over the raw output stream; under the servlet
            // contract, getWriter can no longer be used on this response.
            writer = new PrintWriter(new OutputStreamWriter(response.getOutputStream(), coding));
        } catch (UnsupportedEncodingException e) {
            FRLogger.getLogger().error(e.getMessage());
            // An unknown charset name ends up here, and the fallback writer uses the platform
            // default charset.
            writer = new PrintWriter(response.getOutputStream());
        }

        return writer;
    }

    /**
     * 设置缓存时间
     *
     * @param response servlet response
     */
    public static void setCacheSettings(HttpServletResponse response) {
        // reset clears buffered output, the status and the headers, and throws
        // IllegalStateException if the response is already committed.
        response.reset();
        response.setHeader("Cache-Control", "public");
        // setHeader replaces the earlier value, so the response carries only "Cache-Control:
        // max-age=3", a three-second cache lifetime.
        response.setHeader("Cache-Control", "max-age=3");
    }
}
