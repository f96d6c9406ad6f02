package com.fr.script;

import com.fr.base.Formula;
import com.fr.parser.DatasetFunctionCall;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.report.core.cal.ArraySerialComparatorUseArrayIndex;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.ColumnRowRange;
import com.fr.base.Parameter;
import com.fr.stable.ParameterProvider;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.NameSpace;
import com.fr.stable.script.Node;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the report engine's formula calculator. It keeps the name spaces and attributes
 * callers put in and gives them back; a formula is evaluated only as a literal (number, true,
 * false or quoted string), as a name looked up in the name spaces, the last one pushed asked
 * first, or as a comparison (=, <>, <, >, <=, >=) of two such operands; a name that is a cell
 * range, a sheet-qualified range or a data set function call is also asked in its parsed form.
 */
public class Calculator implements CalculatorProvider {

    private static final Pattern RANGE = Pattern.compile("(?:(.+)!)?([A-Za-z]+[0-9]+)(?::([A-Za-z]+[0-9]+))?");
    private static final String OPERAND = "(?:\"[^\"]*\"|\\([^()]*\\)|[^\"=<>()])+";
    private static final Pattern COMPARISON = Pattern.compile("(" + OPERAND + ")(<>|<=|>=|=|<|>)(" + OPERAND + ")");
    private static final Pattern DATASET_CALL = Pattern.compile("[\\w\"']+\\.[A-Za-z]+\\(.*\\)");

    private static final ThreadLocal<NameSpace> SAVED_NAME_SPACE = new ThreadLocal<NameSpace>();

    private final List<NameSpace> nameSpaces = new ArrayList<NameSpace>();
    private final Map<Object, Object> attributes = new HashMap<Object, Object>();
    private final Map<String, Object> variables = new HashMap<String, Object>();
    private final Map<String, Connection> connections = new HashMap<String, Connection>();

    private Calculator() {
    }

    /**
     * @return a new calculator that sees the name space saved for this thread, if any
     */
    public static Calculator createCalculator() {
        Calculator calculator = new Calculator();
        NameSpace saved = SAVED_NAME_SPACE.get();
        if (saved != null) {
            calculator.pushNameSpace(saved);
        }
        return calculator;
    }

    /**
     * Saves a name space for the calculators this thread creates later.
     */
    public static void putThreadSavedNameSpace(NameSpace nameSpace) {
        SAVED_NAME_SPACE.set(nameSpace);
    }

    /**
     * @return the name space saved for this thread, or null
     */
    public static Object getSavedSessionNameSpace() {
        return SAVED_NAME_SPACE.get();
    }

    /**
     * @return the variables saved for the session: none are saved by this stand-in
     */
    public static Map getSavedVariables() {
        return null;
    }

    public Object getAttribute(Object key) {
        return attributes.get(key);
    }

    public void setAttribute(Object key, Object value) {
        attributes.put(key, value);
    }

    public void pushNameSpace(NameSpace nameSpace) {
        if (nameSpace != null) {
            nameSpaces.add(nameSpace);
        }
    }

    public void removeNameSpace(NameSpace nameSpace) {
        nameSpaces.remove(nameSpace);
    }

    /**
     * Sets a variable that formulas of this calculator can name.
     */
    public void set(String name, Object value) {
        variables.put(name, value);
    }

    /**
     * Evaluates the formula's content.
     */
    public Object evalValue(Formula formula) throws UtilEvalError {
        return formula == null ? null : evalValue(formula.getContent());
    }

    /**
     * Evaluates a parsed formula through its text.
     */
    public Object evalValue(Node node) throws UtilEvalError {
        return node == null ? null : evalValue(node.toString());
    }

