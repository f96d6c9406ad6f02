/*
 * Answers whether a path exists in the current environment: the file_path parameter is passed to
 * the environment's fileExists, and the boolean is written back as a UTF-8 text body.
 */
package com.fr.web.core.cmd;

import com.fr.base.FRContext;
import com.fr.web.core.cmd.support.CmdParams;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DesignFileExistsCMD implements CmdHandler {

    public DesignFileExistsCMD() {

    }

    public void process(HttpServletRequest req, HttpServletResponse res, CmdParams params, Object operator)
            throws Exception {
        String fileName = WebUtils.getHTTPRequestParameter(req, "file_path");
        boolean exists = FRContext.getCurrentEnv().fileExists(fileName);
        PrintWriter writer = WebUtils.createPrintWriter(res, "UTF-8");
        // The body is just the text true or false, with no JSON wrapper.
        writer.print(exists);
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "design_file_exists";
    }
}
