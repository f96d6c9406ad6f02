package com.fr.web.core.process.button;

import com.fr.web.core.process.reportprocess.ProcessConstant;

/**
 * The button that keeps a process task's data without sending the task on.
 */
public class StashTaskData extends ProcessButton {

    public StashTaskData(long taskId) {
        // -1 as node index: this button is sent without a node.
        super("Stash", "stash", ProcessConstant.WRITE_STASH_DATA, taskId, -1);
    }
}
