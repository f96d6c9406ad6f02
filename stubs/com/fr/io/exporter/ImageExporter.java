// Stand-in for the report engine's image exporter.
package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Writes the workbook as an image, black text lines on white, in an image format such as png.
 */
public class ImageExporter extends AppExporter {

    private static final int DEFAULT_RESOLUTION = 96;

    private final String format;
    private final int resolution;

    public ImageExporter(String format) {
        this(format, DEFAULT_RESOLUTION);
    }

    /**
     * @param format     the image format name, such as "png" or "jpg"
     * @param resolution dots per inch; text is 12 points at 96
     */
    public ImageExporter(String format, int resolution) {
        this.format = format;
        this.resolution = resolution <= 0 ? DEFAULT_RESOLUTION : resolution;
    }

    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        List<String> lines = textLines(book, "  ");
        Font font = new Font(Font.MONOSPACED, Font.PLAIN, 12 * resolution / DEFAULT_RESOLUTION);
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        Graphics2D probeGraphics = probe.createGraphics();
        FontMetrics metrics = probeGraphics.getFontMetrics(font);
        probeGraphics.dispose();
        int width = 20;
        for (String line : lines) {
            width = Math.max(width, metrics.stringWidth(line) + 20);
        }
        int height = metrics.getHeight() * Math.max(1, lines.size()) + 20;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.BLACK);
        g.setFont(font);
        for (int i = 0; i < lines.size(); i++) {
            g.drawString(lines.get(i), 10, 10 + metrics.getAscent() + i * metrics.getHeight());
        }
        g.dispose();
        if (!ImageIO.write(image, format, out)) {
            throw new IOException("No image writer for the format " + format);
        }
        out.flush();
    }
}
