/*
 * Keeps the role names a report sheet is hidden from, answers membership checks on them, and
 * stores them as a PrivilegeControl element with one Invisible child per role. Insertion order is
 * kept, so roles are written in the order they were added or read, and a role added twice is
 * stored once.
 */
package com.fr.privilege.finegrain;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The roles a report sheet is hidden from. Written as its own "PrivilegeControl" element.
 */
public class WorkSheetPrivilegeControl implements XMLable, Serializable {

    private static final long serialVersionUID = 1L;

    private static final String XML_TAG = "PrivilegeControl";
    private static final String INVISIBLE_TAG = "Invisible";

    private Set<String> invisibleRoles = new LinkedHashSet<String>();

    public boolean checkInvisible(String role) {
        return invisibleRoles.contains(role);
    }

    public void addInvisibleRole(String role) {
        invisibleRoles.add(role);
    }

    public void removeInvisibleRole(String role) {
        invisibleRoles.remove(role);
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Other children and children without a name are skipped; roles read are added to those
        // already held, since nothing is cleared first.
        if (reader.isChildNode() && INVISIBLE_TAG.equals(reader.getTagName())) {
            String role = reader.getAttrAsString("name", null);
            if (role != null) {
                invisibleRoles.add(role);
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        for (String role : invisibleRoles) {
            writer.startTAG(INVISIBLE_TAG).attr("name", role).end();
        }
        writer.end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        WorkSheetPrivilegeControl clone = (WorkSheetPrivilegeControl) super.clone();
        // The set is copied, so adding or removing roles on the clone leaves the original
        // unchanged.
        clone.invisibleRoles = new LinkedHashSet<String>(invisibleRoles);
        return clone;
    }
}
