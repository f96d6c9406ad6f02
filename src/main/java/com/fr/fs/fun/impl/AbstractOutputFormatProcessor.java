package com.fr.fs.fun.impl;

import com.fr.fs.fun.OutputFormatProcessor;

/**
 * Base of the output format processors: gives them a public clone.
 */
public abstract class AbstractOutputFormatProcessor implements OutputFormatProcessor, Cloneable {

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Cloneable on the class lets Object.clone make a shallow copy instead of throwing.
        return super.clone();
    }
}
