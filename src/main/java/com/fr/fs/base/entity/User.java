/*
 * Holds a platform user: login name, password and personal details, with the id kept in the
 * inherited DAOBean field. createUnEditInfoJSONConfig builds the JSON shown in lists and leaves
 * the password out. clone copies the mutable birthday Date, so a clone and its original never
 * share it. toString shows only the id and username.
 */
package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A user of the management platform: login name, encoded password and personal details.
 */
public class User extends DAOBean {

    private static final long serialVersionUID = 1L;

    private String username;
    private String password;
    private String realname;
    private Date birthday;
    /**
     * A default-constructed user counts as male until setMale(false) is called.
     */
    private boolean male = true;
    private String mobile;
    private String workphone;
    private String email;

    public User() {
    }

    public User(long id) {
        // id is inherited from DAOBean; every other field stays null, or true for male.
        this.id = id;
    }

    public User(String username, String password, String realname, Date birthday, boolean male,
                String mobile, String workphone, String email) {
        this.username = username;
        this.password = password;
        this.realname = realname;
        this.birthday = birthday;
        this.male = male;
        this.mobile = mobile;
        this.workphone = workphone;
        this.email = email;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public boolean isMale() {
        return male;
    }

    public void setMale(boolean male) {
        this.male = male;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getWorkphone() {
        return workphone;
    }

    public void setWorkphone(String workphone) {
        this.workphone = workphone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * The user's details as shown in lists, without the password; the birthday as yyyy-MM-dd.
     */
    public JSONObject createUnEditInfoJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        jo.put("username", username);
        jo.put("realname", realname);
        jo.put("male", male);
        // The birthday key is left out when there is no birthday; otherwise it is formatted in the
        // default time zone, for example as 1990-03-07.
        if (birthday != null) {
            // A new SimpleDateFormat is made on each call because that class is not thread-safe.
            jo.put("birthday", new SimpleDateFormat("yyyy-MM-dd").format(birthday));
        }
        jo.put("mobile", mobile);
        jo.put("workphone", workphone);
        jo.put("email", email);
        return jo;
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the fields shallowly; the Strings are immutable, but the Date is
        // mutable and needs its own copy.
        User user = (User) super.clone();
        user.birthday = birthday == null ? null : (Date) birthday.clone();
        return user;
    }

    public String toString() {
        // The password is kept out of the text.
        return "User[" + id + ", " + username + "]";
    }
}
