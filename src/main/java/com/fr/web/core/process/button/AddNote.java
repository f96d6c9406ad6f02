package com.fr.web.core.process.button;

import com.fr.web.core.process.reportprocess.ProcessConstant;

/**
 * The button that adds a note to a process task.
 */
public class AddNote extends ProcessButton {

    public AddNote(long taskId) {
        // -1 as node index: this button is sent without a node.
        super("Note", "note", ProcessConstant.WRITE_NOTE, taskId, -1);
    }
}
