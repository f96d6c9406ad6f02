package com.fr.js;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ParameterProvider;
import com.fr.stable.web.Repository;

/**
 * Base of the scripts: keeps the parameters and the name the event's default argument is
 * passed under, and writes both into the config after the script's kind.
 */
public abstract class JavaScriptImpl implements JavaScript {

    /**
     * Starts empty, so getParameters never gives null as long as subclasses don't set it to null.
     */
    protected ParameterProvider[] parameters = new ParameterProvider[0];
    private String defaultPara;

    @Override
    public ParameterProvider[] getParameters() {
        return parameters;
    }

    /**
     * @param defaultPara the name the event's default argument is passed to the script under
     */
    public void setDefaultPara(String defaultPara) {
        this.defaultPara = defaultPara;
    }

    /**
     * @return the kind of script, which the browser picks the way to run it by
     */
    protected abstract String getType();

    @Override
    public JSONObject createJSONObject(Repository repo) throws JSONException {
        JSONObject jo = new JSONObject();
        // The type is written first, and subclasses add their own keys to this object.
        jo.put("type", getType());
        JSONArray paras = new JSONArray();
        for (ParameterProvider parameter : parameters) {
            // Null entries are skipped, not written as JSON null.
            if (parameter != null) {
                paras.put(new JSONObject().put("name", parameter.getName()).put("value", parameter.getValue()));
            }
        }
        jo.put("parameters", paras);
        // The key is left out when no name was set.
        if (defaultPara != null) {
            jo.put("defaultPara", defaultPara);
        }
        return jo;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        JavaScriptImpl cloned = (JavaScriptImpl) super.clone();
        // The array is copied, so setting an entry in the clone leaves the original alone; the
        // parameter objects themselves are shared.
        cloned.parameters = parameters.clone();
        return cloned;
    }
}
