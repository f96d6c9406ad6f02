package com.fr.stable.fun.impl;

import com.fr.stable.fun.HttpAuthProcessor;

/**
 * Base class for HTTP authentication processors; by default passwords can't be changed.
 */
public abstract class AbstractHttpAuthProcessor implements HttpAuthProcessor {

    /**
     * @return false: the password is left unchanged
     */
    public boolean changePassword(String username, String oldPassword, String newPassword) throws Exception {
        // False reports the password as unchanged; processors that can store passwords override
        // this.
        return false;
    }
}
