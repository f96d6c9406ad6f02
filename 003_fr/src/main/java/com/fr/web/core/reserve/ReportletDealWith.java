/*
 * Handles a request for a reportlet once its session exists, routing it to PDF printing, file
 * export, offline write output or page rendering. Both entry methods first create or look up the
 * session ID and stop silently when it is null or not registered. Page rendering splits by device:
 * mobile clients receive a JSON description of the report, its fit settings, sheets and parameter
 * widgets, while other clients get HTML rendered by the actor with no-cache headers. All members
 * are static and the constructor is private.
 */
package com.fr.web.core.reserve;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.OfflineUtils;
import com.fr.base.parameter.ParameterUI;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.TemplateWorkBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.report.ExtraReportClassManager;
import com.fr.report.fun.ReportPretreatmentProcessor;
import com.fr.report.stable.fun.Actor;
import com.fr.stable.ActorFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.ReportFitAttrProvider;
import com.fr.stable.web.Weblet;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.action.PDFPrintPrintAction;
import com.fr.web.reportlet.EmbeddedTplReportlet;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 报表生成构造代理
 *
 */
public class ReportletDealWith {
	//缓存设置过期, 不允许用缓存.
	private static int CACHEEXPIRES = -10;
	
	private ReportletDealWith(){
	
	}

