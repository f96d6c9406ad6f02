package com.fr.stable.script;

/**
 * Tool of a cell's expansion that conditions analyse their related cells with.
 */
public interface ExTool {
}
