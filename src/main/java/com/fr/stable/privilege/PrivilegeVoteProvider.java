package com.fr.stable.privilege;

/**
 * Marker for a privilege decision on a request, as the stable layer sees it.
 */
public interface PrivilegeVoteProvider {
}
