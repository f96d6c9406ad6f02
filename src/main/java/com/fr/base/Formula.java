package com.fr.base;

import com.fr.general.ComparatorUtils;
import com.fr.stable.FormulaProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * A formula: its text, such as "=SUM(A1:A3)", and the result of its last evaluation.
 */
public class Formula implements FormulaProvider, XMLable, Serializable {

    private String content;
    private Object result;

    public Formula() {
        // The text defaults to the empty string, not null.
        this("");
    }

    public Formula(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * @return the result of the last evaluation, null when not evaluated
     */
    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    /**
     * Reads the formula text from the Attributes element inside the formula's element.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Attributes".equals(reader.getTagName())) {
            String value = reader.getElementValue();
            // An empty Attributes element gives no value; it is read as the empty string so the
            // text is never set to null here.
            this.content = value == null ? "" : value;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Attributes").textNode(content == null ? "" : content).end();
    }

    /**
     * A shallow copy: the clone shares the result object with this formula.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Formulas are equal when their texts are; the result does not count.
     */
    public boolean equals(Object obj) {
        // Comparing classes means a subclass is never equal to a plain Formula, which keeps equals
        // symmetric.
        return obj instanceof Formula && obj.getClass() == this.getClass()
                && ComparatorUtils.equals(content, ((Formula) obj).content);
    }

    public int hashCode() {
        // Uses only the text, in line with equals.
        return content == null ? 0 : content.hashCode();
    }

    public String toString() {
        return content;
    }
}
