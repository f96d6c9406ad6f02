/*
 * Passes every login at this stage and then asks for the platform's password check, so the
 * platform's own users and passwords decide alone.
 */
package com.fr.fs.auth;

import com.fr.privilege.authentication.CommonAuthentication;
import com.fr.privilege.providers.AbstractAuthenticationProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The platform checks logins alone, against its own users and passwords.
 */
public class DefaultAuthenticateObjectType implements AuthenticateObjectType {

    private static final long serialVersionUID = 1L;

    @Override
    public boolean authentication(CommonAuthentication auth) {
        return true;
    }

    @Override
    public boolean authenticationWithoutPassword() {
        // False keeps the platform's password check, since this type checked nothing itself.
        return false;
    }

    @Override
    public int markType() {
        return AbstractAuthenticationProvider.DAO_TYPE;
    }

    /**
     * Nothing to read or write: the type has no settings.
     */
    @Override
    public void readXML(XMLableReader reader) {
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
