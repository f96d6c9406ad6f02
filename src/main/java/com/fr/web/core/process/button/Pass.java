package com.fr.web.core.process.button;

import com.fr.web.core.process.reportprocess.ProcessConstant;

/**
 * The button that passes a process task from its node to the next.
 */
public class Pass extends ProcessButton {

    public Pass(long taskId, int nodeIdx) {
        // The node index is sent to the page with the button.
        super("Pass", "pass", ProcessConstant.WRITE_PASS, taskId, nodeIdx);
    }
}
