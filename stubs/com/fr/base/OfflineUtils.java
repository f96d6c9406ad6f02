// Stand-in for the report engine's offline fill-in page.
package com.fr.base;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes the page that fills a report in offline.
 */
public class OfflineUtils {

    private OfflineUtils() {
    }

    /**
     * Writes an HTML page that keeps the session information as the script variable
     * FR_OFFLINE_SESSION, then closes the writer.
     *
     * @param sessionInfo the session information as a script object literal
     */
    public static void offlineWrite(HttpServletRequest req, HttpServletResponse res, PrintWriter writer, String sessionInfo) {
        res.setContentType("text/html;charset=UTF-8");
        writer.print("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>Offline</title><script>var FR_OFFLINE_SESSION = "
                + sessionInfo.replace("</", "<\\/") + ";</script></head><body></body></html>\n");
        writer.flush();
        writer.close();
    }
}
