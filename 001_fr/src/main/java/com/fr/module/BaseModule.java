/*
 * Supplies the base lists that ServerModule.start registers: services, an empty set of weblet
 * creators, web-client scripts and styles, unit-test scripts and the locale file, each built as a
 * new array on every call. Subclasses such as PageModule extend a list by calling the super method
 * and appending, so base entries stay first. Its start adds one registration after the whole
 * inherited sequence.
 */
package com.fr.module;

import com.fr.general.Inter;
import com.fr.plugin.ExtraClassManager;
import com.fr.stable.ArrayUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;
import com.fr.stable.web.WebletCreator;
import com.fr.web.core.A.B.FsRemoteDesignAction;
import com.fr.web.core.service.ClusterUtilsService;
import com.fr.web.core.service.LayoutService;
import com.fr.web.core.service.WidgetService;

/**
 * 基础模块，定义了部分公共接口，同时提供对插件的支持。
 */
public class BaseModule extends ServerModule {
    
    @Override
    public void start() {
        super.start();
        // Runs only after super.start returns, so every ServerModule.start step, including reading
        // the plugin manager's services, scripts and styles, happens before the manager is
        // registered under this key.
        StableFactory.registerMarkedObject("ExtraClassManager", ExtraClassManager.getInstance());
    }
    
    /**
     * 注册服务。插件服务在继承时在调用一下。
     * @return 实现service过程
     */
    public Service[] service4Register() {
        // Four services in a fixed order; ServerModule.start appends the plugin manager's services
        // after them before registering the whole array.
        return new Service[] {
            new WidgetService(),
            new ClusterUtilsService(),
            new LayoutService(),
            new FsRemoteDesignAction()
        };
    }
    
    @Override
	public WebletCreator[] webletCreator4Register() {
		// Empty, so the creator loop in ServerModule.start runs zero times unless a subclass adds
		// entries.
		return new WebletCreator[] {};
	}

    /**
     * 提供测试的文件列表。
     * @return  测试的js等脚本
     */
    public String[] getFiles4WebUnitTest() {
        return new String[]{ 
            "/com/fr/web/core/js/test.jquery.base.js",
            "/com/fr/web/core/js/test.jquery.format.js",
            "/com/fr/web/core/js/test.jquery.ux.js",
            "/com/fr/web/core/js/test.widget.ux.js",
    	    "/com/fr/web/core/js/test.jLayout.js"
        };
    }
    
    /**
     * 提供客户端的文件列表。给finereport.js用的。
     * @return  客户端的js等脚本
     */
    public String[] getFiles4WebClient() {
        // Nineteen paths registered under finereport.js in this order, ahead of any plugin
        // scripts.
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
	 * Both chart lists return the shared empty array, so ServerModule.start registers no files
	 * under finereport.chart.js or chart_ie for this class.
	 */
	public String[] getChartFiles4WebClient() {
		return ArrayUtils.EMPTY_STRING_ARRAY;
	}

	public String[] getChartFiles4IEWebClient() {
		return ArrayUtils.EMPTY_STRING_ARRAY;
	}

    private String[] getCommonCSSFiles4WebClient() {
        return new String[]{
	        "/com/fr/web/core/css/widget/basic/widget.quickgrid.css",
	        "/com/fr/web/core/css/widget/basic/widget.quickbutton.css",
	        "/com/fr/web/core/css/widget/basic/widget.quicklist.css",
	        "/com/fr/web/core/css/widget/basic/widget.container.css",
	        "/com/fr/web/core/css/widget/basic/widget.message.css"
        };
    }
    
    public String[] getCssFiles4WebClient() {
    	// Returns a fresh array of the five common widget styles, which subclasses extend through
    	// super.
    	return this.getCommonCSSFiles4WebClient();
    }
    
    /**
     * 本地化文件的名称。
     * @return  本地化资源
     */
    public String[] getLocaleFile() {
        return new String[]{
            "com/fr/general/locale/fr"
        };
    }
    
    
    public String getInterNationalName() {
    	return Inter.getLocText("baseModule");
    }
}
