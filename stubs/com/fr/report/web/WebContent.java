// Stand-in for the report engine's web settings of a report page.
package com.fr.report.web;

import com.fr.form.event.Listener;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The web settings of a report page: the listeners of its events, in XML each a
 * {@code Listener} child element.
 */
public abstract class WebContent implements XMLable {

    /**
     * The names of the default arguments of each event, by event name.
     */
    public static final Map<String, String[]> DEFAULT_ARGS = new ConcurrentHashMap<String, String[]>();

    private List<Listener> listeners = new ArrayList<Listener>();

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public int getListenerSize() {
        return listeners.size();
    }

    public Listener getListener(int index) {
        return listeners.get(index);
    }

    /**
     * @return the names of the default arguments of the event, or null
     */
    public String[] getDefaultArg(String eventName) {
        return eventName == null ? null : DEFAULT_ARGS.get(eventName);
    }

    /**
     * @return the events the page's listeners may listen to; none of its own
     */
    public String[] supportedEvents() {
        return new String[0];
    }

    /**
     * @return each listener's event name and the JSON of its action
     */
    public JSONArray createJSONListener(Repository repo) throws JSONException {
        JSONArray array = new JSONArray();
        for (Listener listener : listeners) {
            JSONObject jo = new JSONObject();
            jo.put("eventname", listener.getEventName());
            if (listener.getAction() != null) {
                jo.put("action", listener.getAction().createJSONObject(repo));
            }
            array.put(jo);
        }
        return array;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Listener".equals(reader.getTagName())) {
            addListener(reader.readXMLObject(new Listener()));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        for (Listener listener : listeners) {
            writer.startTAG("Listener");
            listener.writeXML(writer);
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        WebContent cloned = (WebContent) super.clone();
        cloned.listeners = new ArrayList<Listener>(listeners);
        return cloned;
    }
}
