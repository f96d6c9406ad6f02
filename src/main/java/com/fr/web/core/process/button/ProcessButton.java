package com.fr.web.core.process.button;

import com.fr.form.ui.ToolBarButton;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;

/**
 * A toolbar button of a report process's task: its config tells the page the operation
 * (one of ProcessConstant's WRITE_ numbers), the task and the task's node.
 */
public abstract class ProcessButton extends ToolBarButton {

    private final int operation;
    private final long taskId;
    private final int nodeIdx;

    protected ProcessButton(String text, String iconName, int operation, long taskId, int nodeIdx) {
        super(text, iconName);
        this.operation = operation;
        this.taskId = taskId;
        this.nodeIdx = nodeIdx;
    }

    /**
     * The page reads the keys "operation", "taskId" and "nodeIdx"; renaming one breaks it. nodeIdx
     * is -1 on buttons tied to no node.
     */
    @Override
    public JSONObject createJSONConfig(Repository repo, Calculator calculator, NodeVisitor visitor) throws JSONException {
        JSONObject config = super.createJSONConfig(repo, calculator, visitor);
        config.put("operation", operation);
        config.put("taskId", taskId);
        config.put("nodeIdx", nodeIdx);
        return config;
    }
}
