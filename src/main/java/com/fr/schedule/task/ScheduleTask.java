/*
 * Holds a scheduled task's configuration and maps it to fr_schedule_task through OBJECT_MAPPER,
 * whose two value mappers turn the parameters into JSON text and the show type into its name.
 * createJSONConfig and analyzeJSON convert the task to and from the client's JSON. The database
 * and the JSON share one parameter format because PARAMETERS_MAPPER and both JSON methods go
 * through parametersToJSON and parametersFromJSON. counts is per-run state that is neither stored
 * nor written to JSON.
 */
package com.fr.schedule.task;

import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.CompatiableIDFCMapper;
import com.fr.data.dao.FCValueMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.web.ShowType;
import com.fr.general.FArray;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.util.ExecuteType;
import com.fr.schedule.util.ScheduleLogUtils;

import java.io.Serializable;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * A scheduled report task, kept in the platform database: which reportlet runs with which
 * parameters, when (a cron expression, or once at the start time), under which condition,
 * how often it is restarted after a failed or skipped run, and where its results go.
 */
public class ScheduleTask implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "fr_schedule_task";

    /**
     * Parameters are stored as the JSON array of the task's JSON.
     */
    private static final FCValueMapper PARAMETERS_MAPPER = new FCValueMapper() {
        public Object field2Value(Object field) {
            try {
                // A null array stays null. A JSON error is logged and stores null, so the
                // parameters are lost instead of failing the save.
                return field == null ? null : parametersToJSON((Parameter[]) field).toString();
            } catch (JSONException e) {
                ScheduleLogUtils.error(e);
                return null;
            }
        }

        public Object value2Field(Object value) {
            try {
                // Stored text that is not a valid parameter array is logged and read back as null
                // parameters.
                return value == null ? null : parametersFromJSON(new JSONArray(value.toString()));
            } catch (JSONException e) {
                ScheduleLogUtils.error(e);
                return null;
            }
        }
    };

    /**
     * The show type is stored by its name.
     */
    private static final FCValueMapper SHOW_TYPE_MAPPER = new FCValueMapper() {
        public Object field2Value(Object field) {
            return field == null ? null : ((ShowType) field).name();
        }

        public Object value2Field(Object value) {
            // An empty column reads as PAGE, the field's default; an unknown name makes valueOf
            // throw IllegalArgumentException.
            return value == null ? ShowType.PAGE : ShowType.valueOf(value.toString());
        }
    };

    /**
     * The parameters column holds at most 4000 characters of JSON text, and the scheduled output
     * is stored in the outputId column.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(ScheduleTask.class,
            new Table(TABLE_NAME), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(20), false, true),
            new CommonFieldColumnMapper("name", Types.VARCHAR, "name", new ColumnSize(255), false),
            new CommonFieldColumnMapper("reportletPath", Types.VARCHAR, "reportletPath", new ColumnSize(1023), true),
            new CommonFieldColumnMapper("showType", Types.VARCHAR, "showType", new ColumnSize(20), true, SHOW_TYPE_MAPPER),
            new CommonFieldColumnMapper("parameters", Types.VARCHAR, "parameters", new ColumnSize(4000), true, PARAMETERS_MAPPER),
            new CommonFieldColumnMapper("executeType", Types.INTEGER, "executeType", new ColumnSize(10), true),
            new CommonFieldColumnMapper("executeFormula", Types.VARCHAR, "executeFormula", new ColumnSize(1023), true),
            new CommonFieldColumnMapper("executeClass", Types.VARCHAR, "executeClass", new ColumnSize(255), true),
            new CommonFieldColumnMapper("repeatTime", Types.VARCHAR, "repeatTime", new ColumnSize(20), true),
            new CommonFieldColumnMapper("repeatTimes", Types.INTEGER, "repeatTimes", new ColumnSize(10), true),
            new CommonFieldColumnMapper("cronExpression", Types.VARCHAR, "cronExpression", new ColumnSize(255), true),
            new CommonFieldColumnMapper("startTime", Types.BIGINT, "startTime", new ColumnSize(20), true),
            new CommonFieldColumnMapper("endTime", Types.BIGINT, "endTime", new ColumnSize(20), true),
            new CompatiableIDFCMapper(ScheduledOutput.class, "scheduledOutput", Types.BIGINT, "outputId", new ColumnSize(20), true),
    });

    /**
     * Stays -1 until the task has been stored.
     */
    private long id = -1L;
    private String name;
    private String reportletPath;
    private ShowType showType = ShowType.PAGE;
    private Parameter[] parameters;
    private int executeType = ExecuteType.NONE;
    private String executeFormula;
    private String executeClass;
    /**
     * Minutes between a failed or skipped run and its restart.
     */
    private String repeatTime = "5";
    /**
     * How many restarts a run may have; 0 for none.
     */
    private int repeatTimes = 0;
    /**
     * Quartz cron expression; blank to run once at the start time.
     */
    private String cronExpression;
    /**
     * Milliseconds; 0 for now.
     */
    private long startTime;
    /**
     * Milliseconds; 0 for never.
     */
    private long endTime;
    /**
     * May be null, in which case createJSONConfig leaves the key out.
     */
    private ScheduledOutput scheduledOutput;
    /**
     * Restarts of the current run, not stored.
     */
    private transient int counts;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getReportletPath() {
        return reportletPath;
    }

    public ShowType getShowType() {
        return showType;
    }

    /**
     * @return the parameters the reportlet runs with, may be null
     */
    public Parameter[] getParametersToArray() {
        return parameters;
    }

    public int getExecuteType() {
        return executeType;
    }

    public String getExecuteFormula() {
        return executeFormula;
    }

    public String getExecuteClass() {
        return executeClass;
    }

    public String getRepeatTime() {
        return repeatTime;
    }

    public int getRepeatTimes() {
        return repeatTimes;
    }

    public String getCronExpression() {
        return cronExpression;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public ScheduledOutput getScheduledOutput() {
        return scheduledOutput;
    }

    public int getCounts() {
        return counts;
    }

    public void setCounts(int counts) {
        // Set from outside while a run is restarted; a loaded or newly built task starts at 0
        // because the field is transient.
        this.counts = counts;
    }

    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        jo.put("name", name);
        jo.put("reportletPath", reportletPath);
        jo.put("showType", showType == null ? null : showType.name());
        // Null parameters are written as an empty array.
        jo.put("parameters", parametersToJSON(parameters));
        jo.put("executeType", executeType);
        jo.put("executeFormula", executeFormula);
        jo.put("executeClass", executeClass);
        jo.put("repeatTime", repeatTime);
        jo.put("repeatTimes", repeatTimes);
        jo.put("cronExpression", cronExpression);
        jo.put("startTime", startTime);
        jo.put("endTime", endTime);
        if (scheduledOutput != null) {
            jo.put("scheduledOutput", scheduledOutput.createJSONConfig());
        }
        return jo;
    }

    /**
     * Builds a task from its JSON; with an id of a stored task that task is loaded and its
     * fields overwritten. Keys left out keep their values.
     */
    public static ScheduleTask analyzeJSON(JSONObject jo) throws JSONException {
        ScheduleTask task = null;
        if (jo.has("id") && jo.getLong("id") >= 0) {
            // A missing or negative id builds a new task, as does an id that loads no stored task.
            task = (ScheduleTask) ScheduleContext.createDAOSession().load(ScheduleTask.class, jo.getLong("id"));
        }
        if (task == null) {
            task = new ScheduleTask();
        }
        // Each optional read falls back to the current value, so a missing key keeps the stored
        // value, or for a new task the field default, such as repeatTime "5".
        task.name = jo.optString("name", task.name);
        task.reportletPath = jo.optString("reportletPath", task.reportletPath);
        if (jo.has("showType")) {
            // The name is upper-cased, so "page" is accepted; an unknown name throws
            // IllegalArgumentException rather than JSONException.
            task.showType = ShowType.valueOf(jo.getString("showType").toUpperCase());
        }
        if (jo.has("parameters")) {
            Object parameters = jo.get("parameters");
            // A value that is not an array, such as null, clears the parameters.
            task.parameters = parameters instanceof JSONArray ? parametersFromJSON((JSONArray) parameters) : null;
        }
        task.executeType = jo.optInt("executeType", task.executeType);
        task.executeFormula = jo.optString("executeFormula", task.executeFormula);
        task.executeClass = jo.optString("executeClass", task.executeClass);
        task.repeatTime = jo.optString("repeatTime", task.repeatTime);
        task.repeatTimes = jo.optInt("repeatTimes", task.repeatTimes);
        task.cronExpression = jo.optString("cronExpression", task.cronExpression);
        task.startTime = jo.optLong("startTime", task.startTime);
        task.endTime = jo.optLong("endTime", task.endTime);
        if (jo.has("scheduledOutput")) {
            JSONObject output = jo.getJSONObject("scheduledOutput");
            task.scheduledOutput = ScheduledOutput.analyzeJSON(output);
            // A null result is accepted only for an empty object, which leaves the task without
            // output; a non-empty object that yields nothing fails the whole parse.
            if (task.scheduledOutput == null && output.length() > 0) {
                throw new JSONException("Invalid scheduled output: " + output);
            }
        }
        return task;
    }

    /**
     * [{"name": n, "value": v}]: a value starting with "=" is a formula, an array gives several
     * values (one run each).
     */
    private static JSONArray parametersToJSON(Parameter[] parameters) throws JSONException {
        JSONArray ja = new JSONArray();
        if (parameters != null) {
            for (Parameter parameter : parameters) {
                Object value = parameter.getValue();
                if (value instanceof Formula) {
                    String content = ((Formula) value).getContent();
                    // A missing "=" is added so that parametersFromJSON reads the value back as a
                    // formula. Example: "today()" becomes "=today()", while "=a" stays as it is.
                    value = content != null && content.startsWith("=") ? content : "=" + content;
                } else if (value instanceof FArray) {
                    // Several values become a JSON array of the FArray's elements; any other value
                    // is written as it is.
                    value = new JSONArray(((FArray) value).toList());
                }
                ja.put(new JSONObject().put("name", parameter.getName()).put("value", value));
            }
        }
        return ja;
    }

    private static Parameter[] parametersFromJSON(JSONArray ja) throws JSONException {
        List<Parameter> parameters = new ArrayList<Parameter>();
        for (int i = 0; i < ja.length(); i++) {
            JSONObject jo = ja.getJSONObject(i);
            // A missing "value" key yields null.
            Object value = jo.opt("value");
            // Any string starting with "=" becomes a formula, so a plain text value beginning with
            // "=" comes back as a formula.
            if (value instanceof String && ((String) value).startsWith("=")) {
                value = new Formula((String) value);
            } else if (value instanceof JSONArray) {
                JSONArray values = (JSONArray) value;
                FArray array = new FArray();
                for (int j = 0; j < values.length(); j++) {
                    // Elements are kept as parsed, without a formula check on each one.
                    array.add(values.opt(j));
                }
                value = array;
            } else if (value == JSONObject.NULL) {
                // A JSON null becomes a Java null value.
                value = null;
            }
            // A missing "name" makes getString throw, so one bad entry fails the whole array;
            // through PARAMETERS_MAPPER that ends as logged null parameters.
            parameters.add(new Parameter(jo.getString("name"), value));
        }
        return parameters.toArray(new Parameter[0]);
    }
}
