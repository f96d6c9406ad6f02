/*
 * Applies a submit to an opened report session while holding that session's lock. First each sheet
 * takes its values and hands in its submit jobs; then the jobs run in passes of doJob, doFinish
 * and commit. Jobs and calculators are kept in two lists paired by index, and database connections
 * in a map by name.
 */
package com.fr.web.core.service;

import com.fr.data.SubmitJob;
import com.fr.file.DatasourceManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.report.write.ReportWriteAttr;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;
import com.fr.write.DMLConfigJob;

import java.io.PrintWriter;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The write service's cmd "submit": puts the filled-in values into the report's cells, then runs
 * each sheet's submit jobs (such as its database writes) with the sheet's calculation. The values
 * come in the parameter "cells", a JSON array with an object per sheet from cell name to value,
 * e.g. [{"A2": "Bob", "B2": "42"}]; a name that is no cell is passed over. The database writes
 * share one connection per database, committed when every job has succeeded. Answers
 * {"success": true}, or {"success": false, "message": ...} when a job fails; then nothing is kept.
 */
public class WriteSubmitAction implements ActionCMD {

    @Override
    public String getCMD() {
        return "submit";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        // An unknown or expired session gets the error handler's time-out message, and nothing is
        // changed.
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        String cells = WebUtils.getHTTPRequestParameter(req, "cells");
        // A missing "cells" counts as an empty array: no cell changes, yet the submit jobs still
        // run. Malformed JSON throws here, before the lock is taken.
        JSONArray values = new JSONArray(cells == null ? "[]" : cells);
        // calculators.get(i) is the calculator of the sheet whose job is jobs.get(i).
        List<Calculator> calculators = new ArrayList<Calculator>();
        List<SubmitJob> jobs = new ArrayList<SubmitJob>();
        Map<String, Connection> connections = new HashMap<String, Connection>();
        // Starts as success; only the catch below turns it to false.
        JSONObject answer = new JSONObject().put("success", true);
        // Locking the session keeps two submits to it from interleaving their cell writes and
        // jobs.
        synchronized (sessionIDInfor) {
            for (int i = 0; i < sessionIDInfor.getReportCount(); i++) {
                CalculatableResWorkSheet sheet = (CalculatableResWorkSheet) sessionIDInfor.getReport2Show(i);
                // Entry i of the array belongs to sheet i; a missing or non-object entry counts as
                // no values. For example, three sheets and [{"A1": "x"}] change only the first
                // sheet.
                JSONObject sheetValues = values.opt(i) instanceof JSONObject ? (JSONObject) values.opt(i) : new JSONObject();
                for (Iterator<String> it = sheetValues.keys(); it.hasNext(); ) {
                    String name = it.next();
                    ColumnRow cr = ColumnRow.valueOf(name);
                    if (!ColumnRow.validate(cr)) {
                        continue;
                    }
                    CellElement cell = sheet.getCellElement(cr.getColumn(), cr.getRow());
                    if (cell == null) {
                        // A cell the sheet doesn't hold yet is added as a one-by-one write cell at
                        // that spot.
                        sheet.addCellElement(new WriteCellElement(cr.getColumn(), cr.getRow(), 1, 1, sheetValues.get(name)));
                    } else {
                        cell.setValue(sheetValues.get(name));
                    }
                }
                // The submit jobs come from the context book's report i, not from the shown sheet.
                // No write attributes means no jobs for that sheet.
                ReportWriteAttr writeAttr = ((WorkSheet) sessionIDInfor.getContextBook().getReport(i)).getReportWriteAttr();
                for (SubmitJob job : writeAttr == null ? new ArrayList<SubmitJob>() : writeAttr.getSubmitJobs()) {
                    jobs.add(job);
                    calculators.add(sheet.getSE().getCalculator());
                }
            }
            try {
                for (int i = 0; i < jobs.size(); i++) {
                    if (jobs.get(i) instanceof DMLConfigJob) {
                        // The database name is worked out with the job's own sheet calculator.
                        // Only the first job for a name opens a connection, with auto-commit off
                        // so its writes wait for the commit pass; later jobs on that name reuse
                        // it.
                        String dbName = ((DMLConfigJob) jobs.get(i)).getDBManipulation().getDBName(calculators.get(i));
                        com.fr.data.impl.Connection database = DatasourceManager.getProviderInstance().getConnection(dbName);
                        if (database != null && !connections.containsKey(dbName)) {
                            connections.put(dbName, database.createConnection());
                            connections.get(dbName).setAutoCommit(false);
                        }
                        calculators.get(i).putConnection(dbName, connections.get(dbName));
                    }
                    jobs.get(i).doJob(calculators.get(i));
                }
                // doFinish starts only after every doJob has succeeded, and runs in the same
                // order.
                for (int i = 0; i < jobs.size(); i++) {
                    jobs.get(i).doFinish(calculators.get(i));
                }
                // Commits come last, so a failure in any doJob or doFinish leaves every connection
                // uncommitted for the rollback.
                for (Connection conn : connections.values()) {
                    conn.commit();
                }
            } catch (Exception e) {
                for (Connection conn : connections.values()) {
                    conn.rollback();
                }
                answer.put("success", false).put("message", e.getMessage());
            } finally {
                // Each opened connection is closed on success and on failure alike.
                for (Connection conn : connections.values()) {
                    conn.close();
                }
            }
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        answer.write(writer);
        writer.flush();
        writer.close();
    }
}
