// Stand-in for the report engine's clipped page of a chart.
package com.fr.page;

import com.fr.stable.unit.UNIT;

/**
 * A piece of a page that holds a chart.
 */
public class ClippedChartPage extends ClippedECPage {

    public ClippedChartPage(UNIT offsetX, UNIT offsetY, UNIT actualWidth, UNIT actualHeight) {
        super(offsetX, offsetY, actualWidth, actualHeight);
    }
}
