/*
 * Collects, for one run, the show type, the array parameters and a list of records, each a
 * parameter map with the file names produced for it. During the run addMapTemplateFileName groups
 * files by equal parameter maps. writeXML stores everything under one ViewScheduleSavedInfo tag,
 * and readXML rebuilds it: the tag's attributes give the show type, ArrayParameter children the
 * parameters and Record children the records with their Parameter and File children.
 * getParameterValues then reads the records back by parameter name.
 */
package com.fr.fs.schedule;

import com.fr.base.Parameter;
import com.fr.fs.web.ShowType;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What one run of a scheduled task saved, written as info.xml beside the results: how the
 * results are shown, the array parameters, and for each parameter record the files produced.
 */
public class ViewScheduleSavedInfo implements XMLable {

    private static final String XML_TAG = "ViewScheduleSavedInfo";

    private ShowType showType = ShowType.PAGE;
    private Parameter[] fArrayParameters = new Parameter[0];
    private List<Record> records = new ArrayList<Record>();

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    /**
     * Sets the parameters that had several values, each holding its values.
     */
    public void setFArrayParameters(Parameter[] parameters) {
        // Null is stored as an empty array, so writeXML can loop without a null check.
        this.fArrayParameters = parameters == null ? new Parameter[0] : parameters;
    }

    /**
     * Adds a file produced for the parameter record.
     */
    public void addMapTemplateFileName(Map parameters, String fileName) {
        // Copies the map, so later changes to the caller's map do not reach the record; null
        // counts as the empty map.
        Map key = parameters == null ? new HashMap() : new HashMap(parameters);
        // Linear search by Map.equals: adding {a=1} with x.cpr and then {a=1} with y.cpr gives one
        // record holding both files, while {a=2} starts a second record.
        for (Record record : records) {
            if (record.parameters.equals(key)) {
                record.fileNames.add(fileName);
                return;
            }
        }
        Record record = new Record(key);
        record.fileNames.add(fileName);
        records.add(record);
    }

    /**
     * @return the different values the parameter has in the records, null when no record has it
     */
    public Object[] getParameterValues(String name) {
        // LinkedHashSet keeps first-seen order and drops repeats, so records {a=1}, {a=2}, {a=1}
        // give [1, 2]; a record mapping the name to null adds null.
        Set<Object> values = new LinkedHashSet<Object>();
        for (Record record : records) {
            if (record.parameters.containsKey(name)) {
                values.add(record.parameters.get(name));
            }
        }
        return values.isEmpty() ? null : values.toArray();
    }

    @Override
    public void readXML(XMLableReader reader) {
        // The root tag's attribute pass. A missing showType keeps the current value, and a name
        // that is not a ShowType constant makes valueOf throw IllegalArgumentException.
        if (reader.isAttr()) {
            String type = reader.getAttrAsString("showType", null);
            if (type != null) {
                showType = ShowType.valueOf(type);
            }
            return;
        }
        String tag = reader.getTagName();
        if ("ArrayParameter".equals(tag)) {
            // The array grows by one for each ArrayParameter tag, keeping document order.
            List<Parameter> parameters = new ArrayList<Parameter>(Arrays.asList(fArrayParameters));
            parameters.add(reader.readXMLObject(new Parameter()));
            fArrayParameters = parameters.toArray(new Parameter[0]);
        } else if ("Record".equals(tag)) {
            final Record record = new Record(new HashMap());
            // The inner reader walks the Record's children; Parameter children with the same name
            // overwrite one another in the map.
            reader.readXMLObject(r -> {
                if (r.isChildNode() && "File".equals(r.getTagName())) {
                    record.fileNames.add(r.getAttrAsString("name", ""));
                } else if (r.isChildNode() && "Parameter".equals(r.getTagName())) {
                    Parameter parameter = r.readXMLObject(new Parameter());
                    record.parameters.put(parameter.getName(), parameter.getValue());
                }
            });
            records.add(record);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        // A null showType is passed on as a null attribute value.
        writer.startTAG(XML_TAG).attr("showType", showType == null ? null : showType.name());
        for (Parameter parameter : fArrayParameters) {
            writer.startTAG("ArrayParameter");
            parameter.writeXML(writer);
            writer.end();
        }
        for (Record record : records) {
            writer.startTAG("Record");
            for (Object entry : record.parameters.entrySet()) {
                Map.Entry e = (Map.Entry) entry;
                writer.startTAG("Parameter");
                // Keys are written through String.valueOf, so a key that is not a string comes
                // back from readXML as its string form.
                new Parameter(String.valueOf(e.getKey()), e.getValue()).writeXML(writer);
                writer.end();
            }
            for (String fileName : record.fileNames) {
                writer.startTAG("File").attr("name", fileName).end();
            }
            writer.end();
        }
        writer.end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        ViewScheduleSavedInfo cloned = (ViewScheduleSavedInfo) super.clone();
        // Only the list is copied: the clone can add or drop records independently, but the Record
        // objects and the fArrayParameters array are shared with the original.
        cloned.records = new ArrayList<Record>(records);
        return cloned;
    }

    /**
     * The files produced for one parameter record.
     */
    private static class Record {
        private final Map parameters;
        /**
         * Kept in the order added; the same file name can appear more than once.
         */
        private final List<String> fileNames = new ArrayList<String>();

        Record(Map parameters) {
            this.parameters = parameters;
        }
    }
}
