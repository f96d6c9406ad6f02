/*
 * Handles the "fs_get_login_page" command: after a module-privilege check, it replies with the
 * login page setting. "isloginimg" is always present, plus the login image id in image mode or the
 * login URL otherwise.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSManagerGetLoginPageAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "fs_get_login_page";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userID = ServiceUtils.getCurrentUserID(req);

        if(!UserControl.getInstance().hasModulePrivilege(userID, 14L)) {
            throw new NoPrivilegeException();
        }
        JSONObject jo = new JSONObject();

        boolean isLoginpageimg = FSConfig.getProviderInstance().getSystemAttr().isLoginPageImg();
        jo.put("isloginimg", isLoginpageimg);
        if(isLoginpageimg) {
            String loginimg = FSConfig.getProviderInstance().getSystemAttr().getLoginImageID4FS();
            // A null image id leaves "loginimg" out of the reply entirely.
            if(loginimg != null) {
                jo.put("loginimg", loginimg);
            }
        } else {
            jo.put("loginurl", FSConfig.getProviderInstance().getSystemAttr().getLoginUrl4FS());
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);

        writer.print(jo);
        writer.flush();
        writer.close();
    }
}
