package com.fr.stable;

import java.util.LinkedHashSet;

/**
 * A set that keeps its items in the order they were first added.
 */
public class ListSet<E> extends LinkedHashSet<E> {

    /**
     * Fixed so that sets serialized earlier still read back after this class is recompiled.
     */
    private static final long serialVersionUID = 1L;

    public ListSet() {
    }
}
