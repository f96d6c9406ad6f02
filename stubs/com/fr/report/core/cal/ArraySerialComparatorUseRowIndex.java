// Stand-in for the report engine's comparator of data set rows.
package com.fr.report.core.cal;

import com.fr.data.SingleRowNameSpace;
import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Node;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Compares positions of an array of data set rows by sort formulas calculated on each row, the
 * first formula first; each formula sorts up or down as its flag says.
 */
public class ArraySerialComparatorUseRowIndex implements Comparator<Integer> {

    private final Node[] sortNodes;
    private final boolean[] ascending;
    private final int[] rows;
    private final Calculator calculator;
    private final SingleRowNameSpace nameSpace;
    private final Map<Integer, Object[]> keys = new HashMap<Integer, Object[]>();

    /**
     * @param nameSpace the name space the calculator reads the row through
     */
    public ArraySerialComparatorUseRowIndex(Node[] sortNodes, boolean[] ascending, int[] rows,
                                            Calculator calculator, SingleRowNameSpace nameSpace) {
        this.sortNodes = sortNodes;
        this.ascending = ascending;
        this.rows = rows;
        this.calculator = calculator;
        this.nameSpace = nameSpace;
    }

    public int compare(Integer a, Integer b) {
        Object[] keyA = keysOf(a);
        Object[] keyB = keysOf(b);
        for (int i = 0; i < sortNodes.length; i++) {
            int result = ArraySerialComparatorUseArrayIndex.compareValues(keyA[i], keyB[i]);
            if (result != 0) {
                return ascending[i] ? result : -result;
            }
        }
        return 0;
    }

    private Object[] keysOf(Integer position) {
        Object[] key = keys.get(position);
        if (key == null) {
            key = new Object[sortNodes.length];
            nameSpace.setRowIndex(rows[position]);
            for (int i = 0; i < sortNodes.length; i++) {
                try {
                    key[i] = calculator.evalValue(sortNodes[i]);
                } catch (UtilEvalError e) {
                    key[i] = null;
                }
            }
            nameSpace.setRowIndex(-1);
            keys.put(position, key);
        }
        return key;
    }
}
