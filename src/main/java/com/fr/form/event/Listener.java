package com.fr.form.event;

import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.js.JavaScript;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A script run when an event (e.g. "click") of a widget or report page happens.
 */
public class Listener implements XMLable {

    private String eventName;
    private JavaScript action;

    public Listener() {
    }

    public Listener(String eventName, JavaScript action) {
        this.eventName = eventName;
        this.action = action;
    }

    public String getEventName() {
        return eventName;
    }

    /**
     * @return the script run, may be null
     */
    public JavaScript getAction() {
        return action;
    }

    /**
     * Reads the "event" attribute and the script of the child element "JavaScript", made from
     * its "class" attribute.
     */
    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing "event" attribute leaves the name null, and writeXML then writes no
            // attribute rather than an empty one.
            eventName = reader.getAttrAsString("event", null);
        } else if ("JavaScript".equals(reader.getTagName())) {
            action = (JavaScript) GeneralXMLTools.readXMLable(reader);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        if (eventName != null) {
            writer.attr("event", eventName);
        }
        GeneralXMLTools.writeXMLable(writer, action, "JavaScript");
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        Listener cloned = (Listener) super.clone();
        // The script is cloned so that changing the copy's script leaves this listener's alone;
        // the event name is an immutable string and is shared.
        cloned.action = action == null ? null : (JavaScript) action.clone();
        return cloned;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Listener && ComparatorUtils.equals(eventName, ((Listener) obj).eventName)
                && ComparatorUtils.equals(action, ((Listener) obj).action);
    }

    @Override
    public int hashCode() {
        // Only the event name is hashed, a field equals also compares, so equal listeners hash
        // alike.
        return eventName == null ? 0 : eventName.hashCode();
    }
}
