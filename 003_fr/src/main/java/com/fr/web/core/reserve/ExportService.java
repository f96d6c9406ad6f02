/*
 * Entry service for the "export" op: requests carrying a cmd parameter go to the action dispatcher
 * with its single polling action, and all others run a full export. dealWithExport finds the
 * session, asks an export extension processor (the registered one, or DefaultExportExtension when
 * none is registered) for the file name and a format-specific collection, runs it, then clears the
 * PDF print flag on the session.
 */
package com.fr.web.core.reserve;

import com.fr.data.NetworkHelper;
import com.fr.io.collection.ExportCollection;
import com.fr.report.ExtraReportClassManager;
import com.fr.report.fun.ExportExtensionProcessor;
import com.fr.stable.fun.impl.NoOPService;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 导出相关Action.
 */
public class ExportService extends NoOPService {
	
	/**
	 * Static, so every request dispatches against the same single-element array.
	 */
	private static ActionCMD[] actions = new ActionCMD[] {new ExportPollingAction()};
	
	/**
	 * 获取action名称
	 *
	 * @return 返回名称
	 */
	public String actionOP() {
		return "export";
	}	
	
	/**
	 * Process service 
	 * @param req	请求
	 * @param res	响应
	 * 
	 * @throws Exception	异常
	 */
	public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		if (WebUtils.getHTTPRequestParameter(req, "cmd") != null) {
			WebActionsDispatcher.dealForActionCMD(req, res, sessionID, actions);
		} else {
			// Direct export requests through this service are never treated as embedded.
			dealWithExport(req, res, sessionID, false);
		}
	}
	
	/**
	 * 导出报表做的处理
	 * @param req 请求
	 * @param res 响应
	 * @param isEmbed 是否在嵌入报表之中
	 * @throws Exception 
	 */
	public static void dealWithExport(HttpServletRequest req, HttpServletResponse res, String sessionID, boolean isEmbed) throws Exception {
        //Web导出器
        if (sessionID == null) {
        	 // A sessionID passed in by the caller takes precedence; the request parameter is only
        	 // a fallback.
        	 sessionID = NetworkHelper.getHTTPRequestSessionIDParameter(req);
        }
        
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        
        if(sessionIDInfor == null){
        	// When no session is found, nothing is written to the response.
        	return;
        }
        
        NetworkHelper.setCacheSettings(res);
        ExportExtensionProcessor eep = getExportExtensionProcessor();
        String fileName = eep.fileName(req, sessionIDInfor);
        String format = WebUtils.getHTTPRequestParameter(req, "format");
        ExportCollection ec = eep.createCollection(req, res, sessionIDInfor, format, fileName, isEmbed);	
        ec.doExport(req, res, sessionIDInfor, format);
		// Clears the genpdfprint attribute the PDF branch may have set, so a later request on the
		// same session starts without print mode.
		sessionIDInfor.setAttribute("genpdfprint", Boolean.FALSE);
	}
	
	
	/**
	 * 获取导出扩充处理器
	 * @return 在注册表中未自定义, 则返回的是新建的一个默认的
	 */
	private static ExportExtensionProcessor getExportExtensionProcessor() {
		ExportExtensionProcessor eep = ExtraReportClassManager.getInstance().getExportExtensionProcessor();
		if (eep == null) {
			eep = new DefaultExportExtension();
		}
		return eep;
	}
}
