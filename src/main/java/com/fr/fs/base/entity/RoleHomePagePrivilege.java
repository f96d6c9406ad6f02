package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;
import com.fr.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A role's privilege on a home page: view above 0 lets the role's users have the page as home
 * page. Equal privileges have the same home page and view.
 */
public class RoleHomePagePrivilege extends DAOBean {

    private static final long serialVersionUID = 1L;

    /**
     * The role id is not part of equality; only the page and view count.
     */
    private long roleid = -1;
    private long homePageId = -1;
    private long view;

    public RoleHomePagePrivilege() {
    }

    public RoleHomePagePrivilege(long homePageId, long view) {
        this.homePageId = homePageId;
        this.view = view;
    }

    public long getRoleid() {
        return roleid;
    }

    public void setRoleid(long roleid) {
        this.roleid = roleid;
    }

    public long getHomePageId() {
        return homePageId;
    }

    public void setHomePageId(long homePageId) {
        this.homePageId = homePageId;
    }

    public long getView() {
        return view;
    }

    public void setView(long view) {
        this.view = view;
    }

    /**
     * {"id": home page id, "view"}, the form the home page privilege settings are sent in.
     */
    public JSONObject toJSONObject() {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("id", homePageId);
        map.put("view", view);
        return new JSONObject(map);
    }

    protected int hashCode4Properties() {
        // View is part of the hash and of equality, so the same page with view 0 and with view 1
        // are two separate members of a Set.
        return (int) (homePageId ^ (homePageId >>> 32)) * 31 + (int) (view ^ (view >>> 32));
    }

    public boolean equals4Properties(Object obj) {
        return obj instanceof RoleHomePagePrivilege
                && ((RoleHomePagePrivilege) obj).homePageId == homePageId
                && ((RoleHomePagePrivilege) obj).view == view;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
