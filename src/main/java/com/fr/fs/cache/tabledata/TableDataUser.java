package com.fr.fs.cache.tabledata;

import com.fr.fs.base.entity.User;

import java.io.Serializable;

/**
 * A user read from a row of a data set: name, password, real name, e-mail and mobile, and the
 * department, post and role names of the row. It makes one platform user, whose id starts as
 * the row index.
 */
public class TableDataUser implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Final and shared: the setters write straight into this User, so the object getUser returns
     * carries every later change.
     */
    private final User user;
    /**
     * Department, post and role stay as the row's raw names; nothing here resolves them.
     */
    private String departmentValue;
    private String postValue;
    private String roleValue;

    public TableDataUser(long id, String username, String password) {
        // Only the row's name and password are known here; real name, e-mail and mobile are filled
        // in later through the setters.
        user = new User(username, password, null, null, true, null, null, null);
        user.setId(id);
    }

    /**
     * @return the platform user of the row (always the same object)
     */
    public User getUser() {
        return user;
    }

    /**
     * @return the id of the row's platform user
     */
    public long getId() {
        return user.getId();
    }

    public String getUserName() {
        return user.getUsername();
    }

    public String getPassword() {
        return user.getPassword();
    }

    public void setName(String name) {
        user.setRealname(name);
    }

    public void setEmail(String email) {
        user.setEmail(email);
    }

    public void setMobile(String mobile) {
        user.setMobile(mobile);
    }

    public String getDepartmentValue() {
        return departmentValue;
    }

    public void setDepartmentValue(String departmentValue) {
        this.departmentValue = departmentValue;
    }

    public String getPostValue() {
        return postValue;
    }

    public void setPostValue(String postValue) {
        this.postValue = postValue;
    }

    public String getRoleValue() {
        return roleValue;
    }

    public void setRoleValue(String roleValue) {
        this.roleValue = roleValue;
    }
}
