// Stand-in for the chart engine's chart style (chart drawing is not part of the first commit).
package com.fr.chart.chartglyph;

import java.awt.Graphics;
import java.io.Serializable;

/**
 * A special look of a chart part, painted over it or in place of it. The stand-in keeps whether
 * it replaces the part's own drawing and paints nothing.
 */
public class ChartStyle implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean avoidOriginDraw;

    public ChartStyle(boolean avoidOriginDraw) {
        this.avoidOriginDraw = avoidOriginDraw;
    }

    /**
     * @return true when the part's own drawing is left out
     */
    public boolean isAvoidOriginDraw() {
        return avoidOriginDraw;
    }

    /**
     * Paints the style.
     */
    public void paintStyle(Graphics g) {
    }
}
