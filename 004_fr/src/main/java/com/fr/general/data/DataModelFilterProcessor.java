/*
 * Extension point that narrows a data model's candidate row indexes by a condition, using a
 * calculator.
 */
package com.fr.general.data;

import com.fr.stable.fun.FilterProcessor;
import com.fr.stable.script.CalculatorProvider;

public interface DataModelFilterProcessor extends FilterProcessor {
    String XML_TAG = "DataModelFilterProcessor";

    int[] getFilterRowsByIndex(Condition cond, DataModel dm, int[] rowIndexes, CalculatorProvider calculator);
}
