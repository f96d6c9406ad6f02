/*
 * Extends the top-level start sequence with web registrations: after TopModule.start it registers
 * services, weblet creators, an attachment id creator, client script and style files, unit test
 * scripts and locale files, then marks itself started. Subclasses supply each list through the
 * abstract hooks below, and ExtraClassManager supplies plugin services, scripts and stylesheets
 * registered beside the module's own.
 */
package com.fr.module;

import com.fr.base.DefaultNameSpace;
import com.fr.general.ModuleContext;
import com.fr.plugin.ExtraClassManager;
import com.fr.stable.ArrayUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;
import com.fr.stable.web.WebletCreator;
import com.fr.web.core.A.sC;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.factory.WebUnitManager;
import com.fr.web.factory.WebletFactory;

public abstract class ServerModule extends TopModule {

    /**
     * 启动各个模块对应的服务回调
     */
    public void start() {
        // Runs first so the formula, calculator, cache and config providers and the locale files
        // from TopModule are in place before any web registration.
        super.start();

        StableFactory.registerMarkedObject("com.fr.stable.script.NameSpace", DefaultNameSpace.getInstance());

        // 注册初始想要注册的service.
        ReportDispatcher.registerGroupService((Service[]) ArrayUtils.addAll(service4Register(),
                ExtraClassManager.getInstance().getServices()));

        // 注册weblet生成器.
        WebletCreator[] creators = webletCreator4Register();
        // Iterating a null array throws NullPointerException, so webletCreator4Register must
        // return an array, possibly empty.
        for (WebletCreator creator : creators) {
            WebletFactory.registerWebletCreator(creator);
        }


        // 注册附件id的创建
        StableFactory.registerMarkedObject("AttachmentIDCreator", new sC());
        // 注册初始想要注册的js文件.
        StableFactory.registerJavaScriptFiles("finereport.js", getFiles4WebClient());
        // Plugin scripts go under the same finereport.js name after the module's own files;
        // stylesheets follow the same pattern under finereport.css.
        StableFactory.registerJavaScriptFiles("finereport.js", ExtraClassManager.getInstance().getJavaScriptFiles());
        StableFactory.registerStyleFiles("finereport.css", getCssFiles4WebClient());
        StableFactory.registerStyleFiles("finereport.css", ExtraClassManager.getInstance().getCssFiles());
        // 注册初始想要注册的图表js文件.
        StableFactory.registerJavaScriptFiles("finereport.chart.js", getChartFiles4WebClient());
        // IE chart scripts use the separate chart_ie name rather than a .js bundle name.
        StableFactory.registerJavaScriptFiles("chart_ie", getChartFiles4IEWebClient());
        // 注册单元测试的时候需要加载的js文件
        WebUnitManager.getInstance().registerFiles4WebUnitTest(getFiles4WebUnitTest());
        // 注册国际化文件
        StableFactory.registerLocaleFile(getLocaleFile());
        // 注册了已启动的module.
        ModuleContext.registerStartedModule(ServerModule.class.getName(), this);

    }

    /**
     * Define the java service to be registered.
     *
     * @return the service array to register.
     */
    public abstract Service[] service4Register();

    /**
     * Define the weblet creator to be registered.
     *
     * @return the creator array to register.
     */
    public abstract WebletCreator[] webletCreator4Register();

    /**
     * 获取需要装载单元测试js文件数组.
     *
     * @return 获取需要装载单元测试js文件数组
     */
    public abstract String[] getFiles4WebUnitTest();

    /**
     * 获取需要装载js文件数组.
     *
     * @return 获取需要装载js文件数组
     */
    public abstract String[] getFiles4WebClient();

    /**
     * 获取需要装载finereport.chart.js文件数组.
     *
     * @return 获取需要装载finereport.chart.js文件数组
     */
    public abstract String[] getChartFiles4WebClient();

    /**
     * 获取IE下需要装载的图表js文件数组.
     *
     * @return 获取IE下需要装载的图表js文件数组
     */
    public abstract String[] getChartFiles4IEWebClient();

    /**
     * 获取需要装载的css文件数组.
     *
     * @return 获取需要装载的css文件数组
     */
    public abstract String[] getCssFiles4WebClient();

}
