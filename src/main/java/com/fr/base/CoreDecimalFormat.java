package com.fr.base;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * A number format that keeps the pattern it was made with and formats through a DecimalFormat.
 */
public class CoreDecimalFormat extends Format {

    private final DecimalFormat format;
    private final String pattern;

    /**
     * @param format  the format numbers go through
     * @param pattern the pattern the format was made with
     */
    public CoreDecimalFormat(DecimalFormat format, String pattern) {
        // The pattern is stored as given and never checked against the format; toPattern returns
        // it unchanged.
        this.format = format;
        this.pattern = pattern;
    }

    /**
     * @return the pattern the format was made with
     */
    public String toPattern() {
        return pattern;
    }

    @Override
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        // Formatting and parsing behave exactly as in the DecimalFormat, including its exception
        // when the object is not a number.
        return format.format(obj, toAppendTo, pos);
    }

    @Override
    public Object parseObject(String source, ParsePosition pos) {
        return format.parseObject(source, pos);
    }
}
