package com.fr.stable.fun;

/**
 * How a report fits the screen of the mobile app.
 */
public interface ReportFitAttrProvider {

    /**
     * @return whether the report is fitted to the screen width
     */
    boolean fitHorizontalInApp();

    /**
     * @return whether the report is fitted to the screen height
     */
    boolean fitVerticalInApp();
}
