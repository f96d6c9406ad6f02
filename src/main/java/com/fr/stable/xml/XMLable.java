package com.fr.stable.xml;

import java.io.Serializable;

/**
 * An object that reads and writes itself as XML and can be cloned.
 */
public interface XMLable extends XMLReadable, XMLWriter, Cloneable, Serializable {

    /**
     * Returns a copy of this object.
     *
     * @return the copy
     * @throws CloneNotSupportedException if the object can't be copied
     */
    Object clone() throws CloneNotSupportedException;
}
