package com.fr.base;

/**
 * A formula that keeps the result of its evaluation, until resetExecuted asks for a new one.
 */
public class ResultFormula extends Formula {

    public ResultFormula() {
        super();
    }

    public ResultFormula(String content) {
        super(content);
    }

    /**
     * Forgets the result, so the formula is evaluated again.
     */
    public void resetExecuted() {
        // Clearing the result is what makes the next evaluation compute it again.
        setResult(null);
    }
}
