package com.fr.stable;

/**
 * A formula that is given its text, such as "=SUM(A1:A3)".
 */
public interface FormulaProvider {

    /**
     * @param content the formula text
     */
    void setContent(String content);
}
