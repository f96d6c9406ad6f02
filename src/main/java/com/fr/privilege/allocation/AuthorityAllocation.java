/*
 * Pairs a role's authority with what it is allowed, and reads and writes both as one XML element
 * that holds an optional Authority child with the role name and an Allocation child. The
 * Allocation child is filled in and written by Allocation's own reader and writer. Clones copy the
 * allocation deeply but share the authority, whose name cannot change.
 */
package com.fr.privilege.allocation;

import com.fr.privilege.Authority;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * A role (authority) together with what it is allowed (allocation); written as its own
 * "AuthorityAllocation" element.
 */
public class AuthorityAllocation implements XMLable, Serializable {

    private static final long serialVersionUID = 1L;

    private static final String XML_TAG = "AuthorityAllocation";

    private Authority authority;
    private Allocation allocation;

    public AuthorityAllocation() {
        this(null, new Allocation());
    }

    public AuthorityAllocation(Authority authority, Allocation allocation) {
        this.authority = authority;
        // A null allocation becomes an empty one, so writeXML and clone, which call it without
        // checks, always have an object to work with.
        this.allocation = allocation == null ? new Allocation() : allocation;
    }

    public Authority getAuthority() {
        return authority;
    }

    public Allocation getAllocation() {
        return allocation;
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("Authority".equals(tag)) {
                authority = new Authority(reader.getAttrAsString("name", null));
            } else if ("Allocation".equals(tag)) {
                allocation = reader.readXMLObject(new Allocation());
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // With no authority or no name, no Authority child is written, and reading that XML into a
        // new instance leaves authority null.
        if (authority != null && authority.getName() != null) {
            writer.startTAG("Authority").attr("name", authority.getName()).end();
        }
        writer.startTAG("Allocation");
        allocation.writeXML(writer);
        writer.end();
        writer.end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        AuthorityAllocation clone = (AuthorityAllocation) super.clone();
        clone.allocation = (Allocation) allocation.clone();
        return clone;
    }
}
