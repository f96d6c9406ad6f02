/*
 * Answers sheet_position with the sheet-tab position of the write page as plain text. The WebWrite
 * setting is taken from the session workbook's ReportWebAttr first, then from the global
 * ReportWebAttr. If neither has one, the position is 3.
 */
package com.fr.web.core.A;

import com.fr.base.ConfigManager;
import com.fr.report.web.WebWrite;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 返回填报页面中sheet标签的位置，未配置时默认为3
 */
public class SheetPositionAction extends ActionNoSessionCMD {
    @Override
    public String getCMD() {
        return "sheet_position";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // The session ID must belong to a report session, because its info is cast to
        // ReportSessionIDInfor to reach the workbook.
        ReportWebAttr attr = ((ReportSessionIDInfor)SessionDealWith.getSessionIDInfor(sessionID)).getContextBook().getReportWebAttr();
        WebWrite write = null;
        if (attr == null) {
            attr = (ReportWebAttr) ConfigManager.getProviderInstance().getGlobalAttribute(ReportWebAttr.class);
        }
        if (attr != null) {
            write = attr.getWebWrite();
        }
        // The global attribute is tried again here for the case where the workbook has its own
        // ReportWebAttr but that attribute carries no WebWrite.
        if (write == null) {
            //从全局配置中读取
            ReportWebAttr globalAttr = (ReportWebAttr) ConfigManager.getProviderInstance().getGlobalAttribute(ReportWebAttr.class);
            if (globalAttr != null) {
                write = globalAttr.getWebWrite();
            }
        }
        int position = 3;
        if (write != null) {
            position = write.getSheetPosition();
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // The number is written as decimal text, for example "3", and not as JSON.
        writer.write(position + "");
        writer.flush();
        writer.close();
    }
}
