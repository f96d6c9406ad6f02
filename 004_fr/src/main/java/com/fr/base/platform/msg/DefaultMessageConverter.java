/*
 * Builds one-entry query maps for message lookups, putting a user id under "userId" or a name
 * under "username", the same names the message table mapping declares.
 */
package com.fr.base.platform.msg;

import java.util.HashMap;
import java.util.Map;

public class DefaultMessageConverter implements MessageConverter {
    public DefaultMessageConverter() {
    }

    public Map<String, Object> convert(long userId) {
        HashMap fields = new HashMap();
        fields.put("userId", userId);
        return fields;
    }

    public Map<String, Object> convert(String username) {
        HashMap fields = new HashMap();
        fields.put("username", username);
        return fields;
    }
}
