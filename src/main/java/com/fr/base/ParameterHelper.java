package com.fr.base;

import com.fr.script.Calculator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Finds the parameters that a query or formula uses and fills them into query templates, where
 * each ${formula} is replaced by its value.
 */
public class ParameterHelper {

    private ParameterHelper() {
    }

    /**
     * Lists the parameters a text uses, each once (names compared without case), in order of
     * first use, with an empty default value. Names are the words of the formulas, without a
     * leading "$"; function names, text in quotes, numbers, true, false and null don't count.
     *
     * @param text      the text
     * @param isFormula true when the whole text is a formula, false when it is a template whose
     *                  ${...} parts are formulas
     */
    public static Parameter[] analyze4Parameters(String text, boolean isFormula) {
        // Keyed by the lower-case name, and linked so values come out in order of first use.
        Map<String, Parameter> found = new LinkedHashMap<String, Parameter>();
        if (text != null) {
            if (isFormula) {
                addNames(text, found);
            } else {
                int from = 0;
                int start;
                while ((start = text.indexOf("${", from)) >= 0) {
                    // The search starts after "${". Nested braces and braces inside quotes are
                    // skipped, e.g. in "${f('}')}" the part ends at the last brace.
                    int end = closingBrace(text, start + 2);
                    if (end < 0) {
                        // An unclosed "${" ends the scan, and nothing after it is examined.
                        break;
                    }
                    addNames(text.substring(start + 2, end), found);
                    // The scan resumes after the closing brace, so parts never overlap.
                    from = end + 1;
                }
            }
        }
        return found.values().toArray(new Parameter[0]);
    }

    /**
     * Fills a query template: each ${formula} is replaced by its value computed with the given
     * parameters (and the name space saved for the thread).
     */
    public static String analyzeCurrentContextTableData4Templatee(String sql, Parameter[] parameters) {
        if (sql == null) {
            return null;
        }
        Calculator calculator = Calculator.createCalculator();
        // A fresh calculator gets the parameters' name space, so names in the ${...} parts resolve
        // to these values.
        calculator.pushNameSpace(ParameterMapNameSpace.create(parameters));
        return TemplateUtils.renderTpl(calculator, sql);
    }

    /**
     * @return the index of the "}" closing the part that starts at from, or -1
     */
    private static int closingBrace(String text, int from) {
        int depth = 0;
        char quote = 0;
        for (int i = from; i < text.length(); i++) {
            char c = text.charAt(i);
            // Inside quotes only the same quote character ends the text; braces and the other
            // quote are ignored.
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                }
            } else if (c == '"' || c == '\'') {
                quote = c;
            } else if (c == '{') {
                depth++;
            } else if (c == '}') {
                if (depth == 0) {
                    return i;
                }
                depth--;
            }
        }
        return -1;
    }

    private static void addNames(String formula, Map<String, Parameter> found) {
        List<String> names = new ArrayList<String>();
        int i = 0;
        int length = formula.length();
        while (i < length) {
            char c = formula.charAt(i);
            if (c == '"' || c == '\'') {
                int close = formula.indexOf(c, i + 1);
                // An unclosed quote skips the rest of the formula.
                i = close < 0 ? length : close + 1;
            } else if (Character.isDigit(c) || c == '.') {
                // A number together with any letters stuck to it, such as "1e5" or "2abc", is
                // skipped as one token, so its letters are never taken as a name.
                while (i < length && (Character.isLetterOrDigit(formula.charAt(i)) || formula.charAt(i) == '.')) {
                    i++;
                }
            } else if (c == '$' || Character.isJavaIdentifierStart(c)) {
                // The "$" is not part of the name; a lone "$" gives an empty name, which is
                // dropped.
                int start = c == '$' ? i + 1 : i;
                i = start;
                // The name stops at the next "$", so "$a$b" gives the names "a" and "b".
                while (i < length && Character.isJavaIdentifierPart(formula.charAt(i)) && formula.charAt(i) != '$') {
                    i++;
                }
                String name = formula.substring(start, i);
                int next = i;
                while (next < length && Character.isWhitespace(formula.charAt(next))) {
                    next++;
                }
                // Whitespace before "(" still marks a function, so "sum (x)" adds only "x".
                boolean isFunction = next < length && formula.charAt(next) == '(';
                if (!name.isEmpty() && !isFunction && !isLiteralWord(name)) {
                    names.add(name);
                }
            } else {
                i++;
            }
        }
        for (String name : names) {
            // Locale.ROOT lower-cases the same way whatever the default locale is.
            String key = name.toLowerCase(Locale.ROOT);
            if (!found.containsKey(key)) {
                // When names differ only in case, the first spelling is kept.
                found.put(key, new Parameter(name, ""));
            }
        }
    }

    private static boolean isLiteralWord(String name) {
        return "true".equalsIgnoreCase(name) || "false".equalsIgnoreCase(name) || "null".equalsIgnoreCase(name);
    }
}
