/*
 * Handles the "get_config_param" command: it returns the FS parameter map for the signed-in user,
 * looked up by display name and id, as a JSON object with "embModuleSuccess" set to true.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * @Description 管理后台前端请求获取参数配置信息
 */
public class FSManagerGetConfigParamAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "get_config_param";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        long userID = ServiceUtils.getCurrentUserID(req);

        // Only rejects unauthenticated callers; no module privilege is checked here.
        if (userID == ServiceUtils.noAuthenticatedUser) {
            throw new NoPrivilegeException();
        }
        String user = AbstractFSAuthService.getUserShowName(req);

        Map param = FSConfig.getProviderInstance().getFSParaMap(user, userID);
        JSONObject jo = new JSONObject(param);
        // Put after the map is copied, so it replaces any same-named key coming from the map.
        jo.put("embModuleSuccess", true);
        PrintWriter writer = WebUtils.createPrintWriter(res);

        writer.print(jo.toString());
        writer.flush();
        writer.close();
    }
}
