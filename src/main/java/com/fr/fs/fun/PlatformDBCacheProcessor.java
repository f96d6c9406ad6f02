package com.fr.fs.fun;

/**
 * Plugin hook that rebuilds a plugin's own caches of platform data when the platform's
 * privilege pages are opened.
 */
public interface PlatformDBCacheProcessor {

    /**
     * Rebuilds what is cached about departments.
     */
    void reinitDepartmentCache();

    /**
     * Rebuilds what is cached about roles and their privileges.
     */
    void reinitRoleCache();
}
