package com.fr.stable.fun;

import com.fr.stable.xml.XMLable;

/**
 * Extension point that encodes and decodes stored passwords.
 */
public interface CustomPasswordCryptProcessor extends XMLable {

    /**
     * @param passwd the plain password
     * @return the password as it is stored
     */
    String encodePassword(String passwd);

    /**
     * @param passwd the stored password
     * @return the plain password
     */
    String decodePassword(String passwd);
}
