// Stand-in for the report engine's clipped page of cells.
package com.fr.page;

import com.fr.stable.unit.UNIT;

/**
 * A piece of a page of cells: the offset and size it is made with.
 */
public class ClippedECPage implements ClippedPageProvider {

    private final UNIT offsetX;
    private final UNIT offsetY;
    private final UNIT actualWidth;
    private final UNIT actualHeight;

    public ClippedECPage(UNIT offsetX, UNIT offsetY, UNIT actualWidth, UNIT actualHeight) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.actualWidth = actualWidth;
        this.actualHeight = actualHeight;
    }

    public UNIT getOffsetX() {
        return offsetX;
    }

    public UNIT getOffsetY() {
        return offsetY;
    }

    public UNIT getActualWidth() {
        return actualWidth;
    }

    public UNIT getActualHeight() {
        return actualHeight;
    }
}
