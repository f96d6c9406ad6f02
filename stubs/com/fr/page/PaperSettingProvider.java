// Stand-in for the report engine's paper setting.
package com.fr.page;

import com.fr.base.Margin;
import com.fr.base.PaperSize;

/**
 * The paper a report prints on: its size, margins and orientation.
 */
public interface PaperSettingProvider {

    PaperSize getPaperSize();

    Margin getMargin();

    /**
     * @return 0 for upright, 1 for landscape
     */
    int getOrientation();
}
