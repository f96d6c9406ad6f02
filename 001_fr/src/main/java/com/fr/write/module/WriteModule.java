/*
 * Registers the write-report module with the platform. It adds five web services after the
 * inherited ones and appends write-specific JavaScript files for the web client and for web unit
 * tests. When started, it registers a "write" actor, an XML description and a set of marked
 * classes. start runs the base startup before init, and stop shuts down the Excel submit manager
 * and the process manager.
 */
package com.fr.write.module;

import com.fr.general.Inter;
import com.fr.module.BaseModule;
import com.fr.report.write.BuiltInSQLSubmiter;
import com.fr.report.write.ReportWriteAttr;
import com.fr.report.write.ValueVerifier;
import com.fr.report.write.WClassSubmiter;
import com.fr.report.write.WClassVerifier;
import com.fr.stable.ActorFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.WriteActor;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;
import com.fr.web.core.process.ProcessBridge;
import com.fr.web.core.process.reportprocess.ProcessManager;
import com.fr.web.core.reportcase.WebWriteByPageReportCase;
import com.fr.web.core.service.CustomEventService;
import com.fr.web.core.service.ExcelSubmitService;
import com.fr.web.core.service.ReportProcessService;
import com.fr.web.core.service.WriteOfflineService;
import com.fr.web.core.service.WriteService;
import com.fr.write.cal.WB;
import com.fr.write.io.exporter.WriteHTMLExporter;
import com.fr.write.web.excel.ExcelSubmitManager;

/**
 * 录入报表服务的Module。
 *
 */
public class WriteModule extends com.fr.module.BaseModule {
	
		    
    /**
     * 获取要注册的服务。
     * @return 要注册的服务
     */
    public Service[] service4Register() {
    	// The base module's services stay first in the result and the five write services follow
    	// in the order listed here.
    	return (Service[]) ArrayUtils.addAll(
    		super.service4Register(),
    		new Service[]{
	    		new WriteService(),
	    		new WriteOfflineService(),
	    		new CustomEventService(),  
	    		new ExcelSubmitService(),
	    		new ReportProcessService()
    		}
    	);
    }
    
    /**
     * 完成模块启动功能。
     */
    public void start() {
        super.start();
        // init runs only after super.start() has returned, so the actor, XML and class
        // registrations come after the base module's own startup.
        init();
    }
    
    public boolean isNeedReleaseResource() {
        // Reports that this module holds resources to release; stop() below is where the Excel
        // submit and process managers are shut down.
        return true;
    }
    
    public void stop() {
        ExcelSubmitManager.stop();
        ProcessManager.stop();
    }
    
    
    /**
     * 模块初始化应该做的事情。
     */
    public void init() {
        // The actor is registered under the key "write" before any XML or class registration in
        // this method.
        ActorFactory.registerActor("write",new WriteActor());
        registerXML4Write();
        registerData4Write();
    }

    /**
     * 获取报表Web单元测试要用到的文件列表。
     * @return 要用到的文件列表
     */
    public String[] getFiles4WebUnitTest() {
    	// The base test files come first, then the three offline calculator and function scripts.
    	return (String[]) ArrayUtils.addAll(
    		super.getFiles4WebUnitTest(),
    		new String[]{
    			"/com/fr/web/core/js/test.write.offline.calculator.js",
    			"/com/fr/web/core/js/write.offline.function.js",
    			"/com/fr/web/core/js/test.write.offline.function.js"
			}
		);
    }
    
    /**
     * 获得客户端文件
     */
    public String[] getFiles4WebClient() {
    	// The base client files come first, then the scroll pane, write panel and offline
    	// calculator scripts.
    	return (String[]) ArrayUtils.addAll(
    		super.getFiles4WebClient(),
    		new String[]{
    			"/com/fr/web/core/js/hScrollPane.js",
    			"/com/fr/write/web/js/panel.write.js",
    			"/com/fr/web/core/js/write.offline.calculator.js"
			}
		);
    }

    
    /**
     * 录入报表的xml标签
     */
    private void registerXML4Write() {
    	// Maps the XML tag name "ReportWriteAttr" to a ReportWriteAttr instance.
    	StableFactory.registerXMLDescription("ReportWriteAttr", new ReportWriteAttr());
    }
    
    /**
     * 录入报表的class注册
     */
    private void registerData4Write() {
    	    
	    // Each class is registered under a string key, and some keys differ from the class names
	    // ("WriterHTMLExporter" for WriteHTMLExporter, lower-case "processBridge"), so lookups
	    // must use these exact keys.
	    StableFactory.registerMarkedClass("WB", WB.class);
	    StableFactory.registerMarkedClass("WriterHTMLExporter", WriteHTMLExporter.class);

	    StableFactory.registerMarkedClass("WebWriteByPageReportCase", WebWriteByPageReportCase.class);

	    StableFactory.registerMarkedClass("ReportWriteAttr", ReportWriteAttr.class);
	    StableFactory.registerMarkedClass("BuiltInSQLSubmiter", BuiltInSQLSubmiter.class);
	    StableFactory.registerMarkedClass("WClassSubmiter", WClassSubmiter.class);
	    StableFactory.registerMarkedClass("WClassVerifier", WClassVerifier.class);
	    StableFactory.registerMarkedClass("ValueVerifier", ValueVerifier.class);
	    StableFactory.registerMarkedClass("processBridge", ProcessBridge.class);
    }
    
    public String getInterNationalName(){
        return Inter.getLocText("writeModule");
    }

}