    /**
     * Gives the declared parameters their values in this calculation: the value a name space of
     * the calculator gives the parameter's name, else the parameter's default value (a formula
     * default is evaluated).
     *
     * @param calculator the calculator, may be null (then the defaults are used)
     * @return the parameters with their values, empty for null
     */
    public static ParameterProvider[] processParameters(Calculator calculator, ParameterProvider[] parameters) {
        if (parameters == null) {
            return new ParameterProvider[0];
        }
        ParameterProvider[] processed = new ParameterProvider[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            ParameterProvider parameter = parameters[i];
            if (parameter == null) {
                continue;
            }
            Object value = null;
            if (calculator != null) {
                for (int j = calculator.nameSpaces.size() - 1; j >= 0 && value == null; j--) {
                    value = calculator.nameSpaces.get(j).getVariable(parameter.getName(), calculator);
                }
            }
            if (value == null) {
                value = parameter.getValue();
                if (value instanceof Formula) {
                    try {
                        value = (calculator == null ? createCalculator() : calculator).evalValue((Formula) value);
                    } catch (UtilEvalError e) {
                        value = null;
                    }
                }
            }
            processed[i] = new Parameter(parameter.getName(), value);
        }
        return processed;
    }

    /**
     * Keeps an open database connection for the named database, so the writes of this calculation
     * share it; null removes it.
     */
    public void putConnection(String dbName, Connection connection) {
        if (connection == null) {
            connections.remove(dbName);
        } else {
            connections.put(dbName, connection);
        }
    }

    /**
     * @return the connection kept for the named database, or null
     */
    public Connection getConnection(String dbName) {
        return connections.get(dbName);
    }

    /**
     * Same as {@link #evalValue(String)}.
     */
    public Object eval(String expression) throws UtilEvalError {
        return evalValue(expression);
    }

    /**
     * The report engine's calculator parses the whole formula language, with arithmetic and
     * functions. This stub knows only the forms named above, so text such as 1+2 or SUM(A1:A3) is
     * taken as a name, and gives null unless a name space answers it, where the engine would
     * compute a value.
     */
    public Object evalValue(String expression) throws UtilEvalError {
        if (expression == null) {
            return null;
        }
        String text = expression.trim();
        if (text.startsWith("=")) {
            text = text.substring(1).trim();
        }
        Matcher comparison = COMPARISON.matcher(text);
        if (comparison.matches()) {
            int sign = ArraySerialComparatorUseArrayIndex.compareValues(evalValue(comparison.group(1)), evalValue(comparison.group(3)));
            String op = comparison.group(2);
            return op.contains("<") && sign < 0 || op.contains(">") && sign > 0 || op.contains("=") && sign == 0;
        }
        if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
            return text.substring(1, text.length() - 1);
        }
        if ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text)) {
            return Boolean.valueOf(text);
        }
        try {
            return text.contains(".") ? (Object) Double.valueOf(text) : (Object) Integer.valueOf(text);
        } catch (NumberFormatException notANumber) {
            // a name: looked up below
        }
        if (variables.containsKey(text)) {
            return variables.get(text);
        }
        Object key = nameKey(text);
        for (int i = nameSpaces.size() - 1; i >= 0; i--) {
            Object value = nameSpaces.get(i).getVariable(text, this);
            if (value == null && key != null) {
                value = nameSpaces.get(i).getVariable(key, this);
            }
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /**
     * @return the parsed form of a cell range ("A1", "A1:B3"), a sheet-qualified range
     * ("sheet2!A1") or a data set function call ("ds1.select(NAME)"); null for other text
     */
    private static Object nameKey(String text) {
        Matcher m = RANGE.matcher(text);
        if (m.matches()) {
            ColumnRowRange range = new ColumnRowRange(ColumnRow.valueOf(m.group(2)), m.group(3) == null ? null : ColumnRow.valueOf(m.group(3)));
            return m.group(1) == null ? range : new SheetIntervalLiteral(m.group(1), range);
        }
        return DATASET_CALL.matcher(text).matches() ? new DatasetFunctionCall(text) : null;
    }
}
