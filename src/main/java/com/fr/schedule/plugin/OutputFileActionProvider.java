package com.fr.schedule.plugin;

import com.fr.schedule.output.OutputFileAction;

/**
 * Plugin that adds an output file action (a place the results of a task are sent to).
 */
public interface OutputFileActionProvider {

    /**
     * @return the action's class; it needs a public no-argument constructor
     */
    Class<? extends OutputFileAction> classForOutputFileAction();
}
