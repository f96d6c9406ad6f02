/*
 * Renders the preview page's HTML for an existing session. It builds the template context from the
 * session's actor, sets __fr_locale__ and has the actor flush the HTML to the response. An unknown
 * session returns without writing anything.
 */
package com.fr.web.core.cmd;

import com.fr.base.FRContext;
import com.fr.stable.PreviewActor;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 预览页初始化
 */
public class PreviewPageInitCMD extends ActionNoSessionCMD {
    /**
     * cmd操作
     *
     * @param req       请求
     * @param res       响应
     * @param sessionID sessionID
     * @throws Exception 异常
     */
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor previewSessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        // No error response is sent here, unlike the session checks in the other commands.
        if (previewSessionIDInfor == null) {
            return;
        }
        PreviewActor actor = new PreviewActor(previewSessionIDInfor.getActor());
        Map jsTemplateMap = ReportWebUtils.context4PolicyPaneTpl(req, previewSessionIDInfor, actor);
        // A non-empty fr_locale session parameter wins over the request's fr_locale parameter,
        // which is used as it is, even if absent.
        String locale = (String) previewSessionIDInfor.getParameterValue("fr_locale");
        if (StringUtils.isNotEmpty(locale)) {
            jsTemplateMap.put("__fr_locale__", locale);
        } else {
            jsTemplateMap.put("__fr_locale__", WebUtils.getHTTPRequestParameter(req, "fr_locale"));
        }
        // IOException while writing the page is only logged, so the request ends normally with
        // whatever was already written.
        try {
            actor.flushHtml(req, res, jsTemplateMap, previewSessionIDInfor);
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    @Override
    public String getCMD() {
        return "pw_init_page";
    }
}
