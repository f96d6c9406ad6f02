/*
 * Holds a custom role's name and description on top of the id kept by DAOBean, and turns it into a
 * JSON object or a short string. EntityDAOConstants maps it to FR_FS_CUSTOMROLE with rolename as
 * the unique key, so two custom roles cannot share a name.
 */
package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * A custom role: a named group of users given privileges together.
 */
public class CustomRole extends DAOBean {

    private static final long serialVersionUID = 1L;

    private String rolename;
    private String description;

    public CustomRole() {
    }

    /**
     * Makes a bean that carries only the id and leaves the name and description null.
     */
    public CustomRole(long id) {
        this.id = id;
    }

    public CustomRole(String rolename, String description) {
        this.rolename = rolename;
        this.description = description;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * {"id", "text": role name, "description"}.
     */
    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        // The name goes under "text", the key Department and Post also use for their names.
        jo.put("text", rolename);
        jo.put("description", description);
        return jo;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        return "CustomRole[" + id + ", " + rolename + "]";
    }
}
