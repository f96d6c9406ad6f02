/*
 * Holds the report server's settings as one cached instance per environment and moves them between
 * memory and an XML file: readXML fills the fields from the file's child elements, and writeXML
 * writes the same tags back, so the tag and attribute names on both sides must stay matched.
 * getProviderInstance builds the instance lazily by cluster state: a member gets an RPC proxy to
 * the main service, a leader reads the file and registers its instance for remote calls, and any
 * other server only reads the file. A listener registered when the class loads drops the cached
 * instance on an environment change, so the next call reads the new environment's file. The style
 * map is read and changed only under the instance lock; the other fields are read and set without
 * locking.
 */
package com.fr.base;

import com.fr.cluster.rpc.RPC;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.BaseClusterHelper;
import com.fr.file.XMLFileManager;
import com.fr.general.FArray;
import com.fr.general.FRLogCleanRate;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.LogConfig;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.PrintAttrProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.ReportFitAttrProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

/**
 * The server settings, kept in config.xml of the resources folder of the current environment.
 * Setters change the settings in memory; writing the manager through the environment saves them.
 * On a cluster member the instance is an RPC proxy to the leader's.
 */
public class ConfigManager extends XMLFileManager implements ConfigManagerProvider, ConfigProvider {

    /**
     * Name of the root element writeXML opens; readXML does not compare it, since it acts only on
     * child nodes.
     */
    private static final String XML_TAG = "Config";
    /**
     * Class-path resource appended to the servlet URL by getFlashInstallPath when no install path
     * is configured.
     */
    private static final String DEFAULT_FLASH_INSTALLER = "/com/fr/web/core/flash/install_flash_player.exe";

    /**
     * Typed as the provider interface because on a cluster member it holds an RPC proxy, not a
     * ConfigManager; null before the first getProviderInstance and again after envChanged.
     */
    private static ConfigManagerProvider configManager = null;

