package com.fr.web.core.process.button;

import com.fr.web.core.process.reportprocess.ProcessConstant;

/**
 * The button that shows how far a process task has gone.
 */
public class ViewProcess extends ProcessButton {

    public ViewProcess(long taskId) {
        // -1 as node index: this button is sent without a node.
        super("View Process", "view", ProcessConstant.WRITE_VIEW_TASK_PROCESS, taskId, -1);
    }
}
