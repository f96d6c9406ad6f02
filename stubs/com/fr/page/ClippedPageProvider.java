// Stand-in for the report engine's clipped page.
package com.fr.page;

import com.fr.stable.unit.UNIT;

/**
 * One piece of a report page: where it lies in the report and its size.
 */
public interface ClippedPageProvider {

    UNIT getOffsetX();

    UNIT getOffsetY();

    UNIT getActualWidth();

    UNIT getActualHeight();
}
