// Stand-in for the report engine's node of the cell expansion tree.
package com.fr.report.core.node;

/**
 * A node of the tree cells expand in: a cell's left and upper parents are nodes.
 */
public interface NodeElement {
}
