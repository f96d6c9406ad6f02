// Stand-in for the chart engine's shape glyph (chart drawing is not part of the first commit).
package com.fr.chart.chartglyph;

import com.fr.base.chart.Glyph;

import java.awt.Graphics;
import java.awt.Shape;

/**
 * A part of a chart drawn as one shape. The stand-in keeps the shape and draws nothing.
 */
public class ShapeGlyph extends Glyph {

    private static final long serialVersionUID = 1L;

    private Shape shape;

    public ShapeGlyph(Shape shape) {
        this.shape = shape;
    }

    @Override
    public Shape getShape() {
        return shape;
    }

    @Override
    public void draw(Graphics g, int resolution) {
    }
}
