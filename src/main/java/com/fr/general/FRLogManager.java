package com.fr.general;

/**
 * Keeps the log session of the request the current thread serves, so records written on the
 * way know who the request comes from.
 */
public class FRLogManager {

    /**
     * One value per thread. Pooled threads keep it after a request ends, so every declareSession
     * needs a matching closeSession.
     */
    private static final ThreadLocal<LogDuration> SESSION = new ThreadLocal<LogDuration>();

    private FRLogManager() {
    }

    /**
     * @return the current thread's log session, null when none was declared
     */
    public static LogDuration getSession() {
        return SESSION.get();
    }

    /**
     * Makes the session the current thread's until {@link #closeSession()}.
     */
    public static void declareSession(LogDuration session) {
        SESSION.set(session);
    }

    /**
     * Ends the current thread's log session.
     */
    public static void closeSession() {
        // remove() drops the thread's entry altogether, so the next request on this thread gets
        // null.
        SESSION.remove();
    }
}
