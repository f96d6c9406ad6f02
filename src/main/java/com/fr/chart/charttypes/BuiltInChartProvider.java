package com.fr.chart.charttypes;

import com.fr.base.chart.BasePlot;
import com.fr.chart.chartattr.Chart;
import com.fr.chart.fun.IndependentChartProvider;
import com.fr.general.Inter;

/**
 * A chart type that comes with the server: drawn by the common chart scripts, named by a
 * locale key.
 */
abstract class BuiltInChartProvider implements IndependentChartProvider {

    /**
     * The client-side wrapper of the built-in types, in the common chart scripts.
     */
    private static final String WRAPPER_NAME = "FineChart";

    private static final String IMAGE_FOLDER = "/com/fr/chart/images/";

    private final String plotID;
    private final String nameKey;
    private final String imageName;

    /**
     * @param plotID    the id the type is registered under
     * @param nameKey   the locale key of the type's name
     * @param imageName the file name of the type's image, without ".png"
     */
    BuiltInChartProvider(String plotID, String nameKey, String imageName) {
        this.plotID = plotID;
        this.nameKey = nameKey;
        this.imageName = imageName;
    }

    @Override
    public Chart[] getChartTypes() {
        // A built-in type has one kind: a single chart around a plot of the type's id, new on each
        // call.
        return new Chart[]{new Chart(new BasePlot(plotID))};
    }

    @Override
    public String getWrapperName() {
        return WRAPPER_NAME;
    }

    /**
     * @return no files: the common chart scripts draw the built-in types
     */
    @Override
    public String[] getRequiredJS() {
        return new String[0];
    }

    @Override
    public String getChartImagePath() {
        // For example, "area" gives /com/fr/chart/images/area.png.
        return IMAGE_FOLDER + imageName + ".png";
    }

    @Override
    public String getChartName() {
        // The name is looked up on each call rather than stored.
        return Inter.getLocText(nameKey);
    }

    @Override
    public String getChartUseName() {
        // The name where a user picks a chart is the same as the display name.
        return getChartName();
    }
}
