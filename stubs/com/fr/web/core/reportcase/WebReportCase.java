// Stand-in for the report engine's cells of a report shown on a web page.
package com.fr.web.core.reportcase;

import com.fr.stable.html.Tag;

/**
 * The cells of a report as a web page shows them.
 */
public interface WebReportCase {

    /**
     * @return whether the page shows the cells' editors as widgets
     */
    boolean isShowWidgets();

    /**
     * Marks the tag of the first editable cell, which gets the focus; later calls mark nothing.
     */
    void setFirstSelectedFlag(Tag tag);
}
