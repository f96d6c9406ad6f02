// Stand-in for the report engine's name space of cell values.
package com.fr.report.core.namespace;

import com.fr.report.cell.CellElement;
import com.fr.report.report.Report;
import com.fr.stable.script.CalculatorProvider;

/**
 * Resolves cell names to the values the cells hold, as they are.
 */
public class SimpleCellValueNameSpace extends CellValueNameSpace {

    private static final SimpleCellValueNameSpace INSTANCE = new SimpleCellValueNameSpace();

    private SimpleCellValueNameSpace() {
    }

    public static SimpleCellValueNameSpace getInstance() {
        return INSTANCE;
    }

    protected Object dealWithValue(CalculatorProvider provider, Report report, CellElement ce, Object objectValue) {
        return objectValue;
    }
}
