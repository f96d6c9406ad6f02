package com.fr.web.attr;

import com.fr.report.web.WebWrite;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The web settings of a report (or, set globally, of all reports): for now those of its write
 * page, kept as the child element "WebWrite".
 */
public class ReportWebAttr implements XMLable {

    private WebWrite webWrite;

    /**
     * @return the settings of the write page, null when none are set
     */
    public WebWrite getWebWrite() {
        return webWrite;
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Only a child element named WebWrite is read. Other tags are passed over and leave the
        // settings as they were.
        if (reader.isChildNode() && "WebWrite".equals(reader.getTagName())) {
            webWrite = reader.readXMLObject(new WebWrite());
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        // With no settings nothing is written, so reading the result back leaves webWrite null.
        if (webWrite != null) {
            writer.startTAG("WebWrite");
            webWrite.writeXML(writer);
            writer.end();
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // This is a shallow copy: the clone shares the same WebWrite object.
        return super.clone();
    }
}
