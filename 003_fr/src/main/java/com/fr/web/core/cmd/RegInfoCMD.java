/*
 * Renders the registration info page. It fills a template map from version-info rows and license
 * fields, then writes the reg.html template with it.
 */
package com.fr.web.core.cmd;

import com.fr.data.VersionInfoTableData;
import com.fr.general.GeneralUtils;
import com.fr.general.data.DataModel;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.LicUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 注册信息.
 */
public class RegInfoCMD extends ActionNoSessionCMD {
    public static final String INFO_CMD = "info";

    private static final int DEFAULT_STATE = 0;
    private static final int ALT_STATE = 1;

    public void actionCMD(HttpServletRequest req,
                          HttpServletResponse res
    ) throws Exception {
        // Column 0 of each row supplies the key and column 1 the value.
        DataModel model = (new VersionInfoTableData()).createDataModel(Calculator.createCalculator());
        Map<String, Object> map = new HashMap<String, Object>();
        // Hyphens are stripped from keys, so a key a-b-c is stored as abc; a later row whose
        // cleaned key matches replaces the earlier value.
        for (int i = 0, len = model.getRowCount(); i < len; i++) {
            // remove hyphens from the key
            map.put(String.valueOf(model.getValueAt(i, DEFAULT_STATE)).replaceAll("-", ""),
                    model.getValueAt(i, ALT_STATE)
            );
        }
        // Each paired field shows the licensed value, then this separator, then the value read
        // from the running machine.
        String expr = " | ";
        JSONObject jsonObject = LicUtils.getJsonFromLic();
        // opt yields null for an absent license key, which concatenation turns into the text null.
        map.put("mac", jsonObject.opt("MACADDRESS") + expr + GeneralUtils.getMacAddress());
        map.put("uuid", jsonObject.opt("UUID") + expr + GeneralUtils.getUUID());
        map.put("appcontent", jsonObject.opt("APPCONTENT"));
        map.put("appname", jsonObject.opt("APPNAME"));
        map.put("projectname", jsonObject.opt("PROJECTNAME"));
        map.put("companyname", jsonObject.opt("COMPANYNAME"));
        WebUtils.writeOutTemplate("/com/fr/web/core/tpl/reg.html", res, map);
    }

    @Override
    public String getCMD() {
        return RegInfoCMD.INFO_CMD;
    }
}
