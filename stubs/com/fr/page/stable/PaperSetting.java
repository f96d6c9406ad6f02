// Stand-in for the report engine's paper setting.
package com.fr.page.stable;

import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.page.PaperSettingProvider;
import com.fr.stable.unit.FU;

/**
 * A paper setting: A4 upright with margins of 2.5 cm unless others are given.
 */
public class PaperSetting implements PaperSettingProvider {

    private static final long FU_PER_MM = 36000;

    private final PaperSize paperSize;
    private final Margin margin;
    private final int orientation;

    public PaperSetting() {
        this(new PaperSize(FU.getInstance(210 * FU_PER_MM), FU.getInstance(297 * FU_PER_MM)),
                new Margin(FU.getInstance(25 * FU_PER_MM), FU.getInstance(25 * FU_PER_MM),
                        FU.getInstance(25 * FU_PER_MM), FU.getInstance(25 * FU_PER_MM)), 0);
    }

    public PaperSetting(PaperSize paperSize, Margin margin, int orientation) {
        this.paperSize = paperSize;
        this.margin = margin;
        this.orientation = orientation;
    }

    public PaperSize getPaperSize() {
        return paperSize;
    }

    public Margin getMargin() {
        return margin;
    }

    public int getOrientation() {
        return orientation;
    }
}
