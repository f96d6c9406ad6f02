package com.fr.stable.core;

/**
 * Visits the nodes of a widget tree while its configuration is built, for example to pick out
 * parameter widgets.
 */
public interface NodeVisitor {
}
