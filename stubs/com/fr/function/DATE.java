// Stand-in for the report engine's DATE formula function.
package com.fr.function;

import com.fr.stable.script.Function;

import java.util.Calendar;

/**
 * The formula function DATE(year, month, day): the date of that day, months counted from 1.
 */
public class DATE implements Function {

    /**
     * @return the date, or null unless given three numbers
     */
    public Object run(Object[] args) {
        if (args == null || args.length != 3) {
            return null;
        }
        for (Object arg : args) {
            if (!(arg instanceof Number)) {
                return null;
            }
        }
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(((Number) args[0]).intValue(), ((Number) args[1]).intValue() - 1, ((Number) args[2]).intValue());
        return calendar.getTime();
    }
}
