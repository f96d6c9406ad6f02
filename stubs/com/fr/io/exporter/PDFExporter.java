// Stand-in for the report engine's PDF exporter.
package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the workbook as a PDF of A4 pages holding its text lines in Helvetica; characters
 * outside Latin-1 show as "?".
 */
public class PDFExporter extends AppExporter {

    private static final int LINES_PER_PAGE = 55;

    private final boolean pdfPrint;

    public PDFExporter() {
        this(false);
    }

    /**
     * @param pdfPrint whether the PDF is made to be printed
     */
    public PDFExporter(boolean pdfPrint) {
        this.pdfPrint = pdfPrint;
    }

    public boolean isPDFPrint() {
        return pdfPrint;
    }

    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        List<String> lines = textLines(book, "  ");
        int pageCount = Math.max(1, (lines.size() + LINES_PER_PAGE - 1) / LINES_PER_PAGE);
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<Integer>();
        write(pdf, "%PDF-1.4\n");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pageCount; i++) {
            kids.append(4 + 2 * i).append(" 0 R ");
        }
        writeObject(pdf, offsets, "<< /Type /Catalog /Pages 2 0 R >>");
        writeObject(pdf, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + pageCount + " >>");
        writeObject(pdf, offsets, "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < pageCount; i++) {
            StringBuilder content = new StringBuilder("BT /F1 10 Tf 14 TL 40 800 Td\n");
            for (int l = i * LINES_PER_PAGE; l < Math.min(lines.size(), (i + 1) * LINES_PER_PAGE); l++) {
                content.append('(').append(escape(lines.get(l))).append(") Tj T*\n");
            }
            content.append("ET");
            writeObject(pdf, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * i) + " 0 R >>");
            writeObject(pdf, offsets, "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream");
        }
        int xref = pdf.size();
        StringBuilder tail = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            tail.append(String.format("%010d 00000 n \n", offset));
        }
        tail.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        write(pdf, tail.toString());
        pdf.writeTo(out);
        out.flush();
    }

    private static void writeObject(ByteArrayOutputStream pdf, List<Integer> offsets, String body) {
        offsets.add(pdf.size());
        write(pdf, offsets.size() + " 0 obj\n" + body + "\nendobj\n");
    }

    private static void write(ByteArrayOutputStream pdf, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        pdf.write(bytes, 0, bytes.length);
    }

    private static String escape(String line) {
        StringBuilder sb = new StringBuilder();
        for (char c : line.toCharArray()) {
            if (c == '\\' || c == '(' || c == ')') {
                sb.append('\\').append(c);
            } else if (c == '\t') {
                sb.append("  ");
            } else {
                sb.append(c < 32 || c > 255 ? '?' : c);
            }
        }
        return sb.toString();
    }
}
