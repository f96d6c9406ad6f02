package com.fr.stable.script;

/**
 * A node of a parsed formula; its toString gives the formula text.
 */
public interface Node {
}
