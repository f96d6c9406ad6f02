/*
 * Serves the front-end JavaScript and CSS chosen by the resource request parameter, building each
 * text from resource files registered with StableFactory and keeping results in static caches.
 * dealWithEmbResource dispatches on the __pre__ flag, then on fixed names from ResourceConstants,
 * then on any other name ending in .js or .css. Per-name script and style text lives in a
 * synchronized map keyed by FileCacheKey. The default script pieces, the default CSS and the
 * translated text sit in static buffers guarded by the class lock. The default script is the fixed
 * library files, then the i18n script for the request's locale, then the registered default files.
 */
package com.fr.web;

import com.fr.base.BaseUtils;
import com.fr.base.ConfigManager;
import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.IOUtils;
import com.fr.general.Inter;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.bridge.Aggregate;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.bridge.Transmitter;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 资源文件的管理帮助类
 */
public class ResourceHelper {

    /** 静态文件内存缓存 key=servletPath(请求地址)_locale */
    private static final Map<FileCacheKey,String> DEFAULT_JS_MAP = Collections.synchronizedMap(new HashMap<FileCacheKey, String>());
	/**
	 * 国际化的所有静态文件内容
	 */
	private static StringBuffer i18nJS = null;
	/**
	 * Holds the registered default-script text, built once by createDefaultJs unless
	 * setNoReplaceJS has set it beforehand.
	 */
	private static StringBuffer noReplaceJS = null;
    /**
     * Holds the default CSS, built once by createDefaultCss; clearJsCache does not reset it.
     */
    private static StringBuffer defaultCss = null;

    /**
     * Only the per-name map is emptied; the default script pieces, the i18n text and the default
     * CSS keep their values.
     */
    public static void clearJsCache(){
		DEFAULT_JS_MAP.clear();
	}

	/**
	 * This is synchronized on the class lock like createDefaultJs, so a replacement cannot
	 * interleave with a build of the default script.
	 */
	public static synchronized void setNoReplaceJS( StringBuffer js){
		noReplaceJS = js;
	}

    /**
     * 处理获取具体的js或css文件
     * @throws Exception
     */
    public static void dealWithEmbResource(HttpServletRequest req, HttpServletResponse res) throws Exception {

        String javaUrl = WebUtils.getHTTPRequestParameter(req, "resource");
        // __pre__ wins over every name check. The name is looked up as a script aggregate, whose
        // transmitter, when present, produces the text from the request and the files; otherwise
        // the files are just joined.
        boolean js = WebUtils.getHTTPRequestBoolParameter(req, "__pre__");//是否使用配置好的js
        PrintWriter writer = WebUtils.createPrintWriter(res);
        WebUtils.setResourceContentType(javaUrl, res);
        if (js) {
            Aggregate jsAggregate = StableFactory.getJavaScriptAggregate(javaUrl);
            Transmitter t = jsAggregate.getTransmitter();
            String jsStr = null;
            if (t != null) {//有transmitter时使用它来转化下内容
                jsStr = t.transmit(req, res, jsAggregate.getFiles());
            } else {
                jsStr = contactArrayString(jsAggregate.getFiles());
            }
            writeJS(res, jsStr);
        } else if (ComparatorUtils.equals(ResourceConstants.DEFAULT_JS_NAME, javaUrl)) {//默认的js文件
            writer.write(createDefaultJs(req, WebUtils.getLocale(req)));
        } else if (ComparatorUtils.equals(ResourceConstants.DEFAULT_CSS_NAME, javaUrl)) {//默认的css文件
            writeCss(writer, createDefaultCss());
        } else if (ComparatorUtils.equals(ResourceConstants.TOOLBAR_CSS_NAME, javaUrl)) {//toolbar的css文件
            String css = createToolbarCss(req);
            if (css == null) {
                css = "";
            }
            writer.write(css);
        } else if (ComparatorUtils.equals(ResourceConstants.I18N_JS_4DEBUG, javaUrl) ) {
            writer.write(createI18NJs(req, WebUtils.getLocale(req)));
        } else if (ComparatorUtils.equals(ResourceConstants.CHART_JS_NAME , javaUrl)) {//chart的js文件
            // Browsers that need canvas loading get the file set registered under chart_ie instead
            // of the chart script name.
            String URL = Browser.resolve(req).shouldLoadCanvas() ? ResourceConstants.CHART_JS_FOR_IE : javaUrl;
            writeJS(res, contactArrayString(StableFactory.getJavaScriptFiles(URL)));
        } else if (ComparatorUtils.equals(ResourceConstants.FS_JS_NAME, javaUrl)){//fs的js文件
            writeJS(res, contactArrayString(StableFactory.getJavaScriptFiles(ResourceConstants.FS_JS_NAME)));
        }else if (ComparatorUtils.equals(ResourceConstants.FS_CSS_NAME, javaUrl)){//fs的css文件
            writeCss(writer, contactArrayString(StableFactory.getStyleFiles(ResourceConstants.FS_CSS_NAME)));
        } else {//其他文件
            // Other names are matched by suffix without regard to case; a name with neither suffix
            // gets an empty body.
            if(javaUrl.toLowerCase().endsWith(".js")){
                writeJS(res, createJavaScriptWithCache(javaUrl, WebUtils.getLocale(req)));
            } else if(javaUrl.toLowerCase().endsWith(".css")){
                writeCss(writer, createStyleWithCache(javaUrl, WebUtils.getLocale(req)));
            }
        }
        writer.flush();
        writer.close();
    }

