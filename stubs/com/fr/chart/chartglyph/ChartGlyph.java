// Stand-in for the chart engine's chart glyph (chart drawing is not part of the first commit).
package com.fr.chart.chartglyph;

import com.fr.base.chart.Glyph;

import java.awt.Graphics;

/**
 * A whole drawn chart. The stand-in keeps the glyph of its plot area and draws nothing.
 */
public class ChartGlyph extends Glyph {

    private static final long serialVersionUID = 1L;

    private Glyph plotGlyph;

    public Glyph getPlotGlyph() {
        return plotGlyph;
    }

    public void setPlotGlyph(Glyph plotGlyph) {
        this.plotGlyph = plotGlyph;
    }

    @Override
    public void draw(Graphics g, int resolution) {
    }
}
