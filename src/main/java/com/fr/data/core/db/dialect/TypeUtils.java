package com.fr.data.core.db.dialect;

import java.sql.JDBCType;

/**
 * Names of the java.sql.Types codes as standard SQL writes them.
 */
public class TypeUtils {

    private TypeUtils() {
    }

    /**
     * @param type a java.sql.Types code
     * @return its standard name, e.g. "VARCHAR" for Types.VARCHAR; "VARCHAR" for an unknown code
     */
    public static String getTypeName(int type) {
        try {
            // JDBCType.valueOf throws IllegalArgumentException for a code it does not define; such
            // codes fall back to VARCHAR.
            return JDBCType.valueOf(type).getName();
        } catch (IllegalArgumentException e) {
            return JDBCType.VARCHAR.getName();
        }
    }
}
