package com.fr.general.sql;

import java.util.Locale;

/**
 * Rewrites of query text.
 */
public class SqlUtils {

    private SqlUtils() {
    }

    /**
     * Turns a query into one that gives its columns but no rows, for when only the columns are
     * wanted: a SELECT (or WITH) query is wrapped as "SELECT * FROM (query) t WHERE 1 = 0". Other
     * statements, such as procedure calls, are given back unchanged.
     */
    public static String tryConvertToNoRecord(String sql) {
        if (sql == null) {
            return null;
        }
        String query = sql.trim();
        // Semicolons can't stand inside the subquery; e.g. "select 1 ;;" becomes "select 1".
        while (query.endsWith(";")) {
            query = query.substring(0, query.length() - 1).trim();
        }
        String lower = query.toLowerCase(Locale.ROOT);
        if (!startsWithWord(lower, "select") && !startsWithWord(lower, "with")) {
            // Gives back the text as passed, not trimmed.
            return sql;
        }
        // The newline keeps a trailing "--" comment in the query from swallowing the closing
        // parenthesis.
        return "SELECT * FROM (" + query + "\n) fr_no_record WHERE 1 = 0";
    }

    private static boolean startsWithWord(String text, String word) {
        // Whole word only: "selection" does not match, while "select*" and "with(" do.
        return text.startsWith(word) && (text.length() == word.length() || !Character.isLetterOrDigit(text.charAt(word.length())));
    }
}
