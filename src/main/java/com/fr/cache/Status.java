package com.fr.cache;

/**
 * Life-cycle state of a cache manager.
 */
public enum Status {
    STATUS_UNINITIALISED,
    STATUS_ALIVE,
    STATUS_SHUTDOWN
}
