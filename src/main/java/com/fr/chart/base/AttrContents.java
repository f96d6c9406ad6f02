package com.fr.chart.base;

import java.io.Serializable;
import java.text.Format;

/**
 * What the labels and tooltips of a chart's data show: the label template (such as
 * "${SERIES}${VALUE}${PERCENT}") and the formats of values and percents.
 */
public class AttrContents implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Separates the lines of a label or tooltip.
     */
    public static final String RelineSeparation = "\n";

    private String seriesLabel;
    private Format format;
    private Format percentFormat;

    public AttrContents() {
    }

    /**
     * @param seriesLabel the label template
     */
    public AttrContents(String seriesLabel) {
        this.seriesLabel = seriesLabel;
    }

    public String getSeriesLabel() {
        return seriesLabel;
    }

    public void setSeriesLabel(String seriesLabel) {
        this.seriesLabel = seriesLabel;
    }

    /**
     * @return the format of values, null for the default
     */
    public Format getFormat() {
        return format;
    }

    public void setFormat(Format format) {
        this.format = format;
    }

    /**
     * @return the format of percents, null for the default
     */
    public Format getPercentFormat() {
        return percentFormat;
    }

    public void setPercentFormat(Format percentFormat) {
        this.percentFormat = percentFormat;
    }
}
