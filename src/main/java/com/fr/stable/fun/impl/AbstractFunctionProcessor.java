package com.fr.stable.fun.impl;

import com.fr.stable.fun.FunctionProcessor;

/**
 * Base class for features and feature recorders: no id of its own, and records nothing.
 */
public abstract class AbstractFunctionProcessor implements FunctionProcessor {

    /**
     * @return -1: a recorder is not a feature; features override this
     */
    public int getId() {
        return -1;
    }

    /**
     * Records a feature by its number.
     *
     * @param fp the feature used
     */
    public void recordFunction(FunctionProcessor fp) {
        // Forwards to the int overload so a recorder need override only that one; a null feature
        // throws NullPointerException here.
        recordFunction(fp.getId());
    }

    /**
     * Does nothing; recorders override this.
     *
     * @param funcId the number of the feature used
     */
    public void recordFunction(int funcId) {
    }
}
