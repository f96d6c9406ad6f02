/*
 * Handles the "fs_get_all_homepages" command: after a module-privilege check, it replies with the
 * sorted home page list from HomePageControl, with the built-in default home page appended as the
 * last element.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.control.HomePageControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSManagerGetAllHomePageAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "fs_get_all_homepages";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userID = ServiceUtils.getCurrentUserID(req);

        if (!UserControl.getInstance().hasModulePrivilege(userID, 14L)) {
            throw new NoPrivilegeException();
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);

        JSONArray array = HomePageControl.getInstance().getAllHomePageSortedInfo();
        array.put(getDefaultHomePage());

        writer.print(array.toString());
        writer.flush();
        writer.close();
    }

    /**
     * Builds the default entry with id and value 0, sort index 0 and an empty description. Its
     * text is the localized default label, and its url object holds the pc, pad and phone home
     * page URLs from the system settings. Id 0 is the value FSManagerGetHomePageRolesAction treats
     * as the default page.
     */
    private JSONObject getDefaultHomePage() throws Exception {
        JSONObject jsonObject = new JSONObject();
        JSONObject url = new JSONObject();
        jsonObject.put("id", 0l);
        jsonObject.put("value", 0l);
        jsonObject.put("text", Inter.getLocText("FS-Setting-Default_HomePage"));
        url.put("pcUrl", FSConfig.getProviderInstance().getSystemAttr().getHomePageURL());
        url.put("padUrl", FSConfig.getProviderInstance().getSystemAttr().getHomePageURL4Pad());
        url.put("phoneUrl", FSConfig.getProviderInstance().getSystemAttr().getHomePageURL4Phone());
        jsonObject.put("url", url);
        jsonObject.put("sortindex", 0);
        jsonObject.put("description", "");
        return jsonObject;
    }

}
