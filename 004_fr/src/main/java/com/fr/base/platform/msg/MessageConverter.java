/*
 * Turns a user id or a username into field-value pairs for message queries to match.
 */
package com.fr.base.platform.msg;

import java.util.Map;

public interface MessageConverter {
    Map<String, Object> convert(long userId);

    Map<String, Object> convert(String username);
}
