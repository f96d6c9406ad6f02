package com.fr.schedule.output;

import com.fr.data.dao.CompatiableIDFCMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.io.File;
import java.io.Serializable;

/**
 * A place the files of a scheduled task are sent to after each run (mail, FTP, printer, a user
 * class, a push message or a plugin's action). Actions are kept in the platform database.
 */
public interface OutputFileAction extends Serializable, Cloneable {

    /**
     * @return the database id, -1 before the action is saved
     */
    long getId();

    /**
     * @return the key of this action in the task's JSON
     */
    String getJsonTag();

    /**
     * The JSON must be readable by analyzeJSON of the same class to give back an equal action.
     */
    JSONObject createJSONConfig() throws JSONException;

    /**
     * @return the action described by the JSON (this kind of action), or null when it is invalid
     */
    OutputFileAction analyzeJSON(JSONObject jo) throws JSONException;

    /**
     * @return of the files produced by a run, those this action handles
     */
    File[] getFilesToDealWith(File[] files);

    /**
     * Sends the files.
     */
    void doFileAction(File[] files) throws Exception;

    /**
     * @return a column of the action list's table that refers to this kind of action, or null
     */
    CompatiableIDFCMapper getExtraOutputFileActionForeignKey();

    /**
     * @return the table mapping of a plugin's action class, registered with the schedule's
     * tables; null for the built-in actions
     */
    ObjectTableMapper objectTableMapper2Register();

    /**
     * Public here so that callers can clone through the interface without reflection.
     */
    Object clone() throws CloneNotSupportedException;
}
