// Stand-in for the report engine's free-layout report.
package com.fr.report.poly;

import com.fr.main.FineBook;
import com.fr.privilege.finegrain.WorkSheetPrivilegeControl;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.Report;
import com.fr.stable.unit.UnitRectangle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A free-layout report: blocks placed on the sheet, each with its bounds.
 */
public abstract class AbstractPolyReport implements Report {

    /**
     * A block of a free-layout report.
     */
    public interface Block {

        UnitRectangle getBounds();
    }

    private FineBook book;
    private final List<Block> blocks = new ArrayList<Block>();
    private WorkSheetPrivilegeControl workSheetPrivilegeControl;

    public FineBook getBook() {
        return book;
    }

    public void setBook(FineBook book) {
        this.book = book;
    }

    public void addBlock(Block block) {
        blocks.add(block);
    }

    public int getBlockCount() {
        return blocks.size();
    }

    public Block getBlock(int index) {
        return blocks.get(index);
    }

    /**
     * @return the blocks that are cases of cells
     */
    public Iterator iteratorOfElementCase() {
        List<Object> cases = new ArrayList<Object>();
        for (Block block : blocks) {
            if (block instanceof ElementCase) {
                cases.add(block);
            }
        }
        return cases.iterator();
    }

    public WorkSheetPrivilegeControl getWorkSheetPrivilegeControl() {
        return workSheetPrivilegeControl;
    }

    public void setWorkSheetPrivilegeControl(WorkSheetPrivilegeControl control) {
        this.workSheetPrivilegeControl = control;
    }
}
