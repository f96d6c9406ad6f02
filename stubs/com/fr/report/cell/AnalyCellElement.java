// Stand-in for the report engine's cell of an analysis report.
package com.fr.report.cell;

import com.fr.report.core.node.NodeElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A cell of an analysis report: a node of the expansion tree with its left and upper parent
 * nodes and the cells expanded from it.
 */
public class AnalyCellElement extends CellElement implements NodeElement {

    private NodeElement leftNE;
    private NodeElement upNE;
    private final List<AnalyCellElement> sonBoxCEs = new ArrayList<AnalyCellElement>();

    public AnalyCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
        super(column, row, columnSpan, rowSpan, value);
    }

    public NodeElement getLeftNE() {
        return leftNE;
    }

    public void setLeftNE(NodeElement leftNE) {
        this.leftNE = leftNE;
    }

    public NodeElement getUpNE() {
        return upNE;
    }

    public void setUpNE(NodeElement upNE) {
        this.upNE = upNE;
    }

    public int getSonBoxCESize() {
        return sonBoxCEs.size();
    }

    public AnalyCellElement getSonBoxCE(int index) {
        return sonBoxCEs.get(index);
    }

    public void addSonBoxCE(AnalyCellElement son) {
        sonBoxCEs.add(son);
    }
}
