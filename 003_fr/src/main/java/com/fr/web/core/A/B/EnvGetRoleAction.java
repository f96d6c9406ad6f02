/*
 * Answers env_get_role by writing, as UTF-8 text, the JSON array that
 * TB.A().getDataSourcePrivilege returns for the currentUsername parameter.
 */
package com.fr.web.core.A.B;

import com.fr.json.JSONArray;
import com.fr.web.core.A.TB;
import com.fr.web.core.A.gC;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EnvGetRoleAction extends gC {
    @Override
    public String getCMD() {
        return "env_get_role";
    }

    @Override
    public void A(HttpServletRequest req, HttpServletResponse res, com.fr.web.core.A.A.B au, Object LOCK) throws Exception {
        String encodeUserName = WebUtils.getHTTPRequestParameter(req, "currentUsername");
        // The parameter goes to the lookup as received. Unlike the other design handlers, it is
        // not passed through au.D first.
        JSONArray arr = TB.A().getDataSourcePrivilege(encodeUserName);
        PrintWriter printWriter = WebUtils.createPrintWriter(res, "UTF-8");
        printWriter.print(arr.toString());
        printWriter.flush();
        printWriter.close();
    }
}
