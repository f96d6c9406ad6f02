package com.fr.js;

/**
 * The named scripts of one element, e.g. the hyperlinks of a cell, in order.
 */
public class NameJavaScriptGroup {

    private final NameJavaScript[] nameHyperlinks;

    public NameJavaScriptGroup(NameJavaScript[] nameHyperlinks) {
        // A copy, so later changes to the caller's array don't show here; null gives an empty
        // group.
        this.nameHyperlinks = nameHyperlinks == null ? new NameJavaScript[0] : nameHyperlinks.clone();
    }

    public int size() {
        return nameHyperlinks.length;
    }

    public NameJavaScript getNameHyperlink(int index) {
        // An index out of range throws ArrayIndexOutOfBoundsException.
        return nameHyperlinks[index];
    }
}
