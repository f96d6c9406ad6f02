package com.fr.general.data;

import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.ModColumnRowProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLable;

import java.util.List;

/**
 * A condition that values and rows of a data model are tested against (filters, highlights).
 */
public interface Condition extends XMLable {

    /**
     * @return whether the value passes the condition
     */
    boolean eval(Object data, CalculatorProvider cal);

    /**
     * Lets the condition note the cells it depends on, seen from the cell cr.
     */
    void analyzeCorrelative(CalculatorProvider cal, ExTool css, ColumnRow cr);

    /**
     * @param dm       the data model
     * @param p        the row indexes to test
     * @param funValue the function value (such as the current group) the rows are tested with
     * @return the row indexes that pass
     */
    int[] evalTableData(DataModel dm, int[] p, int funValue, CalculatorProvider cal);

    /**
     * @return the names (cells, parameters) the condition depends on
     */
    String[] dependence(CalculatorProvider cal);

    /**
     * Moves the condition's cell references after columns or rows were inserted or removed.
     */
    void modColumnRow(ModColumnRowProvider mcr);

    /**
     * Moves the condition's formula references after columns or rows were inserted or removed.
     */
    void modColumnRow(MOD_COLUMN_ROW mcr);

    /**
     * Replaces the formulas of the condition by their values.
     */
    void formula2Value(Calculator c);

    /**
     * Adds what must be calculated before this condition to the execution sequence.
     */
    void buildExecuteSequenceList(List exeSequence, Calculator c);

    /**
     * The condition as JSON, in the form parseJSON reads.
     */
    JSONObject createJSON() throws Exception;

    /**
     * Sets the condition from JSON of the form createJSON gives.
     */
    void parseJSON(JSONObject jo) throws Exception;
}
