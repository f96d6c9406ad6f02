// Stand-in for the report engine's parsed sheet-qualified name.
package com.fr.parser;

import com.fr.stable.script.Node;

/**
 * A name qualified by a sheet in a formula, such as {@code sheet2!A1:B3}.
 */
public class SheetIntervalLiteral implements Node {

    private final String sheetName;
    private final Node sheetAtom;

    /**
     * @param sheetName the sheet's name
     * @param sheetAtom the name within the sheet, such as a cell range
     */
    public SheetIntervalLiteral(String sheetName, Node sheetAtom) {
        this.sheetName = sheetName;
        this.sheetAtom = sheetAtom;
    }

    public String getSheetName() {
        return sheetName;
    }

    public Node getSheetAtom() {
        return sheetAtom;
    }

    @Override
    public String toString() {
        return sheetName + "!" + sheetAtom;
    }
}
