package com.fr.privilege;

import com.fr.stable.privilege.AuthorityBridge;

import java.io.Serializable;

/**
 * An authority granted to a login, named after a role.
 */
public class Authority implements AuthorityBridge, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The role name. It may be null, and AuthorityAllocation.writeXML then writes no Authority
     * element.
     */
    private final String name;

    public Authority(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
