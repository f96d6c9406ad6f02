package com.fr.schedule.util;

import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.general.FArray;
import com.fr.schedule.output.FileRepository;
import com.fr.script.Calculator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers of the scheduled report jobs: result folders, parameter records and output names.
 */
public final class ScheduleUtils {

    /**
     * The parameter that carries a task's execute formula; it stays a formula in every record.
     */
    private static final String EXECUTE_FORMULA = "executeFormula";

    private ScheduleUtils() {
    }

    /**
     * @return the folder of one firing of a task: repository/taskName/yyyyMMddHHmmss (not created here)
     */
    public static File getTaskTimeDirFile(FileRepository repository, String taskName, Date fireTime) {
        // Null arguments fall back to a default repository, the current time and the folder name
        // "task".
        FileRepository repo = repository == null ? new FileRepository() : repository;
        // A new formatter on each call, as SimpleDateFormat is not thread-safe; two firings in the
        // same second get the same folder.
        String time = new SimpleDateFormat("yyyyMMddHHmmss").format(fireTime == null ? new Date() : fireTime);
        // Characters not allowed in Windows file names become '_', e.g. "a/b:c" gives "a_b_c".
        String folder = taskName == null ? "task" : taskName.replaceAll("[\\\\/:*?\"<>|]", "_");
        return new File(new File(repo.getPath(), folder), time);
    }

    /**
     * Turns the task's parameters into records, one map of name to value for each report run.
     * Formula values are calculated (except the execute formula); a value that is an array
     * gives one record per element, all array parameters combined, and is added to
     * arrayParaList with its values. Without parameters there is one empty record.
     */
    public static void calculatorParameters(Parameter[] parameters, List recordList, List arrayParaList) {
        List<Map> records = new ArrayList<Map>();
        // Starting from one empty record means no parameters, or only single values, give exactly
        // one record.
        records.add(new HashMap());
        if (parameters != null) {
            for (Parameter parameter : parameters) {
                if (parameter == null || parameter.getName() == null) {
                    continue;
                }
                String name = parameter.getName();
                Object value = parameter.getValue();
                // A formula that fails to calculate gives null (logged), which then goes into
                // every record as a single value.
                if (value instanceof Formula && !EXECUTE_FORMULA.equals(name)) {
                    value = calculate((Formula) value);
                }
                List values = valuesOf(value);
                if (values == null) {
                    for (Map record : records) {
                        record.put(name, value);
                    }
                    continue;
                }
                arrayParaList.add(new Parameter(name, new FArray(values)));
                // Records multiply: 2 records and a 3-element array give 6, so the count is the
                // product of all array sizes.
                List<Map> combined = new ArrayList<Map>();
                for (Map record : records) {
                    for (Object v : values) {
                        // Each copy is a new map, so no two records share a map.
                        Map copy = new HashMap(record);
                        copy.put(name, v);
                        combined.add(copy);
                    }
                }
                records = combined;
            }
        }
        // Results are appended to recordList, which is not cleared first.
        recordList.addAll(records);
    }

    /**
     * @return the name of the output of one record: the report name, the names of the array
     * parameters and the record index, e.g. "sales_area_month_3"; "sales" for the only record
     */
    public static String createOutputReportName(String reportName, int index, String[] arrayParameterNames) {
        if (arrayParameterNames == null || arrayParameterNames.length == 0) {
            // Without array parameters only index 0 keeps the bare name: ("sales", 2, null) gives
            // "sales_2".
            return index == 0 ? reportName : reportName + "_" + index;
        }
        StringBuilder sb = new StringBuilder(reportName);
        for (String name : arrayParameterNames) {
            sb.append('_').append(name);
        }
        // With array parameters the index is always appended, even 0: "sales_area_0".
        return sb.append('_').append(index).toString();
    }

    private static Object calculate(Formula formula) {
        try {
            // Errors are logged and give null, so one bad formula does not stop the remaining
            // parameters.
            return Calculator.createCalculator().evalValue(formula);
        } catch (Exception e) {
            ScheduleLogUtils.error(e);
            return null;
        }
    }

    /**
     * @return the elements of an array value, or null when the value is a single value or an
     * empty array
     */
    private static List valuesOf(Object value) {
        List values = null;
        if (value instanceof FArray) {
            values = ((FArray) value).toList();
        } else if (value instanceof Object[]) {
            values = Arrays.asList((Object[]) value);
        } else if (value instanceof Collection) {
            values = new ArrayList((Collection) value);
        }
        // An empty array counts as a single value: it neither multiplies the records nor joins
        // arrayParaList, and is stored as it is.
        return values == null || values.isEmpty() ? null : values;
    }
}
