package com.fr.log;

import com.fr.general.DeclareRecordType;
import com.fr.general.FRLogger;
import com.fr.general.RecordManager;
import com.fr.io.exporter.AppExporter;
import com.fr.json.JSONObject;
import com.fr.record.DBRecordManager;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;

import java.io.OutputStream;
import java.util.Map;

/**
 * Runs exports and notes prints of reports, writing a record of each to the log database.
 */
public class LogUtils {

    /**
     * Created on first use through the synchronized getter.
     */
    private static RecordManager recordManager;

    private LogUtils() {
    }

    private static synchronized RecordManager getRecordManager() {
        if (recordManager == null) {
            recordManager = new DBRecordManager();
        }
        return recordManager;
    }

    /**
     * Exports the result of the repository's report session to the stream and records the
     * export with the time it took. A failure to record is only logged.
     *
     * @throws Exception when the session is gone or the export fails
     */
    public static void exportAndLogRecord(AppExporter exporter, OutputStream out, ReportRepositoryDeal repo, DeclareRecordType type) throws Exception {
        SessionIDInfor session = SessionDealWith.getSessionIDInfor(repo.getSessionID());
        // Also fails when no session is found for the id.
        if (!(session instanceof ReportSessionIDInfor)) {
            throw new Exception("No report session " + repo.getSessionID());
        }
        ReportSessionIDInfor report = (ReportSessionIDInfor) session;
        // Only the export itself is timed, not the session lookup or the recording.
        long start = System.currentTimeMillis();
        exporter.export(out, report.getWorkBook2Show());
        long time = System.currentTimeMillis() - start;
        // With no type the export still runs, but nothing is recorded.
        if (type == null) {
            return;
        }
        try {
            // Parameters are stored as JSON text; a null map is stored as null.
            getRecordManager().recordExportInfo(report.getBookPath(), toText(report.getParameterMap4Execute4Consisent()),
                    type, time, type.getTypeString());
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Records a print of the template with its parameters; a failure is only logged.
     *
     * @param session the report's session
     */
    public static void recordPrintInfo(String bookPath, Map parameters, DeclareRecordType type, SessionIDInfor session) {
        try {
            getRecordManager().recordPrintInfo(bookPath, toText(parameters), type);
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }

    private static String toText(Map parameters) {
        // Null keys and null values are dropped from the text.
        return parameters == null ? null : new JSONObject(parameters).toString();
    }
}