    /**
     * The result is cached only when files exist, so a name with no registered files is retried on
     * each request. The map is shared across requests through a synchronized wrapper.
     */
    private static String createJavaScriptWithCache(String javaUrl, Locale locale){
        FileCacheKey key = new FileCacheKey(javaUrl, locale);
        String content = DEFAULT_JS_MAP.get(key);
        if(content == null){
            String[] files = StableFactory.getJavaScriptFiles(javaUrl);
            content = contactArrayString(files);
            if (files != null && files.length > 0) {
                DEFAULT_JS_MAP.put(key, content);
            }
        }
        return content;
    }

    /**
     * This works like the script lookup but with style files, and it shares the script map.
     * dealWithEmbResource calls it only for names ending in .css and calls the script lookup only
     * for .js, so their keys do not overlap.
     */
    private static String createStyleWithCache(String javaUrl, Locale locale){
        FileCacheKey key = new FileCacheKey(javaUrl, locale);
        String content = DEFAULT_JS_MAP.get(key);
        if(content == null){
            String[] files = StableFactory.getStyleFiles(javaUrl);
            content = contactArrayString(files);
            if (files != null && files.length > 0) {
                DEFAULT_JS_MAP.put(key, content);
            }
        }
        return content;
    }

	private static void writeJS(HttpServletResponse res, String jsStr) throws IOException {
		String charset = ConfigManager.getProviderInstance().getServerCharset();
        // Sets its own content type with the server charset, replacing the one dealWithEmbResource
        // set from the resource name.
        res.setContentType("text/javascript;charset=" + charset);
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.write(jsStr);
		writer.flush();
		writer.close();
	}

    private static void writeCss(PrintWriter writer, String css) throws IOException {
        // CSS goes through the template processor as it is written, unlike scripts, which writeJS
        // writes as they are.
        TemplateUtils.dealWithTemplate(new StringReader(css), writer);
    }

	/**
	 * 创建国际化js文件 需要加载国际化资源文件
	 * @return 国际化js文件的字符串
	 */
	private static synchronized String createI18NJs(HttpServletRequest req, Locale locale) throws Exception{
        StringBuffer localeBuffer = new StringBuffer();
        // The FR_SERVLETURL snippet is rendered with a new Calculator and ended with a semicolon
        // before the translations are appended.
        localeBuffer.append(TemplateUtils.render(ResourceConstants.FR_SERVLETURL,
                Calculator.createCalculator())).append(";");
        //加载语言
        ensureI18n(locale);
        localeBuffer.append(i18nJS);

        return localeBuffer.toString();
	}

