package com.fr.base;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Base64 text of bytes and of images, on java.util.Base64.
 */
public class Base64 {

    private Base64() {
    }

    /**
     * @param data the bytes, null gives an empty text
     * @return the Base64 text of the bytes
     */
    public static String encode(byte[] data) {
        return data == null ? "" : java.util.Base64.getEncoder().encodeToString(data);
    }

    /**
     * Encodes an image written in an image format.
     *
     * @param image  the image, null gives an empty text
     * @param format the image format name, such as "png"
     * @return the Base64 text of the image file
     */
    public static String encode(Image image, String format) {
        if (image == null) {
            return "";
        }
        BufferedImage buffered;
        if (image instanceof BufferedImage) {
            buffered = (BufferedImage) image;
        } else {
            // getWidth and getHeight return -1 while the size is not yet known; keeping at least 1
            // by 1 stops the BufferedImage constructor from throwing on a size of zero or less.
            int width = Math.max(1, image.getWidth(null));
            int height = Math.max(1, image.getHeight(null));
            buffered = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = buffered.createGraphics();
            // This draws with no observer, so only the pixels the image already holds are copied.
            g.drawImage(image, 0, 0, null);
            g.dispose();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // ImageIO.write returns false rather than throwing when no writer handles the format
            // name, for example a misspelt "pgn".
            if (!ImageIO.write(buffered, format, out)) {
                throw new IllegalStateException("No image writer for format " + format);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return encode(out.toByteArray());
    }
}
