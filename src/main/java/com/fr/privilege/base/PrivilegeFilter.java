package com.fr.privilege.base;

import com.fr.stable.xml.XMLable;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

/**
 * Decides whether a request may reach the report it asks for; kept in privilege.xml.
 */
public interface PrivilegeFilter extends XMLable, Serializable {

    /**
     * @param req the request
     * @return the decision on the request
     */
    PrivilegeVote filter(HttpServletRequest req);

    /**
     * Prepares the filter for serving, called when it is registered.
     */
    void init4Server();

    /**
     * @return the kind of filter: 1 for role allocations, 2 for digital signatures
     */
    int getID();
}
