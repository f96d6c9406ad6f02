// Stand-in for the report engine's box of expanded boxes.
package com.fr.report.core.box;

/**
 * A region of expansion: its left and upper parent regions, the boxes in it and how it is
 * analysed.
 */
public class BoxElementBox {

    private final BoxElementBox leftParBEB;
    private final BoxElementBox upParBEB;
    private final BoxElement[] sonBoxElement;
    private final int analysisType;
    private final String colName4ADHOCGroup;

    /**
     * @param analysisType       0 for none, 1 or 2 for the kinds of analysis
     * @param colName4ADHOCGroup the column grouped by in ad hoc analysis, or null
     */
    public BoxElementBox(BoxElementBox leftParBEB, BoxElementBox upParBEB, BoxElement[] sonBoxElement,
                         int analysisType, String colName4ADHOCGroup) {
        this.leftParBEB = leftParBEB;
        this.upParBEB = upParBEB;
        this.sonBoxElement = sonBoxElement;
        this.analysisType = analysisType;
        this.colName4ADHOCGroup = colName4ADHOCGroup;
    }

    public BoxElementBox getLeftParBEB() {
        return leftParBEB;
    }

    public BoxElementBox getUpParBEB() {
        return upParBEB;
    }

    public BoxElement[] getSonBoxElement() {
        return sonBoxElement;
    }

    public int getAnalysisType() {
        return analysisType;
    }

    public String getColName4ADHOCGroup() {
        return colName4ADHOCGroup;
    }
}
