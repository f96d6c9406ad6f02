// Stand-in for the report engine's actor that shows a report without page breaks.
package com.fr.stable;

/**
 * Shows a report as one page, without page breaks.
 */
public class NOPBPPageActor extends PageActor {

    public String description() {
        return "nopage";
    }
}