	private static synchronized void ensureI18n(Locale locale){
		// Only the last locale is kept. The text is rebuilt when nothing is cached or the locale
		// differs, so requests that alternate between two locales rebuild it each time.
		if(i18nJS == null || lastLocale == null || !ComparatorUtils.equals(lastLocale,locale)){
			JSONObject locales = new JSONObject();
			String []paths = StableFactory.getLocaleFiles();
			for(String path : paths){
				ResourceBundle res = null;

				try {
					// A locale with no bundle falls back to Locale.US; if that also fails, this
					// path is skipped and the other paths are still loaded.
					res = ResourceBundle.getBundle(path, locale, Inter.class.getClassLoader());
				} catch (Exception ex) {
					try {
						res = ResourceBundle.getBundle(path, Locale.US, Inter.class.getClassLoader());
						FRLogger.getLogger().error("No suitable international properties file, use EN_US to replace!");
					} catch (Exception e) {
						FRLogger.getLogger().error("No suitable international properties file");
					}
				}

				if (res == null) {
					continue;
				}

				for (Enumeration en = res.getKeys(); en.hasMoreElements();) {
					String key = (String) en.nextElement();
					try {
						// Each key and value becomes a JSON entry; a failed put is logged and only
						// that key is dropped.
						locales.put(key, res.getString(key));
					} catch (JSONException ex) {
						FRLogger.getLogger().error(ex.getMessage(),ex);
					}
				}
			}
			Map<String,Object> map = new HashMap<String, Object>();
			map.put("i18n_props", locales);
			try {
				// The collected entries are rendered into the i18n4properties.js template under
				// the name i18n_props.
				i18nJS = new StringBuffer().append(TemplateUtils.renderTemplate("/com/fr/web/core/js/i18n4properties.js", map));
			} catch (IOException e) {
				FRLogger.getLogger().error(e.getMessage(), e);
			}
			lastLocale = locale;
		}
	}

    private static StringBuffer unnecessaryJS = null;
    public static Locale lastLocale;

    /**
     * 动态创建默认的js文件
     * @return 相关的js文件
     * @throws Exception
     */
    public static synchronized String createDefaultJs(HttpServletRequest req, Locale locale) throws Exception {
        // The eight library files are read once and joined, with a newline added after the block
        // so the i18n text starts on its own line.
        if (unnecessaryJS == null) {
            String[] files = new String[]{
                    //默认加载不变的js文件
                    "/com/fr/web/underscore.js",
                    "/com/fr/web/jquery.js",
                    "/com/fr/web/jquery-migrate.js",
                    "/com/fr/web/core/js/third/jquery.hotkeys.js",
                    "/com/fr/web/core/js/third/jquery.draggable.js",
                    "/com/fr/web/core/js/third/jquery.droppable.js",
                    "/com/fr/web/core/js/third/jquery.resizable.js",
                    "/com/fr/web/core/js/third/jquery.sortable.js"
            };
            unnecessaryJS = new StringBuffer().append(customAndContactJs(files)).append("\n");
        }
        if (noReplaceJS == null) {
            String[] files = StableFactory.getJavaScriptFiles(ResourceConstants.DEFAULT_JS_NAME);
            noReplaceJS = new StringBuffer().append(customAndContactJs(files));
        }
        // createI18NJs takes the same class lock, which Java allows because the lock is reentrant.
        // The i18n part follows the locale, while the two outer parts stay cached.
        return new StringBuffer().append(unnecessaryJS).append(createI18NJs(req, locale)).append(noReplaceJS).toString();
    }

    /**
     * Reads each path as a resource and joins the texts with a newline between them but not after
     * the last one; three files a, b, c give a\nb\nc.
     */
    private static String customAndContactJs(String[] files) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < files.length; i++) {
            String url = files[i];
            buffer.append(BaseUtils.readResourceAsString(url));
            if (i < files.length - 1)
                buffer.append('\n');
        }
        return buffer.toString();
    }

    /**
     * 创建finereport.css
     * @return css
     */
    public static synchronized String createDefaultCss() throws Exception{
        // The CSS is built once from the registered style files joined by newlines; later calls
        // return the text held in defaultCss.
        if (defaultCss != null) {
            return defaultCss.toString();
        }

        String []cssNames = StableFactory.getStyleFiles(ResourceConstants.DEFAULT_CSS_NAME);
        StringBuffer sb = new StringBuffer();
        for(int i = 0;i < cssNames.length; i++){
            sb.append(BaseUtils.readResourceAsString(cssNames[i]));
            if (i<cssNames.length-1)sb.append("\n");
        }

        defaultCss = sb;
        return defaultCss.toString();
    }

    private static String createToolbarCss(HttpServletRequest req) {
        // The toolbar CSS comes from the icon manager for this servlet URL and browser; the caller
        // writes a null result as an empty body.
        return IconManager.getIconManager().getCssFile(WebUtils.createServletURL(req), Browser.resolve(req));
    }

    private static String contactArrayString(String[] files) {
        // Joins the file contents with a newline between each one.
        return IOUtils.concatFiles(files , '\n');
    }
}
