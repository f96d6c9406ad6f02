/*
 * Answers the design_filefolder_allow command with the plain text true or false, telling whether a
 * user may access a template path. It gets the user from the current_uid parameter through au.D,
 * trims report_path down to the part after its first folder, asks TB.A().hasFilePrivilege, and
 * writes the result as UTF-8.
 */
package com.fr.web.core.A.B;

import com.fr.web.core.A.TB;
import com.fr.web.core.A._B;
import com.fr.web.core.A.kD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 用来检测当前user是否具有某个文件的权限
 */
public class CheckFilePrivilegeAction implements _B {

    @Override
    public void A(HttpServletRequest req, HttpServletResponse res, com.fr.web.core.A.A.B au, Object LOCK) throws Exception {
        String reportPath = WebUtils.getHTTPRequestParameter(req, "report_path").replace('\\', '/');
        String encodeUserName = WebUtils.getHTTPRequestParameter(req, "current_uid");
        String userName = au.D(encodeUserName);
        // A null user ends the request with kD before any privilege lookup or response output.
        if (userName == null) {
            throw new kD("invalid user.");
        }

        int nameIndex = reportPath.indexOf("/");
        // The cut keeps the first slash, so "reportlets/a/b.cpt" becomes "/a/b.cpt", and a path
        // with no slash checks "".
        String filePath = nameIndex < 0 ? "" : reportPath.substring(nameIndex);

        boolean hasPrivilege = TB.A().hasFilePrivilege(userName, filePath);

        PrintWriter responsePrintWriter = WebUtils.createPrintWriter(res, "UTF-8");
        responsePrintWriter.print(hasPrivilege);

        responsePrintWriter.flush();
        responsePrintWriter.close();
    }

    @Override
    public String getCMD() {
        return "design_filefolder_allow";
    }
}
