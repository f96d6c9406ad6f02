// Stand-in for the chart engine's special glyph (chart drawing is not part of the first commit).
package com.fr.chart.chartglyph;

import com.fr.base.chart.Glyph;

/**
 * A part of a chart that stands for data, such as a data point.
 */
public abstract class SpecialGlyph extends Glyph {

    private static final long serialVersionUID = 1L;
}
