// Stand-in for the report engine's fill-in result workbook.
package com.fr.write.cal;

import com.fr.main.workbook.PageRWorkBook;

/**
 * A result workbook shown for filling in, holding the calculated reports put in.
 */
public class WB extends PageRWorkBook {
}
