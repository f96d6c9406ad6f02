package com.fr.web.core;

import com.fr.base.ParameterMapNameSpace;
import com.fr.data.TableDataSource;
import com.fr.performance.info.IReportPerformanceInfo;
import com.fr.performance.info.IRuntimeInfo;
import com.fr.script.Calculator;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A session the server keeps for what one request opened (e.g. a report), found by its id by
 * the later requests of the page.
 */
public abstract class SessionIDInfor {

    /**
     * Whether the session's work is still running or done.
     */
    public enum Status {
        /**
         * The description is the text ExportPollingAction sends as "status".
         */
        OPERATE("executing"),
        COMPLETE("complete");

        private final String description;

        Status(String description) {
            this.description = description;
        }

        /**
         * @return true while the session's work runs
         */
        public boolean isOperate() {
            return this == OPERATE;
        }

        /**
         * @return true once the session's report is made
         */
        public boolean isCompleteReport() {
            return this == COMPLETE;
        }

        /**
         * @return a short text for the state
         */
        public String getDescription() {
            return description;
        }
    }

    /**
     * An id is this count followed by five random digits, 10000 to 99999; count 42 and draw 3456
     * give "4213456". The fixed five digits keep two counts from ever giving the same id.
     */
    private static final AtomicLong COUNTER = new AtomicLong();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final String sessionID;
    private final String bookPath;
    private final Map<String, Object> parameterMap;
    private final long startTime = System.currentTimeMillis();
    private final Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();
    /**
     * Starts at the open time, so a new session gets its full timeout. Volatile, as requests touch
     * it without a lock.
     */
    private volatile long lastAccessTime = startTime;
    /**
     * Every session starts as OPERATE; only subclasses can move it on.
     */
    private volatile Status status = Status.OPERATE;

    /**
     * @param bookPath     the path the session was opened for, e.g. "demo/sales.cpt"
     * @param parameterMap the parameters it runs with; copied
     */
    protected SessionIDInfor(String bookPath, Map parameterMap) {
        // A counter keeps ids unique, the random part keeps them from being guessed.
        this.sessionID = COUNTER.incrementAndGet() + "" + (10000 + RANDOM.nextInt(90000));
        this.bookPath = bookPath;
        // Keys become strings through String.valueOf, so a null key is kept as "null". The copy
        // keeps later changes to the caller's map out.
        Map<String, Object> params = new HashMap<String, Object>();
        if (parameterMap != null) {
            for (Object key : parameterMap.keySet()) {
                params.put(String.valueOf(key), parameterMap.get(key));
            }
        }
        // Synchronized because getParameterValue walks it under its lock; any other walk over
        // getParameterMap4Execute must hold the same lock.
        this.parameterMap = Collections.synchronizedMap(params);
    }

    /**
     * @return the id of the session
     */
    public String getSessionID() {
        return sessionID;
    }

    /**
     * @return the path the session was opened for
     */
    public String getBookPath() {
        return bookPath;
    }

    /**
     * @return the title of the web page: the file name of the path without its extension
     */
    public String getWebTitle() {
        if (bookPath == null) {
            return "";
        }
        // The last separator of either kind; with none, -1 + 1 gives 0. "demo/sales.cpt" gives
        // "sales.cpt".
        String name = bookPath.substring(Math.max(bookPath.lastIndexOf('/'), bookPath.lastIndexOf('\\')) + 1);
        int dot = name.lastIndexOf('.');
        // dot > 0, so ".cpt" stays whole and "sales.cpt" gives "sales".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * @return when the session was opened, in milliseconds
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * @return the parameters the session runs with
     */
    public Map<String, Object> getParameterMap4Execute() {
        // The kept map itself, not a copy: changes made through it are seen by getParameterValue.
        return parameterMap;
    }

    /**
     * @param name a parameter name, matched exactly first, then ignoring case
     * @return the parameter's value, null when absent
     */
    public Object getParameterValue(String name) {
        if (name == null) {
            return null;
        }
        // A key mapped to null also falls through to the case-blind walk. When several keys differ
        // only in case, which one that walk returns depends on the map's order.
        Object value = parameterMap.get(name);
        if (value != null) {
            return value;
        }
        synchronized (parameterMap) {
            for (Map.Entry<String, Object> entry : parameterMap.entrySet()) {
                if (name.equalsIgnoreCase(entry.getKey())) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    /**
     * @param name  an attribute name
     * @param value the value; null removes the attribute
     */
    public void setAttribute(String name, Object value) {
        // ConcurrentHashMap takes no null values, hence the removal; a null name throws.
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value);
        }
    }

    /**
     * @param name an attribute name
     * @return the value, null when absent
     */
    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    /**
     * Makes a calculator holding the session's parameters and data sources.
     *
     * @param req the request
     * @param res the response
     * @return the calculator
     */
    public Calculator createSessionCalculator(HttpServletRequest req, HttpServletResponse res) {
        Calculator calculator = Calculator.createCalculator();
        calculator.pushNameSpace(ParameterMapNameSpace.create(parameterMap));
        TableDataSource source = getTableDataSource();
        if (source != null) {
            calculator.setAttribute(TableDataSource.class, source);
        }
        return calculator;
    }

    /**
     * @return the data sources of the session, null when it has none
     */
    public abstract TableDataSource getTableDataSource();

    /**
     * @return whether the session's work runs or is done
     */
    public Status getStatus() {
        return status;
    }

    /**
     * @param status the new state
     */
    protected void setStatus(Status status) {
        this.status = status;
    }

    /**
     * @return what the running session uses; sessions are not measured, so null
     */
    public IRuntimeInfo getRuntimeInfo() {
        return null;
    }

    /**
     * @return the measurements of the finished session; sessions are not measured, so null
     */
    public IReportPerformanceInfo getPerformanceInfo() {
        return null;
    }

    /**
     * Package-private: SessionDealWith alone reads and restarts the idle clock.
     */
    long getLastAccessTime() {
        return lastAccessTime;
    }

    void touch() {
        lastAccessTime = System.currentTimeMillis();
    }
}
