/*
 * Drives server startup for a module: start asks the subclass for its lists through the abstract
 * methods below and registers each with the shared factories. For services, scripts and styles,
 * the plugin manager's entries are merged in after the module's own. Because the lists come from
 * overridden methods, a subclass changes what is registered by overriding them, not by changing
 * start.
 */
package com.fr.module;

import com.fr.base.DefaultNameSpace;
import com.fr.general.ModuleContext;
import com.fr.plugin.ExtraClassManager;
import com.fr.stable.ArrayUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;
import com.fr.stable.web.WebletCreator;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.core.service.DefaultAttachmentIDCreator;
import com.fr.web.factory.WebUnitManager;
import com.fr.web.factory.WebletFactory;

/**
 * 服务器模块，启动时注册服务、web资源与本地化文件。
 */
public abstract class ServerModule extends TopModule {
	
	public void start() {
		super.start();

		StableFactory.registerMarkedObject("com.fr.stable.script.NameSpace", DefaultNameSpace.getInstance());

		// Module services come first and plugin services follow; the combined array is registered
		// in a single call.
		ReportDispatcher.registerGroupService((Service[])ArrayUtils.addAll(service4Register(), ExtraClassManager.getInstance().getServices()));
		WebletCreator[] creators = webletCreator4Register();
        for (int i = 0; i < creators.length; i++) {
            WebletFactory.registerWebletCreator(creators[i]);
        }
        StableFactory.registerMarkedObject(
                "AttachmentIDCreator", new DefaultAttachmentIDCreator());

		// Module scripts are registered before plugin scripts under the same finereport.js name;
		// the styles below follow the same order under finereport.css.
		StableFactory.registerJavaScriptFiles("finereport.js",
				getFiles4WebClient());
		StableFactory.registerJavaScriptFiles("finereport.js", ExtraClassManager.getInstance().getJavaScriptFiles());

		StableFactory.registerStyleFiles("finereport.css", getCssFiles4WebClient());
		StableFactory.registerStyleFiles("finereport.css", ExtraClassManager.getInstance().getCssFiles());
		
	    StableFactory.registerJavaScriptFiles("finereport.chart.js", getChartFiles4WebClient());
	    StableFactory.registerJavaScriptFiles("chart_ie", getChartFiles4IEWebClient());

	    WebUnitManager.getInstance().registerFiles4WebUnitTest(getFiles4WebUnitTest());
	    StableFactory.registerLocaleFile(getLocaleFile());

		// The key is ServerModule's own class name, not the subclass's, so whichever subclass
		// starts registers under this same key.
		ModuleContext.registerStartedModule(ServerModule.class.getName(), this);
	}
	
	/**
	 * 需要注册的服务
	 * @return 服务数组
	 */
	public abstract Service[] service4Register();
	
	/**
	 * 需要注册的weblet创建器
	 * @return weblet创建器数组
	 */
	public abstract WebletCreator[] webletCreator4Register();

	/**
	 * 提供测试的文件列表。
	 * 
	 * @return 测试的js等脚本
	 */
	public abstract String[] getFiles4WebUnitTest();

	/**
	 * 提供客户端的文件列表。给finereport.js用的。
	 * 
	 * @return 客户端的js等脚本
	 */
	public abstract String[] getFiles4WebClient();

	/**
	 * 提供客户端图表的文件列表。给finereport.chart.js用的。
	 * 
	 * @return 客户端的js等脚本
	 */
	public abstract String[] getChartFiles4WebClient();
	
	/**
	 * 提供给IE浏览器使用的图表js列表。
	 * @return js
	 */
	public abstract String[] getChartFiles4IEWebClient();

	/**
	 * 获取客户端需要用到的css文件。
	 * @return css列表
	 */
	public abstract String[] getCssFiles4WebClient();
}
