// Stand-in for the report engine's expanded box.
package com.fr.report.core.box;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The cells one template cell expanded into.
 */
public class BoxElement {

    private final List<?> resultBoxes;

    public BoxElement(List<?> resultBoxes) {
        this.resultBoxes = new ArrayList<Object>(resultBoxes);
    }

    public Iterator getResultBoxIterator() {
        return resultBoxes.iterator();
    }
}
