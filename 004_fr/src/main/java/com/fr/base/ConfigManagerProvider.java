/*
 * Declares the server-wide configuration contract on top of a remote XML file manager. It covers
 * paired getters and setters for paper fit, charset, logging, print popups, compression, language,
 * session timing, heartbeat, servlet mapping and error-template settings. It adds a name-keyed
 * style store, an Object-keyed global attribute map, email and platform-connection holders, and
 * global parameters. A few values, such as the result-saver class name, the deployment name and
 * the flash install path, have only getters here.
 */
package com.fr.base;

import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.general.FArray;
import com.fr.general.FRLogCleanRate;
import com.fr.general.LogConfig;
import com.fr.stable.PrintAttrProvider;
import com.fr.stable.file.RemoteXMLFileManagerProvider;
import com.fr.stable.fun.ReportFitAttrProvider;
import com.fr.stable.web.Repository;

import java.util.Iterator;
import java.util.logging.Level;

public interface ConfigManagerProvider extends RemoteXMLFileManagerProvider {
    boolean isFitPaper();

    void setFitPaper(boolean fit);

    String getServerCharset();

    void setServerCharset(String charset);

    Level getServerLogLevel();

    void setServerLogLevel(Level level);

    FArray getMailAddress4log();

    void setMailAddress4log(FArray na);

    /**
     * Overloads the FArray setter above with a single String argument, while getMailAddress4log
     * still returns an FArray.
     */
    void setMailAddress4log(String name);

    LogConfig getLogConfig();

    void setLogConfig(LogConfig logConfig);

    boolean isWriteShortCuts();

    void setWriteShortCuts(boolean writestate);

    //webReport 打印相关
    //flash 
    boolean isPopupFlashPrintSetting();

    //applet
    boolean isPopupAppletPrintSetting();

    //pdf
    boolean isPopupPdfPrintSetting();

    void setPopupAppletPrintSetting(boolean b);

    void setPopupFlashPrintSetting(boolean b);

    void setPopupPdfPrintSetting(boolean b);

    PrintAttrProvider getPrintAttr();                   //获取webReport的打印信息

    void setPrintAttr(PrintAttrProvider printAttr);     //设置webReport的打印信息

    void setSupportGzip(boolean b);                     //设置是否支持压缩

    boolean isSupportGzip();

    void setLicUseLock(boolean b);

    boolean isLicUseLock();

    //设置服务器端语言
    void setServerLanguage(int language);

    /**
     * The server language is exchanged as an int code, not as a Locale.
     */
    int getServerLanguage();

    //报表样式
    boolean hasStyle();

    Iterator getStyleNameIterator();

    ReportFitAttrProvider getFitAttrProvider();

    void setFitAttrProvider(ReportFitAttrProvider fitAttrProvider);

    /**
     * Style entries are keyed by name and sit alongside hasStyle, the name iterator and
     * clearAllStyle.
     */
    Style getStyle(String styleName);

    void putStyle(String styleName, Style style);

    void clearAllStyle();

    String getResultSaverClassName();

    EmailManager getEmailManager();

    void setEmailManager(EmailManager emailManager);

    JDBCDatabaseConnection getPlatformConnection();

    void setPlatformConnection(JDBCDatabaseConnection drpd);

    /**
     * Global attributes accept any Object as key and as value.
     */
    void putGlobalAttribute(Object key, Object value);

    Object getGlobalAttribute(Object key);

    //获取部署项目名
    String getJbossWebappName();

    /**
     * Both the session check time and the dead time are plain long values, and this interface does
     * not fix their units.
     */
    long getSessionDeadCheckTime();

    void setSessionDeadCheckTime(long checkTime);

    long getSessionDeadTime();

    void setSessionDeadTime(long deadTime);

    /**
     * 设置是否发送心跳
     * @param sendHeartBeat 是否发送心跳
     */
    void setSendHeartBeat(boolean sendHeartBeat);

    boolean isSendHeartBeat();

    /**
     * 设置hyperLink服务器地址
     * @param hyperlinkAddress 服务器地址
     */
    void setHyperlinkAddress(String hyperlinkAddress);

    String getHyperlinkAddress();

    Parameter[] getGlobal_Parameters();

    void setGlobal_Parameters(Parameter[] parameters);

    String getServletMapping();

    void setServletMapping(String servletName);

    void setErrorTemplate(String errorTemplate);

    String getErrorTemplate();

    void setDownChromeFrameInLocal(boolean local);

    boolean isDownChromeFrameInLocal();

    void setIncludeString(boolean includeString);

    boolean isIncludeString();

    /**
     * Unlike the other getters, this one takes a Repository, so its result can differ with the
     * repository passed in.
     */
    String getFlashInstallPath(Repository repository);

    FRLogCleanRate getLogCleanRate();

    void setLogCleanRate(FRLogCleanRate rate);

}
