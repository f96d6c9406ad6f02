package com.fr.base;

import com.fr.general.FRLogger;
import com.fr.general.IOUtils;
import com.fr.script.Calculator;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.Map;

/**
 * Fills templates: each ${...} of a text is replaced by the value of what it names, taken from a
 * map or computed by a calculator.
 */
public class TemplateUtils {

    private TemplateUtils() {
    }

    /**
     * Gives a value for the text between "${" and "}".
     */
    private interface Resolver {
        Object resolve(String expression);
    }

    /**
     * Replaces each ${formula} by its value computed by the calculator; a formula that fails is
     * logged and gives empty text.
     */
    public static String renderTpl(Calculator calculator, String tpl) {
        return replace(tpl, calculatorResolver(calculator));
    }

    /**
     * Same as renderTpl: each ${formula} is replaced by its value.
     */
    public static String render(String tpl, Calculator calculator) {
        return renderTpl(calculator, tpl);
    }

    /**
     * Fills a class-path template, each ${name} with the map's value of the name.
     *
     * @param resourcePath path of the template, e.g. "/com/fr/plugin/plugin.html"
     * @throws FileNotFoundException when there is no such template
     */
    public static String renderTemplate(String resourcePath, Map map) throws IOException {
        // A missing template throws before any replacing, rather than rendering as empty text.
        return replace(readTemplate(resourcePath), mapResolver(map));
    }

    /**
     * Fills a class-path template with the map's values and writes it.
     */
    public static void dealWithTemplate(String resourcePath, PrintWriter writer, Map map) throws IOException {
        writer.write(renderTemplate(resourcePath, map));
    }

    /**
     * Fills the template read from the reader with values computed by a new calculator, which
     * sees the name space saved for the request's thread, and writes it.
     */
    public static void dealWithTemplate(Reader reader, PrintWriter writer) throws IOException {
        StringBuilder text = new StringBuilder();
        // The whole text is read before rendering, since one ${...} part may span two reads. The
        // reader is not closed here.
        char[] buffer = new char[4096];
        int len;
        while ((len = reader.read(buffer)) != -1) {
            text.append(buffer, 0, len);
        }
        writer.write(renderTpl(Calculator.createCalculator(), text.toString()));
    }

    private static String readTemplate(String resourcePath) throws IOException {
        String text = IOUtils.readResourceAsString(resourcePath);
        // Null text is taken to mean there is no such template.
        if (text == null) {
            throw new FileNotFoundException(resourcePath);
        }
        return text;
    }

    private static Resolver calculatorResolver(final Calculator calculator) {
        return new Resolver() {
            public Object resolve(String expression) {
                try {
                    return calculator.evalValue(expression);
                } catch (Exception e) {
                    // The failure is logged and null is returned, which replace turns into empty
                    // text.
                    FRLogger.getLogger().error("Failed to compute ${" + expression + "}: " + e.getMessage(), e);
                    return null;
                }
            }
        };
    }

    private static Resolver mapResolver(final Map map) {
        return new Resolver() {
            public Object resolve(String expression) {
                // The name is trimmed, so "${ name }" finds "name". A null map or a missing key
                // gives empty text.
                return map == null ? null : map.get(expression.trim());
            }
        };
    }

    /**
     * Replaces each ${...}, braces inside it included, by the resolved value as text; an
     * unclosed "${" is kept as it is.
     */
    private static String replace(String tpl, Resolver resolver) {
        if (tpl == null) {
            // A null template gives "".
            return "";
        }
        StringBuilder out = new StringBuilder(tpl.length());
        int from = 0;
        while (true) {
            int start = tpl.indexOf("${", from);
            if (start < 0) {
                break;
            }
            int end = closingBrace(tpl, start + 2);
            if (end < 0) {
                // For an unclosed "${", the rest of the template is appended unchanged below.
                break;
            }
            out.append(tpl, from, start);
            out.append(Utils.objectToString(resolver.resolve(tpl.substring(start + 2, end))));
            // E.g. "a${x}b" with x resolving to 1 gives "a1b".
            from = end + 1;
        }
        out.append(tpl.substring(from));
        return out.toString();
    }

    /**
     * Unlike ParameterHelper, quotes are not special here, so a "}" inside quoted text closes the
     * part.
     */
    private static int closingBrace(String text, int from) {
        int depth = 0;
        for (int i = from; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '{') {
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
}
