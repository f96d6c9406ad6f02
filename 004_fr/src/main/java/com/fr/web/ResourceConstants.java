package com.fr.web;

/**
 * 资源常量
 */
public class ResourceConstants{

    //默认的JS文件名字
    public static final String DEFAULT_JS_NAME = "finereport.js";
    //toolbar相关的Css文件名字
    public static final String TOOLBAR_CSS_NAME = "toolbar.css";
    //默认的Css文件名字
    public static final String DEFAULT_CSS_NAME = "finereport.css";
    //国际化相关的js
    public static final String I18N_JS_4DEBUG = "i18n.js";
    //图表相关的js
    public static final String CHART_JS_NAME = "finereport.chart.js";
    //为IE准备的图表相关的js
    public static final String CHART_JS_FOR_IE = "chart_ie";
    //fs相关的 js
    public static final String FS_JS_NAME = "finereport.fs.js";
    //fs相关的 css
    public static final String FS_CSS_NAME = "finereport.fs.css";

    //build文件名字
    public static final String BUILD_PATH = "build.txt";

    //加载所有引擎默认必须的一些常量至前台
    public static final String FR_SERVLETURL = "if (window.FR == null) {window.FR = {};}" +
            "$.extend(FR, {" +
            "servletURL : '${servletURL}'," +
            "serverURL : '${serverURL}'," +
            "server : '${serverURL}${contextPath}'," +
            "PROJECTNAME:'${lic_PROJECTNAME}'," +
            "shouldSendHeartBeat : ${session_heart_beat}" +
            "});";
}
