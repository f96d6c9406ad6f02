package com.fr.stable;

/**
 * An object that can be copied with a public clone.
 */
public interface FCloneable extends Cloneable {

    /**
     * @return a copy of this object
     */
    Object clone() throws CloneNotSupportedException;
}
