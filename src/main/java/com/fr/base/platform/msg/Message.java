package com.fr.base.platform.msg;

import com.fr.data.dao.DAOBean;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.util.Date;

/**
 * A platform message for a user: its text, the user it is for (by id or name), whether it has
 * been shown (toasted), when it was made and the address it links to.
 */
public class Message extends DAOBean {

    private long userId = -1;
    private String username;
    private String message;
    private boolean toasted = false;
    private Date datetime = new Date();
    private String url;

    public Message() {
    }

    public Message(long userId, String username, String message) {
        this.userId = userId;
        this.username = username;
        this.message = message;
    }

    public long getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getMessage() {
        return message;
    }

    public boolean isToasted() {
        return toasted;
    }

    /**
     * @return the message as the client reads it
     */
    public JSONObject createJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", getId());
        jo.put("userId", userId);
        jo.put("username", username);
        jo.put("message", message);
        jo.put("toasted", toasted);
        return jo;
    }
}
