package com.fr.privilege.allocation;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * What a role is allowed: the data connections it may read and the reports it may submit.
 */
public class Allocation implements XMLable, Serializable {

    private static final long serialVersionUID = 1L;

    private static final String DS_TAG = "DS";
    private static final String FILE_TAG = "FileFrag";

    /**
     * Unordered, so data connections are written back in hash order, not in the order they were
     * read.
     */
    private HashSet<String> dsPrivilege = new HashSet<String>();
    /**
     * Insertion-ordered and deduplicated by FileFrag.equals. The same path with the same folder
     * flag is kept once; a report and a folder with one path are both kept.
     */
    private Set<FileFrag> excelSubmit = new LinkedHashSet<FileFrag>();

    public Allocation() {
    }

    /**
     * @param connections names of the data connections the role may read
     */
    public Allocation(Set<String> connections) {
        setDSPrivilege(connections);
    }

    /**
     * @return names of the data connections the role may read
     */
    public HashSet<String> getDSPrivilege() {
        return dsPrivilege;
    }

    /**
     * Replaces the readable data connections by a copy of the given names.
     *
     * @param connections names of the data connections the role may read
     */
    public void setDSPrivilege(Set<String> connections) {
        // Copies the names, so later changes to the caller's set don't reach this allocation; null
        // gives an empty set.
        dsPrivilege = connections == null ? new HashSet<String>() : new HashSet<String>(connections);
    }

    /**
     * @param frag a report the role may submit
     */
    public void addExcelSubmit(FileFrag frag) {
        excelSubmit.add(frag);
    }

    /**
     * @param frag a report the role may no longer submit
     */
    public void removeExcelSubmit(FileFrag frag) {
        excelSubmit.remove(frag);
    }

    @Override
    public void readXML(XMLableReader reader) {
        // The attribute pass begins a read. Clearing here keeps an allocation read twice from
        // holding both contents.
        if (reader.isAttr()) {
            dsPrivilege.clear();
            excelSubmit.clear();
        } else if (DS_TAG.equals(reader.getTagName())) {
            // Elements without the attribute are skipped, so null never enters either set.
            String name = reader.getAttrAsString("name", null);
            if (name != null) {
                dsPrivilege.add(name);
            }
        } else if (FILE_TAG.equals(reader.getTagName())) {
            String path = reader.getAttrAsString("path", null);
            if (path != null) {
                excelSubmit.add(new FileFrag(path, reader.getAttrAsBoolean("folder", false)));
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        for (String name : dsPrivilege) {
            writer.startTAG(DS_TAG).attr("name", name).end();
        }
        for (FileFrag frag : excelSubmit) {
            writer.startTAG(FILE_TAG).attr("path", frag.getPath()).attr("folder", frag.isFolder()).end();
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        Allocation clone = (Allocation) super.clone();
        // super.clone shares both sets. Fresh copies keep edits on the clone from reaching this
        // allocation; FileFrag fields are final, so the frags themselves are shared.
        clone.dsPrivilege = new HashSet<String>(dsPrivilege);
        clone.excelSubmit = new LinkedHashSet<FileFrag>(excelSubmit);
        return clone;
    }
}
