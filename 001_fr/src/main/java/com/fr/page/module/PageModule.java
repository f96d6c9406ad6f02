/*
 * Adds paged-report support on top of BaseModule. start first runs the inherited BaseModule and
 * ServerModule sequence, which calls this class's overrides of the service, script and style
 * lists, then registers three actors. Through init it then registers one XML description, fifteen
 * marked classes and a reportlet generator. Each list override calls the super method and appends,
 * so base entries stay ahead of page entries.
 */
package com.fr.page.module;

import com.fr.general.Inter;
import com.fr.io.exporter.PDFExporter2;
import com.fr.module.BaseModule;
import com.fr.page.ClippedChartPage;
import com.fr.page.ClippedECPage;
import com.fr.page.PagePainter;
import com.fr.page.PageXmlOperator;
import com.fr.page.ReportPage;
import com.fr.page.SheetPage;
import com.fr.page.SinglePagePrintable;
import com.fr.page.SingleReportCache;
import com.fr.page.generator.PaginateReportPageGenerator;
import com.fr.page.generator.PolyReportPageGenerator;
import com.fr.page.generator.SheetPageGenerator;
import com.fr.page.pageset.ArrayPageSet;
import com.fr.page.pageset.PageSetChain;
import com.fr.page.stable.PaperSetting;
import com.fr.page.stable.ReportPageAttr;
import com.fr.stable.ActorFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ElementCaseActor;
import com.fr.stable.NOPBPPageActor;
import com.fr.stable.PageActor;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;
import com.fr.stable.web.WebletCreator;
import com.fr.web.core.reserve.ExportService;
import com.fr.web.core.service.PageService;
import com.fr.web.core.service.PrintPreviewService;
import com.fr.web.core.service.SetPrinterOffsetService;
import com.fr.web.reportlet.TemplateReportlet;

public class PageModule extends BaseModule {

	public void start() {
		// Must come first: the inherited start reads the overridden lists below, so the page
		// services, scripts and styles are registered before the actors.
		super.start();
		ActorFactory.registerActor("page", new PageActor());
		ActorFactory.registerActor("nopage", new NOPBPPageActor());
		ActorFactory.registerActor("elementcase", new ElementCaseActor());
		// init is public, so the XML and class registrations can also be run on their own without
		// repeating the service and actor steps.
		init();
	}

	public void init() {
		registerXML4Page();
		registerData4Page();
	}
	
	private void registerXML4Page() {
		StableFactory.registerXMLDescription("ReportPageAttr", new ReportPageAttr());
	}

	private void registerData4Page() {
		StableFactory
		.registerMarkedClass("ReportPage", ReportPage.class);
		StableFactory
		.registerMarkedClass("PaperSetting", PaperSetting.class);
		StableFactory
		.registerMarkedClass("SheetPage", SheetPage.class);
		StableFactory
		.registerMarkedClass("PagePainter", PagePainter.class);
		StableFactory
		.registerMarkedClass("PageSetChain", PageSetChain.class);
		StableFactory
		.registerMarkedClass("PageXmlOperator", PageXmlOperator.class);
		StableFactory
		.registerMarkedClass("SinglePagePrintable", SinglePagePrintable.class);

		StableFactory
		.registerMarkedClass("SingleReportCache", SingleReportCache.class);

		StableFactory
		.registerMarkedClass("ArrayPageSet", ArrayPageSet.class);
		StableFactory
		.registerMarkedClass("ClippedECPage", ClippedECPage.class);
		StableFactory
		.registerMarkedClass("ClippedChartPage", ClippedChartPage.class);
		StableFactory
		.registerMarkedClass("PaginateReportPageGenerator", PaginateReportPageGenerator.class);
		StableFactory
		.registerMarkedClass("PolyReportPageGenerator", PolyReportPageGenerator.class);
		StableFactory
		.registerMarkedClass("SheetPageGenerator", SheetPageGenerator.class);
		// The key PDFExporter maps to the PDFExporter2 class, so lookups by that key get
		// PDFExporter2.
		StableFactory.registerMarkedClass("PDFExporter", PDFExporter2.class);
		// Unlike the calls above, this adds a generator object to a collection named
		// ReportletGenerator rather than mapping a key to one class.
		StableFactory.registerMarkedObjectToCollection("ReportletGenerator", TemplateReportlet.GENERATOR);
	}

	/**
	 * 注册服务
	 * @return 服务的数组
	 */
	public Service[] service4Register() {
		// Appends to the BaseModule services, giving Widget, ClusterUtils, Layout, Page,
		// PrintPreview, Export and SetPrinterOffset in that order.
		return (Service[])ArrayUtils.addAll(super.service4Register(), new Service[] {
			new PageService(),
			new PrintPreviewService(),
			new ExportService(),
			new SetPrinterOffsetService()
		});
	}
	@Override
	public WebletCreator[] webletCreator4Register() {
		// Appends an empty array to BaseModule's empty list, so the result is still empty and no
		// weblet creators are registered.
		return (WebletCreator[])ArrayUtils.addAll(super.webletCreator4Register(), new WebletCreator[] {
		});
	}

	/**
	 * 提供客户端的文件列表。给finereport.js用的。
	 * 
	 * @return 客户端的js等脚本
	 */
	public String[] getFiles4WebClient() {
		// Yields 22 paths: BaseModule's 19, then hScrollPane, the tree-node button script and the
		// page panel script.
		return (String[]) ArrayUtils.addAll(super.getFiles4WebClient(),
				new String[] {
			        "/com/fr/web/core/js/hScrollPane.js",
		            "/com/fr/page/web/js/treenode.button.js",
					"/com/fr/page/web/js/panel.page.js" });
	}

	@Override
	public String[] getCssFiles4WebClient() {
		// Yields 7 styles: the five common widget styles, then the page and tree-node button
		// styles.
		return (String[])ArrayUtils.addAll(super.getCssFiles4WebClient(), new String[]{
				"/com/fr/page/web/css/page.css",
				"/com/fr/page/web/css/treenode.button.css"
			});
	}

    public String getInterNationalName() {
    	return Inter.getLocText("FR-Engine_pageModule");
    }
}
