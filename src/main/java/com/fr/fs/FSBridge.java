package com.fr.fs;

import com.fr.fs.control.CompanyRoleControl;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * What the report side asks of the platform: the names of all its roles.
 */
public final class FSBridge {

    private static final FSBridge INSTANCE = new FSBridge();

    private FSBridge() {
    }

    public static FSBridge getInstance() {
        return INSTANCE;
    }

    /**
     * The names of all company roles (department and post names, as the designer shows them)
     * and custom roles, each once, as combo box items {"text", "value"}.
     */
    public JSONArray getAllRoles() throws Exception {
        // A LinkedHashSet drops repeated names while keeping the order the company roles come in.
        Set<String> names = new LinkedHashSet<String>();
        for (String name : CompanyRoleControl.getInstance().getAllCompanyRole4Designer()) {
            // Null names and names containing "null" are left out.
            if (name != null && !name.contains("null")) {
                names.add(name);
            }
        }
        JSONArray roles = new JSONArray();
        for (String name : names) {
            JSONObject jo = new JSONObject();
            // Each name is both text and value, as a combo box item.
            jo.put("text", name);
            jo.put("value", name);
            roles.put(jo);
        }
        return roles;
    }
}
