package com.fr.privilege.providers;

import com.fr.privilege.Authentication;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The provider in use when none is set: only the root manager can log in.
 */
public class NoAuthenticationProvider extends AbstractAuthenticationProvider {

    private static final long serialVersionUID = 1L;

    @Override
    public boolean authenticate(Authentication au) throws Exception {
        // The result is read from au.isRoot(), so it rests on isRootManager having set that flag;
        // every other login fails.
        isRootManager(au);
        return au.isRoot();
    }

    @Override
    public void readXML(XMLableReader reader) {
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
    }
}
