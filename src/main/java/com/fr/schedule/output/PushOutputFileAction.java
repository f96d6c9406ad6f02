package com.fr.schedule.output;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.io.File;
import java.sql.Types;

/**
 * Output file action that pushes a message to the mobile devices of the users who may view a
 * task's result. The message text may name parameters as ${...}; the view job sends it once the
 * result is stored (through EntryPushManager), so the action itself handles no files.
 */
public class PushOutputFileAction extends AbstractOutputFileAction {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "fr_schedule_push";

    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(PushOutputFileAction.class,
            new Table(TABLE_NAME), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true),
            new CommonFieldColumnMapper("content", Types.VARCHAR, "content", new ColumnSize(1023), true),
    });

    private long id = -1L;
    private String content;

    @Override
    public long getId() {
        return id;
    }

    /**
     * @return the message text, before its parameters are filled in
     */
    public String getContent() {
        return content;
    }

    @Override
    public String getJsonTag() {
        return "pushOutputFileAction";
    }

    @Override
    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        jo.put("content", content);
        return jo;
    }

    @Override
    public OutputFileAction analyzeJSON(JSONObject jo) throws JSONException {
        // The id is not taken from the JSON. An id that loads nothing gives a new action with id
        // -1.
        PushOutputFileAction action = null;
        if (jo.has("id") && jo.getLong("id") >= 0) {
            action = (PushOutputFileAction) ScheduleContext.createDAOSession().load(PushOutputFileAction.class, jo.getLong("id"));
        }
        if (action == null) {
            action = new PushOutputFileAction();
        }
        // A missing key clears the message text.
        action.content = jo.optString("content", null);
        return action;
    }

    /**
     * The push is sent by the job, not here.
     */
    @Override
    public void doFileAction(File[] files) {
    }

    @Override
    public boolean equals(Object obj) {
        // Actions with the same text are equal whatever their ids.
        return obj instanceof PushOutputFileAction && ComparatorUtils.equals(content, ((PushOutputFileAction) obj).content);
    }

    @Override
    public int hashCode() {
        return content == null ? 0 : content.hashCode();
    }
}
