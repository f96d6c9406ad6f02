/*
 * Holds a post's name and description on top of the inherited id, and turns it into JSON or a
 * short string. EntityDAOConstants makes postname the unique key of the post table, and the class
 * is also the second half of a user's job relation.
 */
package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * A post (job title) that users hold in departments.
 */
public class Post extends DAOBean {

    private static final long serialVersionUID = 1L;

    private String postname;
    private String description;

    public Post() {
    }

    public Post(long id) {
        this.id = id;
    }

    public Post(String postname, String description) {
        this.postname = postname;
        this.description = description;
    }

    public String getPostname() {
        return postname;
    }

    public void setPostname(String postname) {
        this.postname = postname;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * {"id", "text": post name, "description"}.
     */
    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        // Storing the name under "text", as Department and CustomRole do, gives the three entities
        // one JSON shape.
        jo.put("text", postname);
        jo.put("description", description);
        return jo;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        return "Post[" + id + ", " + postname + "]";
    }
}
