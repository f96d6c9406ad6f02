package com.fr.form.event;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;

/**
 * Something whose events run scripts: it keeps its listeners, reads and writes them as
 * "Listener" elements and gives the browser their configs.
 */
public abstract class Observer implements Cloneable {

    /**
     * Kept in the order added, which is the order of the browser configs and the written
     * "Listener" elements; equals compares this order too.
     */
    private ArrayList<Listener> listeners = new ArrayList<Listener>();

    /**
     * @return the events this observer has, which listeners may be added for
     */
    public String[] supportedEvents() {
        // No events by default; subclasses name their own.
        return new String[0];
    }

    public void addListener(Listener listener) {
        // A null listener is dropped, so the loops below never meet one.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public int getListenerSize() {
        return listeners.size();
    }

    public Listener getListener(int index) {
        return listeners.get(index);
    }

    /**
     * @param repo the request's context
     * @return for each listener with a script, {eventName, action: the script's config}
     * @throws JSONException when a config can't be made
     */
    public JSONArray createJSONListener(Repository repo) throws JSONException {
        JSONArray ja = new JSONArray();
        for (Listener listener : listeners) {
            // A listener without a script sends nothing to the browser, though writeXML still
            // writes it.
            if (listener.getAction() != null) {
                ja.put(new JSONObject().put("eventName", listener.getEventName())
                        .put("action", listener.getAction().createJSONObject(repo)));
            }
        }
        return ja;
    }

    /**
     * @param parentRepo the request's context
     * @return the config this observer gives the container it is shown in; empty by default
     * @throws JSONException when the config can't be made
     */
    protected JSONObject createChildConfig(Repository parentRepo) throws JSONException {
        return new JSONObject();
    }

    public void readXML(XMLableReader reader) {
        // Only child "Listener" elements are read here; other elements are passed over.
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

    @Override
    public Object clone() throws CloneNotSupportedException {
        Observer cloned = (Observer) super.clone();
        // A fresh list of cloned listeners, since super.clone alone would share the list and
        // adding to the copy would change this observer.
        cloned.listeners = new ArrayList<Listener>();
        for (Listener listener : listeners) {
            cloned.listeners.add((Listener) listener.clone());
        }
        return cloned;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Observer && listeners.equals(((Observer) obj).listeners);
    }

    @Override
    public int hashCode() {
        return listeners.hashCode();
    }
}
