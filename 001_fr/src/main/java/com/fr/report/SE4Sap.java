/*
 * Subclass of SE that adds nothing and passes the worksheet and map to the SE constructor.
 */
package com.fr.report;

import com.fr.report.core.cal.SE;
import com.fr.report.worksheet.WorkSheet;

import java.util.Map;

public class SE4Sap extends SE {

	public SE4Sap(WorkSheet ws, Map map) {
		super(ws, map);
	}

}
