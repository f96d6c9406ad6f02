package com.fr.stable;

/**
 * Told when the working environment is changed for another one.
 */
public interface EnvChangedListener {

    /**
     * Called after the environment changed.
     */
    void envChanged();
}
