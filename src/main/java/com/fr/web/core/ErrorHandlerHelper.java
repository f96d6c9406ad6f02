package com.fr.web.core;

import com.fr.general.FRLogger;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Tells the client that its request failed, e.g. because its report session timed out.
 */
public class ErrorHandlerHelper {

    private static final ErrorHandlerHelper INSTANCE = new ErrorHandlerHelper();

    private ErrorHandlerHelper() {
    }

    /**
     * @return the error handler of the server
     */
    public static ErrorHandlerHelper getErrorHandler() {
        return INSTANCE;
    }

    /**
     * Logs the message and writes it, HTML-escaped, as the response.
     *
     * @param req     the request
     * @param res     the response
     * @param message the message
     */
    public void error(HttpServletRequest req, HttpServletResponse res, String message) {
        // The message is logged first, so it is kept even when the response can no longer be
        // written.
        FRLogger.getLogger().error(message);
        try {
            PrintWriter writer = WebUtils.createPrintWriter(res);
            writer.print("<html><body><div class=\"fr-error\">" + escape(message) + "</div></body></html>");
            writer.flush();
            writer.close();
        } catch (IOException | IllegalStateException e) {
            FRLogger.getLogger().error("The error could not be sent: " + e.getMessage());
        }
    }

    private static String escape(String text) {
        if (text == null) {
            return "";
        }
        // The & is replaced first so that the entities added after it aren't escaped again. For
        // example, "a<b" becomes "a&lt;b".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
