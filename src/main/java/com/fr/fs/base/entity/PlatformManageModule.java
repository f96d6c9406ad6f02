package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;

/**
 * A module of the management platform's menu (report manager, user manager, ...), placed under
 * its parent module and ordered by priority. Modules have fixed ids, as privileges name them.
 * A module of a plate marked appendToLast gets its priority after the built-in modules.
 */
public class PlatformManageModule extends DAOBean {

    private static final long serialVersionUID = 1L;

    private String name;
    private String description;
    /**
     * parentId stays -1 until set.
     */
    private long parentId = -1;
    /**
     * Stays 0 unless given by the five-argument int constructor or by the setter.
     */
    private int priority;
    private boolean appendToLast;

    public PlatformManageModule() {
    }

    /**
     * The id is passed in, not generated, so each module keeps its fixed id.
     */
    public PlatformManageModule(String name, String description, long id, long parentId) {
        this.name = name;
        this.description = description;
        this.id = id;
        this.parentId = parentId;
    }

    public PlatformManageModule(String name, String description, long id, long parentId, int priority) {
        this(name, description, id, parentId);
        this.priority = priority;
    }

    /**
     * This constructor leaves priority at 0. The priority after the built-in modules is set later.
     */
    public PlatformManageModule(String name, String description, long id, long parentId, boolean appendToLast) {
        this(name, description, id, parentId);
        this.appendToLast = appendToLast;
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

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isAppendToLast() {
        return appendToLast;
    }

    public void setAppendToLast(boolean appendToLast) {
        this.appendToLast = appendToLast;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        return "PlatformManageModule[" + id + ", " + name + "]";
    }
}
