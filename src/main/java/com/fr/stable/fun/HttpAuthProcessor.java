package com.fr.stable.fun;

import com.fr.stable.privilege.AuthenticationBridge;

/**
 * Extension point for logins checked by an outside HTTP authentication service.
 */
public interface HttpAuthProcessor {

    /**
     * Applies the answer of the authentication service to the login.
     *
     * @param bridge the login being authenticated
     * @param result the answer the service returned
     * @return whether the login passed
     */
    boolean process(AuthenticationBridge bridge, String result);

    /**
     * Changes a user's password at the authentication service.
     *
     * @param username    the user's name
     * @param oldPassword the current password
     * @param newPassword the new password
     * @return whether the password was changed
     * @throws Exception if the service cannot be reached
     */
    boolean changePassword(String username, String oldPassword, String newPassword) throws Exception;
}
