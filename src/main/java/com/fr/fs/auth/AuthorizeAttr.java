package com.fr.fs.auth;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.Map;

/**
 * How the platform hands out privileges: whether grading is on (a manager may only pass on what
 * it may design), whether editing reports needs a privilege of its own and whether templates may
 * only use the data connections a role is allowed. Written as its own "AuthorizeAttr" element.
 */
public class AuthorizeAttr implements XMLable, Serializable {

    private static final long serialVersionUID = 1L;

    private static final String XML_TAG = "AuthorizeAttr";

    /**
     * All three are off by default, matching the defaults readXML uses for a missing attribute.
     */
    private boolean gradeAuthority = false;
    private boolean editReportAuthority = false;
    private boolean dataConnectionAuthority = false;

    public boolean isGradeAuthority() {
        return gradeAuthority;
    }

    public boolean isEditReportAuthority() {
        return editReportAuthority;
    }

    public boolean isDataConnectionAuthority() {
        return dataConnectionAuthority;
    }

    /**
     * Puts the grading and edit settings into the platform's configuration parameters.
     *
     * @param configs the parameters sent to the platform's pages
     */
    public void fillAttrToMap(Map<String, Object> configs) {
        configs.put("gradeAuthority", gradeAuthority);
        configs.put("editReportAuthority", editReportAuthority);
    }

    /**
     * Reads the attributes of the "AuthorizeAttr" element the reader stands on.
     */
    @Override
    public void readXML(XMLableReader reader) {
        // Reads only when the reader stands on the "AuthorizeAttr" element itself; any other tag
        // leaves the settings as they were, and a missing attribute reads as false.
        if (XML_TAG.equals(reader.getTagName())) {
            gradeAuthority = reader.getAttrAsBoolean("gradeAuthority", false);
            editReportAuthority = reader.getAttrAsBoolean("editReportAuthority", false);
            dataConnectionAuthority = reader.getAttrAsBoolean("dataConnectionAuthority", false);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        // All three attributes are always written, false included, so reading back gives the same
        // settings.
        writer.startTAG(XML_TAG)
                .attr("gradeAuthority", gradeAuthority)
                .attr("editReportAuthority", editReportAuthority)
                .attr("dataConnectionAuthority", dataConnectionAuthority)
                .end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is enough, as every field is a boolean.
        return super.clone();
    }
}
