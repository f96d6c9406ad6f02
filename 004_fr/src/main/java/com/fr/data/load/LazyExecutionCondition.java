/*
 * Decides whether a job is deferred; PRIVILEGE defers while the privilege provider's
 * hasSetFSSystemPW() returns false.
 */
package com.fr.data.load;

import com.fr.privilege.PrivilegeManager;

public interface LazyExecutionCondition {
    static final LazyExecutionCondition PRIVILEGE = new LazyExecutionCondition() {
        public boolean willRunLater() {
            return !PrivilegeManager.getProviderInstance().hasSetFSSystemPW();
        }
    };

    boolean willRunLater();
}
