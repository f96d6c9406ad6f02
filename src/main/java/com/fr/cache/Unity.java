package com.fr.cache;

import java.io.Serializable;

/**
 * One cache element: a value with the times it was stored and last read.
 */
public class Unity implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Object value;
    private final long creationTime;
    private long lastAccessTime;

    public Unity(Object value) {
        this.value = value;
        this.creationTime = System.currentTimeMillis();
        this.lastAccessTime = creationTime;
    }

    public Object getObjectValue() {
        return value;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public long getLastAccessTime() {
        return lastAccessTime;
    }

    /**
     * Marks the element as read now.
     */
    public void touch() {
        lastAccessTime = System.currentTimeMillis();
    }
}
