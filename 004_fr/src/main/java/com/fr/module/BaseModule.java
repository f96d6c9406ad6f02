/*
 * Supplies the concrete lists that ServerModule.start registers for the base web module: three
 * Java services, no weblet creators, core client scripts and stylesheets, unit test scripts, empty
 * chart script lists and one locale file base name. Its start runs the whole parent start chain
 * first and only then registers ExtraClassManager as a marked object.
 */
package com.fr.module;

import com.fr.general.Inter;
import com.fr.plugin.ExtraClassManager;
import com.fr.stable.ArrayUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;
import com.fr.stable.web.WebletCreator;
import com.fr.web.core.A.BD;
import com.fr.web.core.A.TC;
import com.fr.web.core.A.t;

/**
 * 基础模块.
 *
 */
public class BaseModule extends ServerModule {
    /**
     * 启动模块
     */
    public void start() {
        super.start();
        // Runs after every registration in ServerModule.start and TopModule.start, so this marked
        // object is absent while those run; ServerModule.start reads plugin data from
        // ExtraClassManager.getInstance() directly.
        StableFactory.registerMarkedObject("ExtraClassManager", ExtraClassManager.getInstance());
    }

    /**
     * Define the java service to be registered.
     *
     * @return the service array to register.
     */
    public Service[] service4Register() {
        // ServerModule.start appends the plugin services to these three and registers the combined
        // array with ReportDispatcher.
        return new Service[]{new TC(), new t(), new BD()};
    }

    /**
     * Define the weblet creator to be registered.
     *
     * @return the creator array to register.
     */
    public WebletCreator[] webletCreator4Register() {
        // Empty rather than null, so the weblet registration loop in ServerModule.start runs zero
        // times instead of throwing NullPointerException.
        return new WebletCreator[0];
    }

    /**
     * 获取需要装载单元测试js文件数组.
     *
     * @return 获取需要装载单元测试js文件数组
     */
    public String[] getFiles4WebUnitTest() {
        // Registered with WebUnitManager for web unit tests, not under finereport.js.
        return new String[]{
                "/com/fr/web/core/js/test.jquery.base.js",
                "/com/fr/web/core/js/test.jquery.format.js",
                "/com/fr/web/core/js/test.jquery.ux.js",
                "/com/fr/web/core/js/test.widget.ux.js",
                "/com/fr/web/core/js/test.jLayout.js"
        };
    }

    /**
     * 获取需要装载js文件数组.
     *
     * @return 获取需要装载js文件数组
     */
    public String[] getFiles4WebClient() {

        // Registered under finereport.js before the ExtraClassManager plugin scripts, which
        // ServerModule.start registers under the same name afterwards.
        return new String[]{
                "/com/fr/web/load.js",
                "/com/fr/web/core/js/events.js",
                "/com/fr/web/core/js/jquery.base.js",
                "/com/fr/web/core/js/jquery.format.js",
                "/com/fr/web/core/js/jquery.observer.js",
                "/com/fr/web/core/js/jquery.widget.js",
                "/com/fr/web/core/js/jquery.message.js",
                "/com/fr/web/core/js/jLayout.js",
                "/com/fr/web/core/js/third/jquery.sizes.js",
                "/com/fr/web/core/js/jquery.jlayout.js",
                "/com/fr/web/core/js/jquery.caretInsert.js",
                "/com/fr/web/core/js/jquery.date.js",
                "/com/fr/web/core/js/widget.layout.js",
                "/com/fr/web/core/js/jquery.tools.js",
                "/com/fr/web/core/js/jquery.watermark.js",
                "/com/fr/web/core/js/widget.container.js",
                "/com/fr/web/core/js/widget/widget.quicklist.js",
                "/com/fr/web/core/js/widget/widget.quickbutton.js",
                "/com/fr/web/core/js/widget/widget.quickgrid.js"
        };
    }

    /**
     * 获取需要装载finereport.chart.js文件数组.
     *
     * @return 获取需要装载finereport.chart.js文件数组
     */
    public String[] getChartFiles4WebClient() {
        // The module contributes no scripts of its own to finereport.js's chart counterpart or to
        // chart_ie.
        return ArrayUtils.EMPTY_STRING_ARRAY;
    }

    /**
     * 获取IE下需要装载的图表js文件数组.
     *
     * @return 获取IE下需要装载的图表js文件数组
     */
    public String[] getChartFiles4IEWebClient() {
        return ArrayUtils.EMPTY_STRING_ARRAY;
    }

    /**
     * Returned as is by getCssFiles4WebClient; plugin stylesheets are registered under
     * finereport.css after these.
     */
    private String[] getCommonCSSFiles4WebClient() {
        return new String[]{
                "/com/fr/web/core/css/widget/basic/widget.quickgrid.css",
                "/com/fr/web/core/css/widget/basic/widget.quickbutton.css",
                "/com/fr/web/core/css/widget/basic/widget.quicklist.css",
                "/com/fr/web/core/css/widget/basic/widget.container.css",
                "/com/fr/web/core/css/widget/basic/widget.message.css"
        };
    }

    /**
     * 获取需要装载样式文件数组.
     *
     * @return 获取需要装载样式文件数组
     */
    public String[] getCssFiles4WebClient() {
        return this.getCommonCSSFiles4WebClient();
    }

    /**
     * 获取不同语言名称文件.
     *
     * @return 获取不同语言名称文件
     */
    public String[] getLocaleFile() {
        // A base name rather than a full file: TopModule.loadLocaleFiles passes it with
        // GeneralContext.getLocale() to Inter.loadLocaleFile.
        return new String[]{"com/fr/general/locale/fr"};
    }

    /**
     * 获取模块名称.
     *
     * @return 模块名称
     */
    public String getInterNationalName() {
        // The baseModule key resolves from the locale files, which
        // TopModule.getRealInternationalName loads before calling this.
        return Inter.getLocText("baseModule");
    }
}
