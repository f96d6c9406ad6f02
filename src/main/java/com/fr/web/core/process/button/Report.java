package com.fr.web.core.process.button;

import com.fr.web.core.process.reportprocess.ProcessConstant;

/**
 * The button that reports a process task's data at its node.
 */
public class Report extends ProcessButton {

    public Report(long taskId, int nodeIdx) {
        // Carries the node index, unlike the buttons built with -1.
        super("Report", "report", ProcessConstant.WRITE_REPORT, taskId, nodeIdx);
    }
}
