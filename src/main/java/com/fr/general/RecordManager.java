package com.fr.general;

/**
 * Writes the log records of exports and prints.
 */
public interface RecordManager {

    /**
     * @return false once the log database could not be set up
     */
    boolean isOK();

    /**
     * Records an export of a template.
     *
     * @param tname    the template path
     * @param sinfo    the parameters, as text
     * @param type     the kind of export
     * @param time     the time the export took, in milliseconds
     * @param fileType the file type written
     */
    void recordExportInfo(String tname, String sinfo, DeclareRecordType type, long time, String fileType) throws Exception;

    /**
     * Records a print of a template.
     *
     * @param tname the template path
     * @param sinfo the parameters, as text
     * @param type  the kind of print
     */
    void recordPrintInfo(String tname, String sinfo, DeclareRecordType type) throws Exception;
}
