/*
 * Serves a cover image by file name from the web application's cover folder, with a content type
 * taken from its bytes.
 */
package com.fr.mobile.service;

import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sends the cover image "id" of an entry, as saved by the cover setting under
 * WEB-INF/resources/mobile/cover. Answers 404 when there is no such cover.
 */
public class FSMobileGetReportCoverAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "get_report_cover";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String id = WebUtils.getHTTPRequestParameter(req, "id");
        File cover = null;
        // An id with a slash, backslash or ".." is refused, so the name stays one file inside the
        // cover folder. For example, "../x" gives 404.
        if (StringUtils.isNotBlank(id) && !id.contains("/") && !id.contains("\\") && !id.contains("..")) {
            // getSession() creates a session when there is none. The real path of "/" is the web
            // application's folder on disk.
            String contextPath = req.getSession().getServletContext().getRealPath("/");
            cover = new File(StableUtils.pathJoin(contextPath, "WEB-INF", "resources", "mobile", "cover", id));
        }
        // A blank or refused id, a missing file and a name that is a folder all end here.
        if (cover == null || !cover.isFile()) {
            res.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        // The whole file is read into memory before any byte is sent.
        byte[] bytes = Files.readAllBytes(cover.toPath());
        WebUtils.setResourceContentType("cover" + StableUtils.getFileTypeFromBytes(bytes), res);
        OutputStream out = res.getOutputStream();
        out.write(bytes);
        out.flush();
    }
}
