// Stand-in for the report engine's fill-in actor.
package com.fr.stable;

import com.fr.main.workbook.PageRWorkBook;
import com.fr.write.cal.WB;

/**
 * Shows a report for filling in: the result is a fill-in workbook.
 */
public class WriteActor extends PageActor {

    public String description() {
        return "write";
    }

    public PageRWorkBook createResultWorkBook() {
        return new WB();
    }
}
