package com.fr.web.core.process.button;

import com.fr.web.core.process.reportprocess.ProcessConstant;

/**
 * The button that sends a process task back to its reporter.
 */
public class Back extends ProcessButton {

    public Back(long taskId) {
        // -1 as node index: this button is sent without a node.
        super("Send Back", "back", ProcessConstant.WRITE_SEND_BACK, taskId, -1);
    }
}
