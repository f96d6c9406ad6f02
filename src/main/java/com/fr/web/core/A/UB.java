package com.fr.web.core.A;

import com.fr.web.core.process.reportprocess.ProcessManager;

/**
 * Starts the report processes' database of a node when the cluster starts its managers.
 */
public class UB {

    private UB() {
    }

    /**
     * Opens the report processes' database, if it isn't open yet.
     */
    public static void G() {
        // This only delegates; what a repeated call does is up to ProcessManager.
        ProcessManager.start();
    }
}
