package com.fr.general;

import java.math.BigDecimal;
import java.util.Arrays;

/**
 * Null-safe comparisons of values, names and strings.
 */
public class ComparatorUtils {

    private ComparatorUtils() {
    }

    /**
     * Whether two objects are equal: both null, equal by equals(), arrays with equal elements,
     * or numbers of different classes with the same value (1 and 1L and 1.0 are equal).
     */
    public static boolean equals(Object obj1, Object obj2) {
        // Identity also covers both being null.
        if (obj1 == obj2) {
            return true;
        }
        if (obj1 == null || obj2 == null) {
            return false;
        }
        if (obj1.getClass().isArray() && obj2.getClass().isArray()) {
            if (obj1 instanceof Object[] && obj2 instanceof Object[]) {
                return Arrays.deepEquals((Object[]) obj1, (Object[]) obj2);
            }
            // Wrapping lets deepEquals compare primitive arrays by element. int[] and long[] with
            // the same values are still unequal, and so are Object[] and int[].
            return Arrays.deepEquals(new Object[]{obj1}, new Object[]{obj2});
        }
        if (obj1.equals(obj2)) {
            return true;
        }
        // Only numbers of different classes get here. Two BigDecimals "1.0" and "1.00" stay
        // unequal, because equals on the same class counts scale.
        if (obj1 instanceof Number && obj2 instanceof Number && obj1.getClass() != obj2.getClass()) {
            BigDecimal d1 = toBigDecimal((Number) obj1);
            BigDecimal d2 = toBigDecimal((Number) obj2);
            // NaN and infinities give null, so they never equal a number of another class.
            return d1 != null && d2 != null && d1.compareTo(d2) == 0;
        }
        return false;
    }

    /**
     * Whether two strings are equal ignoring case; two nulls are equal.
     */
    public static boolean equalsIgnoreCase(String str1, String str2) {
        if (str1 == null) {
            return str2 == null;
        }
        return str1.equalsIgnoreCase(str2);
    }

    /**
     * Whether two table-data column names name the same column: case and surrounding blanks
     * do not count, as databases differ in how they report column names.
     */
    public static boolean tableDataColumnNameEquals(String name1, String name2) {
        if (name1 == null || name2 == null) {
            // Both null is equal; one null is not.
            return name1 == name2;
        }
        // Only leading and trailing blanks are trimmed; inner blanks still count.
        return name1.trim().equalsIgnoreCase(name2.trim());
    }

    private static BigDecimal toBigDecimal(Number n) {
        try {
            if (n instanceof BigDecimal) {
                return (BigDecimal) n;
            }
            if (n instanceof Double || n instanceof Float) {
                double d = n.doubleValue();
                if (Double.isNaN(d) || Double.isInfinite(d)) {
                    return null;
                }
                // Read from toString() rather than the binary value, so 0.1f and 0.1d both become
                // 0.1 and are equal here.
                return new BigDecimal(n.toString());
            }
            // Other Number types are also read via toString(); text that is not a number gives
            // NumberFormatException, so null is returned.
            return new BigDecimal(n.toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
