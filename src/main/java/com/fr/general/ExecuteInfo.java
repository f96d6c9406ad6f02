package com.fr.general;

/**
 * What is logged about one run of a report or export: its parameters as text, how long it
 * took, a text about the SQL run (or the file type exported), and the heap memory in use when
 * the info was made.
 */
public class ExecuteInfo {

    private static final long KB = 1024L;

    private final String parameterMapString;
    private final long executeTime;
    private final String sqlInfo;
    private final Long memory;

    /**
     * @param parameterMapString the parameters, as text
     * @param executeTime        the time taken, in milliseconds
     * @param sqlInfo            the SQL run, or for an export the file type
     */
    public ExecuteInfo(String parameterMapString, long executeTime, String sqlInfo) {
        this.parameterMapString = parameterMapString;
        this.executeTime = executeTime;
        this.sqlInfo = sqlInfo;
        // Memory is read when the info is constructed, not during the run itself.
        Runtime runtime = Runtime.getRuntime();
        // Used heap in KB, truncated: 536870912 total minus 209715200 free gives 327155712 bytes,
        // which is 319488 KB.
        this.memory = (runtime.totalMemory() - runtime.freeMemory()) / KB;
    }

    public String getParameterMapString() {
        return parameterMapString;
    }

    public long getExecuteTime() {
        return executeTime;
    }

    public String getSqlInfo() {
        return sqlInfo;
    }

    /**
     * @return the heap memory in use when this info was made, in kilobytes
     */
    public Long getMemory() {
        return memory;
    }
}
