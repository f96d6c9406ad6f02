package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;

/**
 * A note that an entry has new content for a user, kept until the user has seen it.
 */
public class UserEntryNotification extends DAOBean {

    private static final long serialVersionUID = 1L;

    private String username;
    /**
     * Held as a String, unlike the long entry ids of the privilege classes.
     */
    private String entryId;

    public UserEntryNotification() {
    }

    public UserEntryNotification(String username, String entryId) {
        this.username = username;
        this.entryId = entryId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEntryId() {
        return entryId;
    }

    public void setEntryId(String entryId) {
        this.entryId = entryId;
    }
}
