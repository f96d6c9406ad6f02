package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * A company role: the users holding one post in one department. The marker department or post
 * that stands for "all" makes a role of all posts of a department or all departments of a post.
 */
public class CompanyRole extends DAOBean {

    private static final long serialVersionUID = 1L;

    /**
     * postId and departmentId stay -1 until set. The no-argument and id-only constructors leave
     * both at -1.
     */
    private long postId = -1;
    private long departmentId = -1;
    private String description;

    public CompanyRole() {
    }

    /**
     * Refers to a role by id alone. Post, department and description stay unset.
     */
    public CompanyRole(long id) {
        this.id = id;
    }

    public CompanyRole(long postId, long departmentId, String description) {
        this.postId = postId;
        this.departmentId = departmentId;
        this.description = description;
    }

    public long getPostId() {
        return postId;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public long getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(long departmentId) {
        this.departmentId = departmentId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * {"id", "departmentid", "postid", "description"}; the "departmentid" key tells a company role
     * from a custom role.
     */
    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        // Only company roles write this key, so its presence marks the object as a company role.
        jo.put("departmentid", departmentId);
        jo.put("postid", postId);
        jo.put("description", description);
        return jo;
    }

    /**
     * Made public so callers can copy a role. Its own fields are two longs and a String.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        // The text shows both ids. A role for every post shows the "all" marker as its post id.
        return "CompanyRole[" + id + ", department " + departmentId + ", post " + postId + "]";
    }
}
