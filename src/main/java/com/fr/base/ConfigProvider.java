package com.fr.base;

/**
 * The server settings that the general code reads through ManagerFactory.
 */
public interface ConfigProvider {

    /**
     * @return the servlet mapping of the report server, e.g. "ReportServer"
     */
    String getServletMapping();

    /**
     * @return the charset of the server's responses
     */
    String getServerCharset();
}
