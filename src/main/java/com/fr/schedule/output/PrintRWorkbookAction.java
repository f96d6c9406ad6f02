/*
 * Prints a run's PDF and PNG files on the server through javax.print. doFileAction resolves the
 * printers once with findPrinters, picks each file's flavor with flavorOf, and sends one job per
 * file and printer. Its setting is a comma-separated list of printer names, which travels through
 * createJSONConfig and analyzeJSON and is stored through OBJECT_MAPPER.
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
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;

/**
 * Output file action that prints a task's results (its PDF and PNG files) on the named printers
 * of the server, or on its default printer.
 */
public class PrintRWorkbookAction extends AbstractOutputFileAction {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "fr_schedule_print";

    /**
     * printerName maps to the column of the same name in fr_schedule_print, with id as the primary
     * key.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(PrintRWorkbookAction.class,
            new Table(TABLE_NAME), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true),
            new CommonFieldColumnMapper("printerName", Types.VARCHAR, "printerName", new ColumnSize(255), true),
    });

    private long id = -1L;
    /**
     * Printer names separated by commas; blank for the default printer.
     */
    private String printerName;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getJsonTag() {
        return "printRWorkbookAction";
    }

    @Override
    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        jo.put("printerName", printerName);
        return jo;
    }

    @Override
    public OutputFileAction analyzeJSON(JSONObject jo) throws JSONException {
        PrintRWorkbookAction action = null;
        // A missing or negative id builds a new action, as does an id that loads no stored action.
        if (jo.has("id") && jo.getLong("id") >= 0) {
            action = (PrintRWorkbookAction) ScheduleContext.createDAOSession().load(PrintRWorkbookAction.class, jo.getLong("id"));
        }
        if (action == null) {
            action = new PrintRWorkbookAction();
        }
        // A missing key clears the name, which selects the default printer.
        action.printerName = jo.optString("printerName", null);
        return action;
    }

    @Override
    public void doFileAction(File[] files) throws Exception {
        // A null file array returns before any printer is looked up.
        if (files == null) {
            return;
        }
        // Printers are resolved before any file is checked, so an unknown printer fails the action
        // even when no file is printable.
        List<PrintService> printers = findPrinters();
        for (File file : files) {
            // Files that are not PDF or PNG are skipped.
            DocFlavor flavor = flavorOf(file);
            if (flavor == null) {
                continue;
            }
            for (PrintService printer : printers) {
                // Each printer gets its own job and a freshly opened stream, because a stream one
                // job has read cannot be read again. Example: two printable files and three
                // printers make six jobs.
                DocPrintJob job = printer.createPrintJob();
                InputStream in = Files.newInputStream(file.toPath());
                try {
                    // With no attributes, the printer's own defaults apply.
                    job.print(new SimpleDoc(in, flavor, null), null);
                } finally {
                    in.close();
                }
            }
        }
    }

    private List<PrintService> findPrinters() throws Exception {
        List<PrintService> printers = new ArrayList<PrintService>();
        // A blank name uses only the default printer, and throws when the server has none.
        if (StringUtils.isBlank(printerName)) {
            PrintService defaultPrinter = PrintServiceLookup.lookupDefaultPrintService();
            if (defaultPrinter == null) {
                throw new Exception("No default printer on the server");
            }
            printers.add(defaultPrinter);
            return printers;
        }
        PrintService[] all = PrintServiceLookup.lookupPrintServices(null, null);
        // Example: "A, B" splits into "A" and " B", which is trimmed to "B". Each name must equal
        // a service's name exactly, and a name listed twice prints twice.
        for (String name : printerName.split(",")) {
            PrintService found = null;
            for (PrintService service : all) {
                // The loop keeps going after a match, so the last service with that name wins.
                if (ComparatorUtils.equals(service.getName(), name.trim())) {
                    found = service;
                }
            }
            if (found == null) {
                throw new Exception("Printer not found: " + name.trim());
            }
            printers.add(found);
        }
        return printers;
    }

    private static DocFlavor flavorOf(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        String name = file.getName().toLowerCase();
        // The extension check ignores case, so "R.PDF" prints as a PDF.
        if (name.endsWith(".pdf")) {
            return DocFlavor.INPUT_STREAM.PDF;
        }
        if (name.endsWith(".png")) {
            return DocFlavor.INPUT_STREAM.PNG;
        }
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        // Only the printer names are compared, and hashCode uses the same field.
        return obj instanceof PrintRWorkbookAction && ComparatorUtils.equals(printerName, ((PrintRWorkbookAction) obj).printerName);
    }

    @Override
    public int hashCode() {
        return printerName == null ? 0 : printerName.hashCode();
    }
}
