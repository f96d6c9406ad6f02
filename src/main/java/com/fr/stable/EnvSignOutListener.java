package com.fr.stable;

/**
 * Told when the working environment is left.
 */
public interface EnvSignOutListener {

    /**
     * Called when the environment is signed out of.
     */
    void envExited();
}
