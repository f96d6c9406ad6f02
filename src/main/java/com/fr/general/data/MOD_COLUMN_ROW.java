package com.fr.general.data;

import com.fr.stable.ModColumnRowProvider;

/**
 * A change of columns and rows (an insert or a removal) that formula references are moved by.
 */
public interface MOD_COLUMN_ROW extends ModColumnRowProvider {
}
