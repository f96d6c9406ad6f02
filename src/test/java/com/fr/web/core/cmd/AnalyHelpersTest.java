/*
 * Unit tests of AnalyCellHelper and AnalyJsonHelper, with no server. Cells are built by hand and
 * linked to their head cells through under, and boxes are linked through their constructors. The
 * tests check that buildResultMap makes one record per head in the lead box, that fillRecords puts
 * cells into those records with the expected intervals and minimum indexes, how findPath and
 * walkToElement trace a path between boxes, and that fillCellJson leaves a plain cell's JSON
 * empty.
 */
package com.fr.web.core.cmd;

import com.fr.cache.list.IntList;
import com.fr.json.JSONObject;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.core.box.BoxElement;
import com.fr.report.core.box.BoxElementBox;
import com.fr.report.core.reserve.RelationElem;
import org.junit.Test;

import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

/**
 * The helpers of the analysis view's cmds: the records of cells under their head
 * cells, and the cell JSON.
 */
public class AnalyHelpersTest {

    /**
     * The anonymous body overrides nothing, so the tests run the helper's own code.
     */
    private final AnalyCellHelper cells = new AnalyCellHelper() {
    };

    @Test
    public void recordsOfTheCellsUnderAHead() {
        AnalyCellElement top = new AnalyCellElement(2, 0, 1, 1, "top");
        AnalyCellElement left1 = new AnalyCellElement(0, 1, 1, 1, "left1");
        AnalyCellElement left2 = new AnalyCellElement(0, 3, 1, 1, "left2");
        AnalyCellElement c1 = under(new AnalyCellElement(2, 1, 1, 1, "c1"), top, left1);
        AnalyCellElement c2 = under(new AnalyCellElement(2, 3, 1, 2, "c2"), top, left2);
        c1.addSonBoxCE(new AnalyCellElement(3, 1, 1, 1, "son"));
        // other has left1 as both heads and not top; the left1 record is still expected to hold a
        // single entry.
        AnalyCellElement other = under(new AnalyCellElement(5, 1, 1, 1, "other"), left1, left1);

        // The lead box holds one BoxElement with the two left heads, so buildResultMap gives a map
        // of 2 records keyed by left1 and left2.
        BoxElementBox lead = new BoxElementBox(null, null, new BoxElement[]{new BoxElement(Arrays.asList(left1, left2)), null}, 1, null);
        Map records = cells.buildResultMap(lead);
        assertEquals(2, records.size());
        // A box's path to itself is empty, and walking an empty path returns the same cell.
        IntList path = cells.findPath(lead, lead);
        assertEquals(0, path.size());
        assertSame(c1, cells.walkToElement(c1, path));

        // The cells are filled against the head top, with the empty path found above.
        cells.fillRecords(Arrays.asList(c1, other, c2).iterator(), true, records, top, path, null);
        AnalyRecord record = (AnalyRecord) records.get(left1);
        assertEquals("each cell goes to the record of its own head", 1, record.getEntries().size());
        AnalyEntry first = record.getEntries().get(0);
        assertEquals("[2, 4]", first.columnInterval.toString());
        assertEquals(2, first.cells.size());
        // The minimum indexes 1 and 3 match the second constructor argument of left1 and left2.
        assertEquals(1, record.getMinIndex());
        AnalyRecord second = (AnalyRecord) records.get(left2);
        assertEquals("[3, 5]", second.getEntries().get(0).rowInterval.toString());
        assertEquals(3, second.getMinIndex());
    }

    @Test
    public void pathsBetweenBoxes() {
        BoxElementBox lead = new BoxElementBox(null, null, new BoxElement[0], 1, null);
        BoxElementBox up = new BoxElementBox(null, lead, new BoxElement[0], 1, null);
        BoxElementBox inner = new BoxElementBox(up, null, new BoxElement[0], 1, null);
        // inner's first argument is up and up's second is lead, giving the path [0, 1].
        assertEquals("[0, 1]", cells.findPath(inner, lead).toString());
        AnalyCellElement head = new AnalyCellElement(0, 0, 1, 1, "head");
        AnalyCellElement middle = under(new AnalyCellElement(1, 0, 1, 1, "middle"), head, null);
        AnalyCellElement cell = under(new AnalyCellElement(1, 1, 1, 1, "cell"), null, middle);
        // The two steps reach head through middle: cell's left head is middle, and middle's up
        // head is head.
        assertSame(head, cells.walkToElement(cell, cells.findPath(inner, lead)));
        try {
            // The reverse direction, from lead to a box inside it, must throw a RuntimeException
            // with exactly this message.
            cells.findPath(lead, inner);
            fail("a box outside the lead's is refused");
        } catch (RuntimeException e) {
            assertEquals("LEADBOX do not match the current one!", e.getMessage());
        }
    }

    @Test
    public void cellJson() throws Exception {
        AnalyJsonHelper json = new AnalyJsonHelper() {
        };
        // A null argument gives a null calculator.
        assertNull(json.createCalculator(null));
        JSONObject jo = new JSONObject();
        AnalyCellElement cell = new AnalyCellElement(0, 0, 1, 1, "v");
        // With null for the other arguments, a plain cell adds no keys, so the object stays "{}".
        json.fillCellJson(jo, null, null, new RelationElem(0, cell), cell, null);
        assertEquals("{}", jo.toString());
    }

    /**
     * Sets both heads and returns the cell for chaining; null leaves that side with no head, as
     * for middle and cell.
     */
    private static AnalyCellElement under(AnalyCellElement cell, AnalyCellElement up, AnalyCellElement left) {
        cell.setUpNE(up);
        cell.setLeftNE(left);
        return cell;
    }
}
