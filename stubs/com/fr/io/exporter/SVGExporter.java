// Stand-in for the report engine's SVG exporter.
package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Writes the workbook as an SVG image holding its text lines.
 */
public class SVGExporter extends AppExporter {

    private static final int LINE_HEIGHT = 16;

    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        List<String> lines = textLines(book, "  ");
        int width = 100;
        for (String line : lines) {
            width = Math.max(width, 8 * line.length() + 20);
        }
        StringBuilder svg = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"")
                .append(width).append("\" height=\"").append(LINE_HEIGHT * lines.size() + 20)
                .append("\" font-family=\"monospace\" font-size=\"12\" xml:space=\"preserve\">\n");
        for (int i = 0; i < lines.size(); i++) {
            svg.append("<text x=\"10\" y=\"").append(LINE_HEIGHT * (i + 1)).append("\">")
                    .append(escapeHtml(lines.get(i))).append("</text>\n");
        }
        svg.append("</svg>\n");
        out.write(svg.toString().getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
