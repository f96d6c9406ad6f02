package com.fr.stable.fun;

/**
 * A feature of the server identified by a number, and the recorder that counts uses of features.
 */
public interface FunctionProcessor {

    /**
     * @return the fixed number of this feature
     */
    int getId();

    /**
     * Records one use of a feature.
     *
     * @param fp the feature used
     */
    void recordFunction(FunctionProcessor fp);

    /**
     * Records one use of a feature.
     *
     * @param funcId the number of the feature used
     */
    void recordFunction(int funcId);
}
