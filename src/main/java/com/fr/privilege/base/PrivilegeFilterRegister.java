package com.fr.privilege.base;

import com.fr.privilege.filter.PrivilegeFilterManager;

/**
 * Puts a privilege filter into service.
 */
public class PrivilegeFilterRegister {

    private PrivilegeFilterRegister() {
    }

    /**
     * Stops the background work of the filter in service before (its retry timer) and prepares
     * the new filter for serving.
     *
     * @param filter the filter to serve with, may be null
     */
    public static synchronized void registPrivilegeFilter(PrivilegeFilter filter) {
        // Cancelled before init4Server so the old filter's delayed work stops. Clearing the field
        // drops the cancelled Timer, which can't be scheduled again.
        if (PrivilegeFilterManager.PRIVILEGE_FILTER_TIMER != null) {
            PrivilegeFilterManager.PRIVILEGE_FILTER_TIMER.cancel();
            PrivilegeFilterManager.PRIVILEGE_FILTER_TIMER = null;
        }
        // A null filter only stops the old timer; nothing new is prepared.
        if (filter != null) {
            filter.init4Server();
        }
    }
}
