package com.fr.fs.fun;

import com.fr.json.JSONObject;
import com.fr.main.workbook.ResultWorkBook;

import java.io.File;
import java.util.List;

/**
 * The file formats a scheduled report is written in, and the writing of those files. The formats
 * are kept as one int (a set of bits), which is what the schedule's table stores.
 */
public interface OutputFormatProcessor {

    /**
     * @param format the formats as stored
     */
    void setFormat(int format);

    /**
     * @return the formats as stored
     */
    int getFormat();

    /**
     * Writes the result workbook in each chosen format.
     *
     * @param wb          the calculated workbook
     * @param directory   the folder to write in
     * @param reportName  the report's name, used for the file names
     * @param reportPath  the report's path, the first choice of file name
     * @param name        the name of the file entries made for the files
     * @param parent      the description of those entries
     * @param recycleList collects the files written
     */
    void output(ResultWorkBook wb, File directory, String reportName, String reportPath, String name,
                String parent, List<File> recycleList) throws Exception;

    /**
     * @return the chosen formats as JSON for the schedule's page
     */
    JSONObject createJSON() throws Exception;

    /**
     * Sets the chosen formats from the schedule's page.
     */
    void parseJSON(JSONObject jo) throws Exception;

    /**
     * Object.clone is protected. Declaring clone here lets callers holding only the interface copy
     * a processor. A copy keeps the stored format int, which the schedule's table stores as the
     * chosen formats.
     */
    Object clone() throws CloneNotSupportedException;
}
