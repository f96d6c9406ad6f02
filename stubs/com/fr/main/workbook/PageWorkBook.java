// Stand-in for the report engine's paged result workbook.
package com.fr.main.workbook;

/**
 * A result workbook shown page by page.
 */
public interface PageWorkBook extends ResultWorkBook {
}
