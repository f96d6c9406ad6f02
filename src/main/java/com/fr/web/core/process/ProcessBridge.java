package com.fr.web.core.process;

import com.fr.form.ui.ToolBarButton;
import com.fr.web.core.process.reportprocess.ProcessConstant;

/**
 * What the write pages ask of the report processes; the write module registers it under the
 * mark "processBridge".
 */
public class ProcessBridge {

    /**
     * @param taskId the task a write page shows
     * @return the task's toolbar buttons, indexed by ProcessConstant's WRITE_ numbers
     */
    public ToolBarButton[] getOperations(long taskId) {
        // The buttons and their order come from ProcessConstant alone.
        return ProcessConstant.getOperations(taskId);
    }
}
