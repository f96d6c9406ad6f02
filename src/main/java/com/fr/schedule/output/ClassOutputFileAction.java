/*
 * Stores a class name in fr_schedule_class through OBJECT_MAPPER and moves it to and from JSON
 * with the id. When a task runs, doFileAction loads that class, makes a new instance and passes it
 * the files that the instance itself selects. Equality and hashing use the class name only, so two
 * actions with different ids but the same class are equal.
 */
package com.fr.schedule.output;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;

import java.io.File;
import java.sql.Types;

/**
 * Output file action that hands a task's files to a user class: an OutputFileAction with a
 * public no-argument constructor, named by its class name.
 */
public class ClassOutputFileAction extends AbstractOutputFileAction {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "fr_schedule_class";

    /**
     * id is the integer primary key; className is a VARCHAR column of up to 255 characters.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(ClassOutputFileAction.class,
            new Table(TABLE_NAME), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true),
            new CommonFieldColumnMapper("className", Types.VARCHAR, "className", new ColumnSize(255), true),
    });

    /**
     * -1 means the action is not stored yet; analyzeJSON loads from the database only for ids of 0
     * or more.
     */
    private long id = -1L;
    private String className;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getJsonTag() {
        return "classOutputFileAction";
    }

    @Override
    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        jo.put("className", className);
        return jo;
    }

    @Override
    public OutputFileAction analyzeJSON(JSONObject jo) throws JSONException {
        ClassOutputFileAction action = null;
        // A missing or negative id gives a new action, and so does a stored id that load does not
        // find.
        if (jo.has("id") && jo.getLong("id") >= 0) {
            action = (ClassOutputFileAction) ScheduleContext.createDAOSession().load(ClassOutputFileAction.class, jo.getLong("id"));
        }
        if (action == null) {
            action = new ClassOutputFileAction();
        }
        // Overwrites the name on the loaded or new action; a missing key gives null, which makes
        // doFileAction do nothing.
        action.className = jo.optString("className", null);
        return action;
    }

    /**
     * Creates the user class ("x.Y" or "x.Y.class") and lets it handle the files.
     */
    @Override
    public void doFileAction(File[] files) throws Exception {
        // A null or blank name skips the run without an error.
        if (StringUtils.isBlank(className)) {
            return;
        }
        String name = className.trim();
        // "com.x.MyAction.class" becomes "com.x.MyAction".
        if (name.endsWith(".class")) {
            name = name.substring(0, name.length() - ".class".length());
        }
        // A new instance on every run. A class that is not an OutputFileAction fails with
        // ClassCastException, and errors from loading or constructing it go to the caller.
        OutputFileAction action = (OutputFileAction) GeneralUtils.classForName(name).newInstance();
        // The user action's own getFilesToDealWith picks the files before it handles them.
        action.doFileAction(action.getFilesToDealWith(files));
    }

    @Override
    public boolean equals(Object obj) {
        // The id is ignored, which keeps equals consistent with hashCode below.
        return obj instanceof ClassOutputFileAction && ComparatorUtils.equals(className, ((ClassOutputFileAction) obj).className);
    }

    @Override
    public int hashCode() {
        return className == null ? 0 : className.hashCode();
    }
}
