package com.fr.fs.cache;

import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.User;

import java.util.HashSet;
import java.util.Set;

/**
 * What the user cache keeps of one user: the user, the ids of its custom roles, its jobs and the
 * company roles those jobs give. Readers and writers lock the info object itself.
 */
class UserCacheInfo {

    /**
     * Custom roles are kept as ids only, while company roles and jobs are kept as the objects
     * themselves, in hash sets.
     */
    final Set<Long> customRoleSet = new HashSet<Long>();
    final Set<CompanyRole> companyRoleSet = new HashSet<CompanyRole>();
    final Set<Job> jobSet = new HashSet<Job>();

    private User user;

    User getUser() {
        return user;
    }

    void setUser(User user) {
        this.user = user;
    }
}
