// Stand-in for the chart engine's colour picking of map areas (chart drawing is not part of the first commit).
package com.fr.chart.base;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * Finds the areas of a map image by their colours. The stand-in only keeps a fully loaded copy of
 * the image it is given.
 */
public class ColorSelect4Shape {

    private BufferedImage image;

    /**
     * Makes sure the image is loaded in full and keeps it.
     *
     * @param image the map image, null to keep none
     */
    public void makesureImage(Image image) {
        if (image == null || image instanceof BufferedImage) {
            this.image = (BufferedImage) image;
            return;
        }
        Image loaded = new javax.swing.ImageIcon(image).getImage();
        int width = Math.max(1, loaded.getWidth(null));
        int height = Math.max(1, loaded.getHeight(null));
        BufferedImage buffered = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = buffered.createGraphics();
        g.drawImage(loaded, 0, 0, null);
        g.dispose();
        this.image = buffered;
    }

    public BufferedImage getImage() {
        return image;
    }
}
