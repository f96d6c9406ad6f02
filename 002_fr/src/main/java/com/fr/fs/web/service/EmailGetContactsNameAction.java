/*
 * Answers get_contacts_name, which needs no report session, with a JSON list for a check-box
 * combo. The list holds all role names when the isRole parameter is true and all mail users from
 * the email manager otherwise. A lookup failure yields an empty array instead of an error.
 * ComboCheckBoxDataFilter.process receives the request and response and works with that data.
 */
package com.fr.fs.web.service;

import com.fr.base.ConfigManager;
import com.fr.form.ui.ComboCheckBoxDataFilter;
import com.fr.fs.FSBridge;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取联系人列表/所有角色列表名称
 */
public class EmailGetContactsNameAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "get_contacts_name";
    }

    @Override
    public void actionCMD(final HttpServletRequest req, final HttpServletResponse res, String sessionID) throws Exception {

        final boolean isRole = WebUtils.getHTTPRequestBoolParameter(req, "isRole");
        new ComboCheckBoxDataFilter() {
            @Override
            public JSONArray getJSONData() {
                try {
                    if (isRole) {
                        return FSBridge.getInstance().getAllRoles();
                    }
                    return ConfigManager.getProviderInstance().getEmailManager().getAllMailUsers(true);
                } catch (Exception e) {
                    return new JSONArray();
                }
            }
        }.process(req, res);
    }
}
