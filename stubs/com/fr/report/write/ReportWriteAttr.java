// Stand-in for the report engine's fill-in settings of a report.
package com.fr.report.write;

import com.fr.data.SubmitJob;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The fill-in settings of a report: the jobs a submit runs, in XML each a {@code Submit}
 * element whose {@code class} names the job (such as com.fr.write.DMLConfigJob). The stand-in
 * keeps no verifiers.
 */
public class ReportWriteAttr implements XMLable {

    private List<SubmitJob> submitJobs = new ArrayList<SubmitJob>();

    /**
     * @return the jobs a submit runs, in order
     */
    public List<SubmitJob> getSubmitJobs() {
        return submitJobs;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Submit".equals(reader.getTagName())) {
            Object job = GeneralXMLTools.readXMLable(reader);
            if (job instanceof SubmitJob) {
                submitJobs.add((SubmitJob) job);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        for (SubmitJob job : submitJobs) {
            GeneralXMLTools.writeXMLable(writer, job, "Submit");
        }
    }

    public Object clone() throws CloneNotSupportedException {
        ReportWriteAttr cloned = (ReportWriteAttr) super.clone();
        cloned.submitJobs = new ArrayList<SubmitJob>(submitJobs);
        return cloned;
    }
}
