/*
 * Gives a calculator the values of parameters by name. Both factories copy names and values into
 * an insertion-ordered map, skipping null keys or names, and the constructor builds a lowercase
 * index of that map once. getVariable trims the name, removes one leading "$" and tries the exact
 * name first, then the lowercase index. It returns null for an unknown name.
 */
package com.fr.base;

import com.fr.stable.ParameterProvider;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.NameSpace;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A name space of parameters: resolves a parameter's name, with or without a leading "$" and in
 * any case, to its value.
 */
public class ParameterMapNameSpace extends AbstractNameSpace {

    private final Map<String, Object> values;
    /**
     * When two names differ only in case, the one later in iteration order wins in this index.
     */
    private final Map<String, Object> valuesByLowerName = new HashMap<String, Object>();

    private ParameterMapNameSpace(Map<String, Object> values) {
        this.values = values;
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            valuesByLowerName.put(entry.getKey().toLowerCase(Locale.ROOT), entry.getValue());
        }
    }

    /**
     * @param parameterMap parameter name to value, may be null
     */
    public static NameSpace create(Map parameterMap) {
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        if (parameterMap != null) {
            for (Object o : parameterMap.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                if (entry.getKey() != null) {
                    // Keys are turned into text, so an Integer key 1 is found under "1".
                    values.put(entry.getKey().toString(), entry.getValue());
                }
            }
        }
        return new ParameterMapNameSpace(values);
    }

    /**
     * @param parameters the parameters, a later one winning over an earlier one of the same name
     */
    public static NameSpace create(ParameterProvider[] parameters) {
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        if (parameters != null) {
            for (ParameterProvider parameter : parameters) {
                if (parameter != null && parameter.getName() != null) {
                    // A later parameter with exactly the same name replaces the earlier one's
                    // value.
                    values.put(parameter.getName(), parameter.getValue());
                }
            }
        }
        return new ParameterMapNameSpace(values);
    }

    @Override
    public Object getVariable(Object name, CalculatorProvider calculator) {
        if (name == null) {
            return null;
        }
        String key = name.toString().trim();
        if (key.startsWith("$")) {
            key = key.substring(1);
        }
        Object value = values.get(key);
        // A null value also falls through to the lowercase lookup. For example, with {"Year"=5}, "
        // $YEAR" is trimmed and stripped to "YEAR", misses the exact lookup, and "year" then gives
        // 5.
        return value != null ? value : valuesByLowerName.get(key.toLowerCase(Locale.ROOT));
    }

    public String toString() {
        return "ParameterMapNameSpace" + values;
    }
}