    static {
        // The listener only clears the cache and reads nothing; the file is read again lazily on
        // the next getProviderInstance.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                ConfigManager.envChanged();
            }
        });
    }

    /**
     * These defaults match the fallbacks readAttr uses for a missing attribute, so an attribute
     * absent from the file gives the same value as a new server.
     */
    private boolean fitPaper = false;
    private String serverCharset = "UTF-8";
    private Level serverLogLevel = Level.INFO;
    private FArray mailAddress4log = new FArray();
    private LogConfig logConfig = new LogConfig();
    private boolean writeShortCuts = false;
    private boolean popupFlashPrintSetting = true;
    private boolean popupAppletPrintSetting = true;
    private boolean popupPdfPrintSetting = true;
    private PrintAttrProvider printAttr = null;
    private boolean supportGzip = true;
    private boolean licUseLock = false;
    private int serverLanguage = 0;
    /**
     * A LinkedHashMap keeps insertion order, so getStyleNameIterator and writeStyles list styles
     * in the order they were put or read.
     */
    private Map<String, Style> styleMap = new LinkedHashMap<String, Style>();
    private ReportFitAttrProvider fitAttrProvider = null;
    private String resultSaverClassName = null;
    private EmailManager emailManager = null;
    private JDBCDatabaseConnection platformConnection = null;
    /**
     * A ConcurrentHashMap lets global attributes be read and changed without the instance lock; it
     * rejects null keys and values, which is why the accessors check for null first.
     */
    private Map<Object, Object> globalAttributes = new ConcurrentHashMap<Object, Object>();
    /**
     * 60 * 1000 = 60,000 ms, one minute between checks.
     */
    private long sessionDeadCheckTime = 60 * 1000L;
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, thirty minutes without a request.
     */
    private long sessionDeadTime = 30 * 60 * 1000L;
    private boolean sendHeartBeat = true;
    private String hyperlinkAddress = null;
    /**
     * An empty array rather than null, so writeXML can test the length without a null check.
     */
    private Parameter[] globalParameters = new Parameter[0];
    private String servletMapping = "ReportServer";
    private String errorTemplate = null;
    private boolean downChromeFrameInLocal = false;
    private boolean includeString = false;
    private String flashInstallPath = null;
    private FRLogCleanRate logCleanRate = null;

    /**
     * Private, so instances come only from getProviderInstance.
     */
    private ConfigManager() {
    }

    /**
     * @return the settings of the current environment, read from its config.xml the first time
     */
    public static synchronized ConfigManagerProvider getProviderInstance() {
        // The static lock makes two threads calling at the same time share one instance instead of
        // each reading the file.
        if (configManager == null) {
            switch (BaseClusterHelper.getClusterState()) {
                case BaseClusterHelper.CLUSTER_MEMBER:
                    // A member reads no file locally; every call on the proxy goes to the main
                    // service, and the method returns here without the local read.
                    configManager = (ConfigManagerProvider) RPC.getProxy(ConfigManager.class, BaseClusterHelper.getMainServiceIP());
                    return configManager;
                case BaseClusterHelper.CLUSTER_LEADER: {
                    ConfigManager local = new ConfigManager();
                    // The file is read before the instance is registered for remote calls.
                    local.readXMLFile();
                    RPC.registerSkeleton(local);
                    configManager = local;
                    break;
                }
                // Every state other than member and leader reads the file locally and registers
                // nothing.
                default: {
                    ConfigManager local = new ConfigManager();
                    local.readXMLFile();
                    configManager = local;
                }
            }
        }
        return configManager;
    }

    /**
     * Uses the same class lock as getProviderInstance, so the reset cannot run in the middle of a
     * build.
     */
    private static synchronized void envChanged() {
        configManager = null;
    }

    public String fileName() {
        return "config.xml";
    }

    public boolean isFitPaper() {
        return fitPaper;
    }

    public void setFitPaper(boolean fit) {
        this.fitPaper = fit;
    }

    public String getServerCharset() {
        return serverCharset;
    }

    public void setServerCharset(String charset) {
        // A null or blank charset becomes "UTF-8"; readAttr goes through this setter too, so the
        // charset is never blank after a read.
        this.serverCharset = StringUtils.isBlank(charset) ? "UTF-8" : charset;
    }

    public Level getServerLogLevel() {
        return serverLogLevel;
    }

    public void setServerLogLevel(Level level) {
        // A null level becomes INFO, so writeXML can call getName on it without a check.
        this.serverLogLevel = level == null ? Level.INFO : level;
    }

    public FArray getMailAddress4log() {
        return mailAddress4log;
    }

    public void setMailAddress4log(FArray na) {
        // Never left null, because writeXML calls length() on this field without a check.
        this.mailAddress4log = na == null ? new FArray() : na;
    }

    /**
     * Makes the single address the only one the log is mailed to; a blank one leaves none.
     */
    public void setMailAddress4log(String name) {
        // Builds a new array, so earlier addresses are replaced, not kept.
        FArray addresses = new FArray();
        if (StringUtils.isNotBlank(name)) {
            addresses.add(name);
        }
        this.mailAddress4log = addresses;
    }

    public LogConfig getLogConfig() {
        return logConfig;
    }

    public void setLogConfig(LogConfig logConfig) {
        // Never left null, because writeXML writes the log config without a check.
        this.logConfig = logConfig == null ? new LogConfig() : logConfig;
    }

    public boolean isWriteShortCuts() {
        return writeShortCuts;
    }

    public void setWriteShortCuts(boolean writestate) {
        this.writeShortCuts = writestate;
    }

    public boolean isPopupFlashPrintSetting() {
        return popupFlashPrintSetting;
    }

    public boolean isPopupAppletPrintSetting() {
        return popupAppletPrintSetting;
    }

    public boolean isPopupPdfPrintSetting() {
        return popupPdfPrintSetting;
    }

    public void setPopupAppletPrintSetting(boolean b) {
        this.popupAppletPrintSetting = b;
    }

    public void setPopupFlashPrintSetting(boolean b) {
        this.popupFlashPrintSetting = b;
    }

    public void setPopupPdfPrintSetting(boolean b) {
        this.popupPdfPrintSetting = b;
    }

    public PrintAttrProvider getPrintAttr() {
        return printAttr;
    }

    public void setPrintAttr(PrintAttrProvider printAttr) {
        this.printAttr = printAttr;
    }

    public void setSupportGzip(boolean b) {
        this.supportGzip = b;
    }

    public boolean isSupportGzip() {
        return supportGzip;
    }

    public void setLicUseLock(boolean b) {
        this.licUseLock = b;
    }

    public boolean isLicUseLock() {
        return licUseLock;
    }

    public void setServerLanguage(int language) {
        this.serverLanguage = language;
    }

    public int getServerLanguage() {
        return serverLanguage;
    }

    /**
     * Synchronized like every use of styleMap, since readStyles can swap the map for a new one.
     */
    public synchronized boolean hasStyle() {
        return !styleMap.isEmpty();
    }

    /**
     * @return the style names, in the order the styles were put; a copy, so the styles may change
     * while it is walked
     */
    public synchronized Iterator getStyleNameIterator() {
        // The copy is taken under the lock.
        return new ArrayList<String>(styleMap.keySet()).iterator();
    }

    public ReportFitAttrProvider getFitAttrProvider() {
        return fitAttrProvider;
    }

    public void setFitAttrProvider(ReportFitAttrProvider fitAttrProvider) {
        this.fitAttrProvider = fitAttrProvider;
    }

    public synchronized Style getStyle(String styleName) {
        return styleMap.get(styleName);
    }

    /**
     * Puts the style under the name, replacing the one there; a null style removes the name.
     */
    public synchronized void putStyle(String styleName, Style style) {
        // For example, putStyle("title", null) removes "title"; putting a style under a name
        // already present replaces it while keeping the name's place in the order.
        if (style == null) {
            styleMap.remove(styleName);
        } else {
            styleMap.put(styleName, style);
        }
    }

    public synchronized void clearAllStyle() {
        styleMap.clear();
    }

    /**
     * @return the class that saves the submitted data of write reports, null for the default
     */
    public String getResultSaverClassName() {
        return resultSaverClassName;
    }

    /**
     * @return the mail server settings, null when none are set
     */
    public EmailManager getEmailManager() {
        return emailManager;
    }

    public void setEmailManager(EmailManager emailManager) {
        this.emailManager = emailManager;
    }

    public JDBCDatabaseConnection getPlatformConnection() {
        return platformConnection;
    }

    public void setPlatformConnection(JDBCDatabaseConnection drpd) {
        this.platformConnection = drpd;
    }

    /**
     * Keeps the value under the key in memory; a null value removes the key. Global attributes
     * are not saved in the file.
     */
    public void putGlobalAttribute(Object key, Object value) {
        // A null key is ignored, because the map would throw NullPointerException on it.
        if (key == null) {
            return;
        }
        if (value == null) {
            globalAttributes.remove(key);
        } else {
            globalAttributes.put(key, value);
        }
    }

    public Object getGlobalAttribute(Object key) {
        return key == null ? null : globalAttributes.get(key);
    }

    /**
     * @return the name of the web application the server runs in: the folder holding the
     * environment's folder (WEB-INF); empty without an environment
     */
    public String getJbossWebappName() {
        Env env = FRContext.getCurrentEnv();
        if (env == null) {
            return StringUtils.EMPTY;
        }
        // Made absolute first so that a relative environment path still has a parent; for a path
        // "/opt/app/WEB-INF" the parent is "/opt/app" and the result is "app".
        File parent = new File(env.getPath()).getAbsoluteFile().getParentFile();
        return parent == null ? StringUtils.EMPTY : parent.getName();
    }

    /**
     * @return milliseconds between two checks for dead sessions
     */
    public long getSessionDeadCheckTime() {
        return sessionDeadCheckTime;
    }

    public void setSessionDeadCheckTime(long checkTime) {
        this.sessionDeadCheckTime = checkTime;
    }

    /**
     * @return milliseconds without a request after which a session is dead
     */
    public long getSessionDeadTime() {
        return sessionDeadTime;
    }

    public void setSessionDeadTime(long deadTime) {
        this.sessionDeadTime = deadTime;
    }

    public void setSendHeartBeat(boolean sendHeartBeat) {
        this.sendHeartBeat = sendHeartBeat;
    }

    public boolean isSendHeartBeat() {
        return sendHeartBeat;
    }

    public void setHyperlinkAddress(String hyperlinkAddress) {
        this.hyperlinkAddress = hyperlinkAddress;
    }

    public String getHyperlinkAddress() {
        return hyperlinkAddress;
    }

    public Parameter[] getGlobal_Parameters() {
        return globalParameters;
    }

    public void setGlobal_Parameters(Parameter[] parameters) {
        // A null array becomes an empty one, keeping writeXML's length check valid.
        this.globalParameters = parameters == null ? new Parameter[0] : parameters;
    }

    public String getServletMapping() {
        return servletMapping;
    }

    public void setServletMapping(String servletName) {
        // A null or blank name becomes "ReportServer".
        this.servletMapping = StringUtils.isBlank(servletName) ? "ReportServer" : servletName;
    }

    public void setErrorTemplate(String errorTemplate) {
        this.errorTemplate = errorTemplate;
    }

    /**
     * @return the template shown for errors, null for the built-in page
     */
    public String getErrorTemplate() {
        return errorTemplate;
    }

    public void setDownChromeFrameInLocal(boolean local) {
        this.downChromeFrameInLocal = local;
    }

    public boolean isDownChromeFrameInLocal() {
        return downChromeFrameInLocal;
    }

    public void setIncludeString(boolean includeString) {
        this.includeString = includeString;
    }

    public boolean isIncludeString() {
        return includeString;
    }

    /**
     * @return where the browser downloads the Flash player installer: the configured address,
     * else the installer resource served by the report servlet
     */
    public String getFlashInstallPath(Repository repository) {
        // A blank configured path counts as unset.
        if (StringUtils.isNotBlank(flashInstallPath)) {
            return flashInstallPath;
        }
        // The repository is used only here, so it must be non-null when no path is set; with a
        // servlet URL "/webroot/ReportServer" the result is
        // "/webroot/ReportServer?op=resource&resource=" followed by the installer path.
        return repository.getServletURL() + "?op=resource&resource=" + DEFAULT_FLASH_INSTALLER;
    }

    /**
     * @return how long log records are kept, null when not set
     */
    public FRLogCleanRate getLogCleanRate() {
        return logCleanRate;
    }

    public void setLogCleanRate(FRLogCleanRate rate) {
        this.logCleanRate = rate;
    }

    /**
     * Attributes and nodes other than child nodes are skipped; a child tag not listed below is
     * ignored, and a field whose element is absent keeps its current value.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            return;
        }
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("Attr".equals(tagName)) {
            readAttr(reader);
        } else if ("MailAddress4Log".equals(tagName)) {
            // Replaces the whole address list with a freshly read one.
            mailAddress4log = reader.readXMLObject(new FArray());
        } else if (LogConfig.XML_TAG.equals(tagName)) {
            logConfig = reader.readXMLObject(new LogConfig());
        } else if (PrintAttrProvider.XML_TAG.equals(tagName)) {
            // The element may hold any XMLable type; a result of another type, or null, fails the
            // instanceof test and leaves the previous value in place.
            XMLable read = GeneralXMLTools.readXMLable(reader);
            if (read instanceof PrintAttrProvider) {
                printAttr = (PrintAttrProvider) read;
            }
        } else if ("FitAttr".equals(tagName)) {
            XMLable read = GeneralXMLTools.readXMLable(reader);
            if (read instanceof ReportFitAttrProvider) {
                fitAttrProvider = (ReportFitAttrProvider) read;
            }
        } else if ("EmailManager".equals(tagName)) {
            XMLable read = GeneralXMLTools.readXMLable(reader);
            if (read instanceof EmailManager) {
                emailManager = (EmailManager) read;
            }
        } else if ("PlatformConnection".equals(tagName)) {
            XMLable read = GeneralXMLTools.readXMLable(reader);
            if (read instanceof JDBCDatabaseConnection) {
                platformConnection = (JDBCDatabaseConnection) read;
            }
        } else if ("StyleList".equals(tagName)) {
            readStyles(reader);
        } else if ("Parameters".equals(tagName)) {
            readParameters(reader);
        }
    }

    /**
     * Most attributes fall back to fixed defaults when absent, so a missing attribute resets that
     * setting; the two session times, the log level and the clean rate instead keep their current
     * values when absent.
     */
    private void readAttr(XMLableReader reader) {
        setServerCharset(reader.getAttrAsString("charset", "UTF-8"));
        String level = reader.getAttrAsString("logLevel", null);
        if (level != null) {
            try {
                // Level.parse takes a level name such as "WARNING" or a number such as "900"; text
                // it cannot parse throws, which is logged, and the previous level stays.
                serverLogLevel = Level.parse(level);
            } catch (IllegalArgumentException e) {
                FRLogger.getLogger().error("Unknown log level: " + level);
            }
        }
        fitPaper = reader.getAttrAsBoolean("fitPaper", false);
        writeShortCuts = reader.getAttrAsBoolean("writeShortCuts", false);
        popupFlashPrintSetting = reader.getAttrAsBoolean("popupFlashPrint", true);
        popupAppletPrintSetting = reader.getAttrAsBoolean("popupAppletPrint", true);
        popupPdfPrintSetting = reader.getAttrAsBoolean("popupPdfPrint", true);
        supportGzip = reader.getAttrAsBoolean("supportGzip", true);
        licUseLock = reader.getAttrAsBoolean("licUseLock", false);
        serverLanguage = reader.getAttrAsInt("language", 0);
        // Goes through the setter so a blank value in the file still gives "ReportServer".
        setServletMapping(reader.getAttrAsString("servletMapping", "ReportServer"));
        sessionDeadCheckTime = reader.getAttrAsLong("sessionDeadCheckTime", sessionDeadCheckTime);
        sessionDeadTime = reader.getAttrAsLong("sessionDeadTime", sessionDeadTime);
        sendHeartBeat = reader.getAttrAsBoolean("sendHeartBeat", true);
        downChromeFrameInLocal = reader.getAttrAsBoolean("downChromeFrameInLocal", false);
        includeString = reader.getAttrAsBoolean("includeString", false);
        hyperlinkAddress = reader.getAttrAsString("hyperlinkAddress", null);
        errorTemplate = reader.getAttrAsString("errorTemplate", null);
        resultSaverClassName = reader.getAttrAsString("resultSaver", null);
        flashInstallPath = reader.getAttrAsString("flashInstallPath", null);
        String rate = reader.getAttrAsString("logCleanRate", null);
        if (rate != null) {
            try {
                // valueOf needs the exact constant name, which matches what writeXML writes with
                // name().
                logCleanRate = FRLogCleanRate.valueOf(rate);
            } catch (IllegalArgumentException e) {
                FRLogger.getLogger().error("Unknown log clean rate: " + rate);
            }
        }
    }

    private void readStyles(XMLableReader reader) {
        // Styles are collected into a new map, and only the finished map is swapped in under the
        // lock, so getStyle never sees a half-read list.
        final Map<String, Style> styles = new LinkedHashMap<String, Style>();
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader styleReader) {
                if (styleReader.isChildNode() && "Style".equals(styleReader.getTagName())) {
                    String name = styleReader.getAttrAsString("name", null);
                    // A style element is read even when it has no name, and then dropped; a
                    // repeated name keeps the later style in the first style's place.
                    Style style = styleReader.readXMLObject(new Style());
                    if (name != null) {
                        styles.put(name, style);
                    }
                }
            }
        });
        synchronized (this) {
            styleMap = styles;
        }
    }

    private void readParameters(XMLableReader reader) {
        final List<Parameter> parameters = new ArrayList<Parameter>();
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader parameterReader) {
                if (parameterReader.isChildNode() && "Parameter".equals(parameterReader.getTagName())) {
                    parameters.add(parameterReader.readXMLObject(new Parameter()));
                }
            }
        });
        // Replaces the previous parameters; a Parameters element with no Parameter children leaves
        // an empty array.
        globalParameters = parameters.toArray(new Parameter[parameters.size()]);
    }

    public void writeXML(XMLPrintWriter writer) {
        // Elements are written in the order Attr, addresses, log config, print, fit, email,
        // platform connection, styles and parameters, inside the root tag.
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr").attr("charset", serverCharset).attr("logLevel", serverLogLevel.getName())
                .attr("fitPaper", fitPaper).attr("writeShortCuts", writeShortCuts)
                .attr("popupFlashPrint", popupFlashPrintSetting).attr("popupAppletPrint", popupAppletPrintSetting)
                .attr("popupPdfPrint", popupPdfPrintSetting).attr("supportGzip", supportGzip)
                .attr("licUseLock", licUseLock).attr("language", serverLanguage)
                .attr("servletMapping", servletMapping).attr("sessionDeadCheckTime", sessionDeadCheckTime)
                .attr("sessionDeadTime", sessionDeadTime).attr("sendHeartBeat", sendHeartBeat)
                .attr("downChromeFrameInLocal", downChromeFrameInLocal).attr("includeString", includeString);
        // An attribute whose value is null is left out, so reading it back with a null default
        // gives null again and not an empty string.
        writeOptionalAttr(writer, "hyperlinkAddress", hyperlinkAddress);
        writeOptionalAttr(writer, "errorTemplate", errorTemplate);
        writeOptionalAttr(writer, "resultSaver", resultSaverClassName);
        writeOptionalAttr(writer, "flashInstallPath", flashInstallPath);
        // Written by constant name so readAttr's valueOf can parse it back.
        if (logCleanRate != null) {
            writer.attr("logCleanRate", logCleanRate.name());
        }
        writer.end();

        // An empty address list writes no element, so a fresh instance reading the file keeps its
        // empty default.
        if (mailAddress4log.length() > 0) {
            writer.startTAG("MailAddress4Log");
            mailAddress4log.writeXML(writer);
            writer.end();
        }
        // Written every time, relying on setLogConfig and readXML never leaving it null.
        logConfig.writeXML(writer);
        if (printAttr != null) {
            GeneralXMLTools.writeXMLable(writer, printAttr, PrintAttrProvider.XML_TAG);
        }
        // The fit provider type need not be XMLable; a provider that is not, or a null one, is not
        // written.
        if (fitAttrProvider instanceof XMLable) {
            GeneralXMLTools.writeXMLable(writer, (XMLable) fitAttrProvider, "FitAttr");
        }
        if (emailManager != null) {
            GeneralXMLTools.writeXMLable(writer, emailManager, "EmailManager");
        }
        if (platformConnection != null) {
            GeneralXMLTools.writeXMLable(writer, platformConnection, "PlatformConnection");
        }
        // Goes through the synchronized writeStyles, so the map cannot change or be swapped during
        // the walk.
        writeStyles(writer);
        // An empty array writes no element, and reading then keeps a fresh instance's empty
        // default.
        if (globalParameters.length > 0) {
            writer.startTAG("Parameters");
            for (Parameter parameter : globalParameters) {
                writer.startTAG("Parameter");
                parameter.writeXML(writer);
                writer.end();
            }
            writer.end();
        }
        writer.end();
    }

    private synchronized void writeStyles(XMLPrintWriter writer) {
        // No styles writes no StyleList element.
        if (styleMap.isEmpty()) {
            return;
        }
        writer.startTAG("StyleList");
        for (Map.Entry<String, Style> entry : styleMap.entrySet()) {
            writer.startTAG("Style").attr("name", entry.getKey());
            entry.getValue().writeXML(writer);
            writer.end();
        }
        writer.end();
    }

    private static void writeOptionalAttr(XMLPrintWriter writer, String name, String value) {
        if (value != null) {
            writer.attr(name, value);
        }
    }
}
