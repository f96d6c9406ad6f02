package com.fr.general;

/**
 * The kinds of export and print that are written to the log database, each with the mark stored
 * in the record's type column and the format name it stands for.
 */
public enum DeclareRecordType {
    /**
     * Marks are stored in the log database, so a mark must not change or be reused; 18 and 19 are
     * unused.
     */
    EXPORT_TYPE_PDF(1, "pdf"),
    /**
     * The four Excel kinds share the name "excel"; only the mark tells them apart.
     */
    EXPORT_TYPE_EXCEL_ORIGINAL(2, "excel"),
    EXPORT_TYPE_EXCEL_PAGE(3, "excel"),
    EXPORT_TYPE_EXCEL_PAGESHEET(4, "excel"),
    EXPORT_TYPE_EXCEL_LARGE(5, "excel"),
    EXPORT_TYPE_WORD(6, "word"),
    EXPORT_TYPE_SVG(7, "svg"),
    EXPORT_TYPE_CSV(8, "csv"),
    EXPORT_TYPE_TEXT(9, "text"),
    EXPORT_TYPE_IMAGE_PNG(10, "png"),
    EXPORT_TYPE_IMAGE_JPG(11, "jpg"),
    EXPORT_TYPE_IMAGE_GIF(12, "gif"),
    EXPORT_TYPE_IMAGE_BMP(13, "bmp"),
    EXPORT_TYPE_IMAGE_WBMP(14, "wbmp"),
    EXPORT_TYPE_CPT(15, "cpt"),
    EXPORT_TYPE_HTML(16, "html"),
    EXPORT_TYPE_WRITE_HTML(17, "write_html"),
    /**
     * Shares "pdf" with EXPORT_TYPE_PDF; mark 20 tells print from export.
     */
    PRINT_TYPE_PDF(20, "pdf");

    private final short typeMark;
    private final String typeString;

    DeclareRecordType(int typeMark, String typeString) {
        // Stored as a short, so marks must stay at 32767 or below, or they wrap.
        this.typeMark = (short) typeMark;
        this.typeString = typeString;
    }

    /**
     * @return the mark stored in the type column of the record
     */
    public short getTypeMark() {
        return typeMark;
    }

    /**
     * @return the format name, e.g. "png" (also the image format of the image types)
     */
    public String getTypeString() {
        return typeString;
    }
}
