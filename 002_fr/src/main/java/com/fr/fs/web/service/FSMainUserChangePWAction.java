/*
 * Handles the "user_changepw" command for the signed-in user and replies with JSON {"success":
 * ...}. When the caller is the super manager and a name is known, that name is first stored as the
 * root manager name and the privilege settings are written back, on every call. If "oldp" is
 * present, the change goes to a plugin HttpAuthProcessor when one is registered, otherwise to
 * UserControl. On success the encoded new password is set on the request's UserInfo and the
 * browser cookies are handled. Without "oldp" the reply is false.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.fs.base.entity.UserInfo;
import com.fr.fs.control.UserControl;
import com.fr.json.JSONObject;
import com.fr.plugin.ExtraClassManager;
import com.fr.privilege.PrivilegeManager;
import com.fr.stable.fun.HttpAuthProcessor;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMainUserChangePWAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "user_changepw";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userID = ServiceUtils.getCurrentUserID(req);
        PrintWriter writer = WebUtils.createPrintWriter(res);
        String user = ServiceUtils.getCurrentUserName(req);
        JSONObject jo = new JSONObject();
        boolean success = false;

        if (userID == UserControl.getInstance().getSuperManagerID() && user != null) {
            PrivilegeManager.getProviderInstance().setRootManagerName(user);
            FRContext.getCurrentEnv().writeResource(PrivilegeManager.getProviderInstance());
        }

        String oldp = WebUtils.getHTTPRequestParameter(req, "oldp");
        if (oldp != null) {
            String np = WebUtils.getHTTPRequestParameter(req, "np");
            // A registered processor takes over the whole change and is given the user name rather
            // than the user id.
            HttpAuthProcessor httpAuthProcessor = ExtraClassManager.getInstance().getHttpAuthProcessor();
            if (httpAuthProcessor == null) {
                success = UserControl.getInstance().updatePassword(userID, oldp, np);
            } else {
                success = httpAuthProcessor.changePassword(user, oldp, np);
            }

            if (success) {
                modifyUserInfo(req, res, np, user);
            }
        }

        jo.put("success", success);

        jo.write(writer);
        writer.flush();
        writer.close();
    }

    private void modifyUserInfo(HttpServletRequest req, HttpServletResponse res, String np, String user) throws Exception {
        UserInfo userInfo = new UserInfo(req);
        // The new password is encoded together with the user name before UserInfo handles the
        // cookies on the response.
        userInfo.setPassword(UserControl.getInstance().encodePassword(np, user));

        userInfo.dealBrowserCookies(res);
    }
}
