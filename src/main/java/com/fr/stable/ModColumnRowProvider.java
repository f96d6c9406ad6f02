package com.fr.stable;

/**
 * Describes a change of columns and rows (an insert or removal) that references are moved by.
 */
public interface ModColumnRowProvider {
}
