// Stand-in for the report engine's second PDF exporter.
package com.fr.io.exporter;

/**
 * The second way to write a PDF; the stand-in writes it as {@link PDFExporter} does.
 */
public class PDFExporter2 extends PDFExporter {

    public PDFExporter2() {
        super();
    }

    public PDFExporter2(boolean pdfPrint) {
        super(pdfPrint);
    }
}
