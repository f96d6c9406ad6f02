package com.fr.data.dao;

import java.io.Serializable;

/**
 * Base of the mapped entities: an object identified by a long id (-1 until it is saved).
 * Equality and hash go through equals4Properties and hashCode4Properties, which compare the
 * class and id unless a subclass compares more.
 */
public abstract class DAOBean implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * -1 marks an object that has not been saved yet.
     */
    protected long id = -1;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    protected int hashCode4Properties() {
        // Folds the 64-bit id into an int the same way Long.hashCode does, e.g. id -1 hashes to 0.
        return (int) (id ^ (id >>> 32));
    }

    public boolean equals4Properties(Object obj) {
        // Needs the exact same class, so a subclass never equals its parent with the same id. Two
        // unsaved beans of one class (both id -1) are equal.
        return obj != null && obj.getClass() == getClass() && ((DAOBean) obj).id == id;
    }

    public boolean equals(Object obj) {
        return obj == this || equals4Properties(obj);
    }

    public int hashCode() {
        return hashCode4Properties();
    }
}
