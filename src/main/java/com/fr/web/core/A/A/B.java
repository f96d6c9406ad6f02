package com.fr.web.core.A.A;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The designers signed in to the server: each sign-in gets an id the designer sends back in
 * place of its user name.
 */
public class B {

    private static final B INSTANCE = new B();

    /**
     * Sign-ins and sign-outs arrive on different request threads. Keys are the ids; values are
     * user names.
     */
    private final Map<String, String> users = new ConcurrentHashMap<String, String>();

    private B() {
    }

    /**
     * @return the designers signed in to this server
     */
    public static B getInstance() {
        return INSTANCE;
    }

    /**
     * @param userName the user who signed in
     * @return the id the designer sends with its later requests
     */
    public String signIn(String userName) {
        // A random UUID without dashes gives 32 hex digits. Every sign-in gets a new id, so one
        // user may hold several at once.
        String id = UUID.randomUUID().toString().replace("-", "");
        users.put(id, userName);
        return id;
    }

    /**
     * @param id an id given by signIn; unknown ids are ignored
     */
    public void signOut(String id) {
        // A ConcurrentHashMap throws on a null key, so null ids are checked first.
        if (id != null) {
            users.remove(id);
        }
    }

    /**
     * @param id an id given by signIn
     * @return the user signed in under the id, null when none is
     */
    public String D(String id) {
        return id == null ? null : users.get(id);
    }
}
