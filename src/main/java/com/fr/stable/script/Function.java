package com.fr.stable.script;

/**
 * A formula function, such as SUM; made anew for each use.
 */
public interface Function {

    /**
     * @param args the evaluated arguments
     * @return the function's result
     */
    Object run(Object[] args);
}
