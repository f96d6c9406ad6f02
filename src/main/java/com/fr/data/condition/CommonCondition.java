package com.fr.data.condition;

import com.fr.base.Formula;
import com.fr.data.core.DataCoreUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.FRLogger;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The condition "column op value": the value of a column (of a data model row, or of a
 * {@link Result}) compared with a value or formula.
 */
public class CommonCondition extends AbstractCondition {

    private String columnName;
    private Compare compare;

    public CommonCondition(String columnName, Compare compare) {
        this.columnName = columnName;
        // A null compare becomes "= null", so getCompare and eval never see a null comparison.
        this.compare = compare == null ? new Compare(Compare.EQUALS, null) : compare;
    }

    public String getColumnName() {
        return columnName;
    }

    public Compare getCompare() {
        return compare;
    }

    /**
     * The comparison with its value worked out: a formula is calculated with the calculator.
     */
    public Compare resolveRightValueOfCompare(CalculatorProvider cal) {
        Object value = compare.getValue();
        if (value instanceof Formula && cal != null) {
            String content = ((Formula) value).getContent();
            // A leading "=" is dropped before evaluation, after trimming: " =A1+1" is evaluated as
            // "A1+1".
            if (content != null && content.trim().startsWith("=")) {
                content = content.trim().substring(1);
            }
            try {
                value = cal.evalValue(content);
            } catch (UtilEvalError e) {
                FRLogger.getLogger().error(e.getMessage(), e);
                // A formula that fails to evaluate compares as null, so every ordering operator
                // then gives false.
                value = null;
            }
        }
        // A new Compare is returned on every call and the stored one stays as it is. Without a
        // calculator, the Formula object itself is compared.
        return new Compare(compare.getOp(), value);
    }

    /**
     * @return the index of the condition's column in the data model, -1 when it has none
     */
    public int findColumIndexInDataModel(DataModel dm) throws TableDataException {
        return DataCoreUtils.getColumnIndexByName(dm, columnName);
    }

    /**
     * Tests the value; a {@link Result} is first asked for its value under the column name.
     */
    public boolean eval(Object data, CalculatorProvider cal) {
        Object left = data instanceof Result ? ((Result) data).toResult(this) : data;
        return resolveRightValueOfCompare(cal).eval(left);
    }

    /**
     * The rows of p (all rows when p is null) whose value in the condition's column passes; the
     * data model filter processor narrows them first (an equality through the model's index).
     */
    public int[] evalTableData(DataModel dm, int[] p, int funValue, CalculatorProvider cal) {
        try {
            int column = findColumIndexInDataModel(dm);
            // A column the model lacks gives no rows, not all rows.
            if (column < 0) {
                return new int[0];
            }
            // Resolved once, before the loop, so a formula is evaluated once for all rows rather
            // than per row.
            Compare resolved = resolveRightValueOfCompare(cal);
            if (p == null) {
                p = new int[dm.getRowCount()];
                for (int i = 0; i < p.length; i++) {
                    p[i] = i;
                }
            }
            // Only the rows this returns are tested below, and the kept rows stay in the order it
            // gives.
            p = getFilterRows(dm, funValue, p, cal);
            List<Integer> rows = new ArrayList<Integer>();
            for (int row : p) {
                if (resolved.eval(dm.getValueAt(row, column))) {
                    rows.add(row);
                }
            }
            int[] result = new int[rows.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = rows.get(i);
            }
            return result;
        } catch (TableDataException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return new int[0];
        }
    }

    public String toString() {
        return columnName + " " + compare;
    }

    /**
     * A comparison operator with the value on its right. With a list (FArray) value, EQUALS
     * passes when any element is equal and NOT_EQUAL when none is.
     */
    public static class Compare implements Serializable, Cloneable {

        private static final long serialVersionUID = 1L;

        public static final int EQUALS = 0;
        public static final int NOT_EQUAL = 1;
        public static final int GREATER = 2;
        public static final int GREATER_OR_EQUAL = 3;
        public static final int LESS = 4;
        public static final int LESS_OR_EQUAL = 5;

        private static final String[] NAMES = {"=", "<>", ">", ">=", "<", "<="};

        private final int op;
        private final Object value;

        public Compare(int op, Object value) {
            // Only 0 to 5 are accepted, which keeps NAMES[op] in toString within range.
            if (op < EQUALS || op > LESS_OR_EQUAL) {
                throw new IllegalArgumentException("Unknown operator: " + op);
            }
            this.op = op;
            this.value = value;
        }

        public int getOp() {
            return op;
        }

        public Object getValue() {
            return value;
        }

        /**
         * @return whether "left op value" holds
         */
        public boolean eval(Object left) {
            // Only EQUALS and NOT_EQUAL look inside a list. For example, left 2 against [1, 2]
            // gives true for EQUALS and false for NOT_EQUAL. The ordering operators compare the
            // list as one value.
            if (value instanceof FArray && (op == EQUALS || op == NOT_EQUAL)) {
                FArray array = (FArray) value;
                for (int i = 0; i < array.length(); i++) {
                    if (same(left, array.elementAt(i))) {
                        return op == EQUALS;
                    }
                }
                return op == NOT_EQUAL;
            }
            switch (op) {
                case EQUALS:
                    return same(left, value);
                case NOT_EQUAL:
                    return !same(left, value);
                default:
                    Integer c = compare(left, value);
                    // A null on either side makes every ordering operator false, so ">" and "<="
                    // are both false.
                    if (c == null) {
                        return false;
                    }
                    return op == GREATER ? c > 0 : op == GREATER_OR_EQUAL ? c >= 0 : op == LESS ? c < 0 : c <= 0;
            }
        }

        private static boolean same(Object a, Object b) {
            if (ComparatorUtils.equals(a, b)) {
                return true;
            }
            // This also matches equal numbers of different types, and values whose text is the
            // same, such as Integer 1 and "1.0".
            Integer c = compare(a, b);
            return c != null && c == 0;
        }

        /**
         * Numbers (also numbers written as text) by value, other comparable values of one class
         * by their order, anything else by text; null when either side is null.
         */
        private static Integer compare(Object a, Object b) {
            if (a == null || b == null) {
                return null;
            }
            BigDecimal da = toNumber(a);
            BigDecimal db = toNumber(b);
            if (da != null && db != null) {
                // BigDecimal.compareTo ignores scale, so "2.50" and 2.5 compare as equal.
                return da.compareTo(db);
            }
            if (a instanceof Comparable && a.getClass() == b.getClass()) {
                return ((Comparable) a).compareTo(b);
            }
            // Text order is by character, so "a10" sorts before "a9".
            return a.toString().compareTo(b.toString());
        }

        private static BigDecimal toNumber(Object o) {
            try {
                if (o instanceof Number) {
                    // This goes through toString, so Double 0.1 becomes 0.1 and not its binary
                    // expansion. NaN and Infinity fail to parse and are then compared as text.
                    return new BigDecimal(o.toString());
                }
                // A blank string is not a number. Other strings are trimmed, so " 12 " is 12.
                if (o instanceof String && ((String) o).trim().length() > 0) {
                    return new BigDecimal(((String) o).trim());
                }
            } catch (NumberFormatException e) {
                // not a number
            }
            return null;
        }

        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        public String toString() {
            return NAMES[op] + " " + value;
        }
    }
}
