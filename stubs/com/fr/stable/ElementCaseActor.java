// Stand-in for the report engine's actor that shows the cells of a report.
package com.fr.stable;

/**
 * Shows a report as its grid of cells.
 */
public class ElementCaseActor extends PageActor {

    public boolean supportPolyExecute() {
        return false;
    }

    public String description() {
        return "elementcase";
    }
}