    public static void dealWithReportlet(HttpServletRequest req, HttpServletResponse res, Weblet reportlet) throws Exception {
        String sessionID = SessionDealWith.generateSessionID(req, res, reportlet);
        //没有正确的Session则直接返回
        if (sessionID == null) {
            return;
        }

        //SessionID存在时才处理
        if (SessionDealWith.hasSessionID(sessionID)) {
            //报表的整体预处理
            ReportPretreatmentProcessor rpp =
                    ExtraReportClassManager.getInstance().getReportPretreatmentProcessor();
            // The optional registry-supplied pretreatment processor runs before any output, for
            // every branch below.
            if (rpp != null) {
                rpp.process(req, res, sessionID);
            }

            //处理请求
            if (WebUtils.getHTTPRequestParameter(req, "format") != null) {
                // "pdfprint" is matched exactly and goes to the print action; every other format
                // value is an export, embedded only when __embed__ is exactly "true".
                if (ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(req, "format"), "pdfprint")) {
                	PDFPrintPrintAction.dealWidthPrint(req, res);	
				} else{
                	ExportService.dealWithExport(req, res, sessionID,
							"true".equals(WebUtils.getHTTPRequestParameter(req, "__embed__")));
				}                
            } else if (WebUtils.getHTTPRequestParameter(req, "isWriteOfflinePage") != null){
            	// The offline writer receives a small script-style object literal carrying the
            	// session ID, e.g. {sessionID:"abc"} for session abc.
            	OfflineUtils.offlineWrite(req, res, WebUtils.createPrintWriter(res), "{sessionID:\"" + sessionID + "\"}");
            } else {
                // With neither format nor isWriteOfflinePage present, the page is rendered with
                // the actor chosen from the request.
                dealWithPageHtml(req, res, sessionID, ActorFactory.getActor(req));
            }
        }
    }
    
    public static void dealWithEmbeddedReportlet(HttpServletRequest req, HttpServletResponse res,EmbeddedTplReportlet reportlet) throws Exception {
        String sessionID = SessionDealWith.generateSessionID(req, res, reportlet);
    
        //没有正确的Session则直接返回
        if (sessionID == null) {
            return;
        }

        //SessionID存在时才处理
        if (SessionDealWith.hasSessionID(sessionID)) {
        	// Embedded reportlets skip the pretreatment processor and the format and offline
        	// checks, always rendering the page with the reportlet's own actor.
        	dealWithPageHtml(req, res, sessionID, reportlet.getActor());
        }
    }
    
	private static void dealWithPageHtml(HttpServletRequest req, HttpServletResponse res, String sessionID, Actor actor) throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);

        if(sessionIDInfor == null) {
        	return ;
        }
        
        if (WebUtils.getDevice(req).isMobile()) {
        	dealWithMobile(req, res, sessionIDInfor, actor);
        } else {
        	dealWithHtml(req, res, sessionIDInfor, actor);
        }
	}
	

	private static void dealWithMobile(HttpServletRequest req, HttpServletResponse res, ReportSessionIDInfor sessionIDInfor, Actor actor) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        JSONObject data = new JSONObject();
        // Mobile report attributes come from the session's own actor.
        Actor sessionActor = sessionIDInfor.getActor();
        
        //读取config
        data.put("fitConfig", getFitConfigJson(sessionIDInfor));
        
        JSONObject reportAttr = sessionActor.createReportWebAttr4Mobile(req, sessionIDInfor);
        if (reportAttr != null) {
        	data.put("reportAttr", reportAttr);
        }
        data.put("sessionid", sessionIDInfor.getSessionID());
        
        //有可能无sheet
        int reportSize = sessionIDInfor.getReportCount();
		// The sheets array is added only when there is more than one report, and reports with a
		// null name are left out, so its length can be smaller than the report count.
		if (reportSize > 1) {
			JSONArray sheetNames = new JSONArray();
			data.put("sheets", sheetNames);
			for (int i=0;i<reportSize;i++){
		    	String reportName = sessionIDInfor.getReportName(i);
		    	if (reportName != null){
					sheetNames.put(reportName);
		    	}
		    }
		}

        ReportParameterAttr reportParameterAttr = getReportParameterAttr(sessionIDInfor);
        ReportRepositoryDeal reportRepository = new ReportRepositoryDeal(req, sessionIDInfor);
		// Delay, window and parameter widget data are sent only when the parameter panel is shown
		// and the template defines parameter attributes; widgets also need a parameter UI.
		if (ReportWebUtils.isShowParameterPanel(reportRepository) && reportParameterAttr != null) {
			data.put("delay", reportParameterAttr.isDelayPlaying());
			data.put("isShowWindow", reportParameterAttr.isShowWindow());
			ParameterUI paraUI = reportParameterAttr.getParameterUI();
			if (paraUI != null) {
				paraUI.executeMobileParaWidgets(reportRepository, data);
			}
		}
		
		writer.print(data);
		writer.flush();
		// The writer is closed here, so nothing more can be written to this response after the
		// JSON.
		writer.close();
    }
	
    private static JSONObject getFitConfigJson(ReportSessionIDInfor sessionIDInfor) throws JSONException {
		if(sessionIDInfor == null){
        	return new JSONObject();
        }
    	//先读取模板的自适应属性, 没有再读取全局配置
        ReportFitAttrProvider configProvider = sessionIDInfor.getContextBook().getFitAttr();
        // Template fit settings take precedence; the global provider is consulted only when the
        // template has none, and an empty object results when neither exists.
        if (configProvider == null) {
        	configProvider =  ConfigManager.getProviderInstance().getFitAttrProvider();
        }
        if (configProvider == null){
        	return new JSONObject();
        }
        JSONObject jo = new JSONObject();
    	jo.put("horFit", configProvider.fitHorizontalInApp());
        jo.put("verFit", configProvider.fitVerticalInApp());
        return jo;
    }
    
	private static ReportParameterAttr getReportParameterAttr(ReportSessionIDInfor sessionIDInfor) {
		TemplateWorkBook tplBook = sessionIDInfor.getWorkBookDefine();
		// Null when the session has no template workbook, which leaves the parameter section out
		// of the mobile JSON.
		return tplBook == null ? null : tplBook.getReportParameterAttr();
	}

	private static void dealWithHtml(HttpServletRequest req, HttpServletResponse res, ReportSessionIDInfor sessionIDInfor, Actor actor){
        Map data = actor.createContext4Tpl(req, sessionIDInfor);
        // The no-cache headers are set before flushHtml so they are in place before the body is
        // written.
        ReportletDealWith.makeSureNotUseCacheWhenBack(res);
        String frLocale = (String) sessionIDInfor.getParameterValue("fr_locale");
        // The session's fr_locale parameter wins when non-empty; otherwise the request parameter
        // is used, which can put null into the map.
        if(StringUtils.isNotEmpty(frLocale)) {
        	data.put("__fr_locale__", frLocale);
        } else {
        	data.put("__fr_locale__", WebUtils.getHTTPRequestParameter(req, "fr_locale"));
        }
        // __v__ carries the build number into the template context.
        data.put("__v__", GeneralUtils.readBuildNO());
        try{
	        actor.flushHtml(req, res, data, sessionIDInfor);
	    } catch(Exception e) {
	    	// Rendering failures are logged and not rethrown, so the caller sees no exception and
	    	// the response may be incomplete.
	    	FRContext.getLogger().error(e.getMessage(), e);
	    }
    }

    /**
	 * 确保不用缓冲
	 * @param res HttpServletResponse请求响应
	 */
	private static void makeSureNotUseCacheWhenBack(HttpServletResponse res){
		// Together with Cache-Control, the Expires header built from CACHEEXPIRES, a negative
		// millisecond value before the epoch, marks the response as already expired.
		res.setHeader("Pragma", "No-cache");
		res.setHeader("Cache-Control","no-cache, no-store");
		//告诉浏览器不用缓存
		res.setDateHeader("Expires", ReportletDealWith.CACHEEXPIRES);
	}

}
