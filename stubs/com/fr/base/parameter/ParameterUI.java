// Stand-in for the report engine's parameter panel.
package com.fr.base.parameter;

import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

/**
 * The parameter panel of a template.
 */
public interface ParameterUI {

    /**
     * Puts the panel's widgets for mobile devices into the data sent to the device.
     */
    void executeMobileParaWidgets(Repository repository, JSONObject data) throws Exception;
}
