/*
 * Holds a department's name, description and parent id on top of the inherited id, and turns it
 * into a JSON object or a short string. Parent ids link departments into a tree.
 * EntityDAOConstants makes name and pid unique together, so sibling departments need distinct
 * names, while departments under different parents may share one.
 */
package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * A department of the company tree; pid is the parent department's id, -1 for a top department.
 */
public class Department extends DAOBean {

    private static final long serialVersionUID = 1L;

    private String name;
    private String description;
    /**
     * Starts at -1, so a department built with the no-argument constructor or the id constructor
     * counts as top-level until a parent is set.
     */
    private long pid = -1;

    public Department() {
    }

    public Department(long id) {
        this.id = id;
    }

    public Department(String name, String description, long pid) {
        this.name = name;
        this.description = description;
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    /**
     * {"id", "pid", "text": name, "description"}.
     */
    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        jo.put("pid", pid);
        jo.put("text", name);
        jo.put("description", description);
        return jo;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        return "Department[" + id + ", " + name + "]";
    }
}
