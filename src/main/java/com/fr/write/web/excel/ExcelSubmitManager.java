package com.fr.write.web.excel;

/**
 * Manages the Excel submits of the write module; it keeps no work between requests, so stopping
 * releases nothing.
 */
public class ExcelSubmitManager {

    /**
     * Only static members are used, so no instance is ever made.
     */
    private ExcelSubmitManager() {
    }

    /**
     * Releases the resources held for Excel submits.
     */
    public static void stop() {
    }
}
