// Stand-in for the report engine's parsed data set function call.
package com.fr.parser;

import com.fr.stable.script.Node;

/**
 * A call of a data set function in a formula, such as {@code ds1.select(name)}, kept as its text.
 */
public class DatasetFunctionCall implements Node {

    private final String text;

    /**
     * @param text the call's text
     */
    public DatasetFunctionCall(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
