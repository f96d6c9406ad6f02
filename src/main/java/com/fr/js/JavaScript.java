package com.fr.js;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ParameterProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLable;

/**
 * A script a report or widget runs in the browser, e.g. for a hyperlink or an event.
 */
public interface JavaScript extends XMLable {

    /**
     * @return the parameters the script is given, never null
     */
    ParameterProvider[] getParameters();

    /**
     * @param repo the request's context
     * @return the config the browser runs the script from
     * @throws JSONException when the config can't be made
     */
    JSONObject createJSONObject(Repository repo) throws JSONException;
}
