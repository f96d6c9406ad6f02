/*
 * Turns an HTTP authentication result into a decision: "false" in any letter case rejects, any
 * other text authenticates with each comma-separated part as an authority name.
 */
package com.fr.privilege.providers;

import com.fr.privilege.Authority;
import com.fr.stable.fun.impl.AbstractHttpAuthProcessor;
import com.fr.stable.privilege.AuthenticationBridge;

/**
 * 新版http权限插件的默认实现
 */
public class DefaultHttpAuthProcessor extends AbstractHttpAuthProcessor {

    public static DefaultHttpAuthProcessor instance = new DefaultHttpAuthProcessor();

    public static DefaultHttpAuthProcessor getInstance() {
        return instance;
    }

    @Override
    public boolean process(AuthenticationBridge bridge, String result) {
        if ("false".equalsIgnoreCase(result)) {
            return false;
        }
        bridge.setAuthenticated(true);
        // "admin,sales" gives authorities admin and sales; String.split drops trailing empty
        // parts, so "a,b," also gives two.
        String []auths = result.split(",");
        Authority []authoritys = new Authority[auths.length];
        for (int i = 0; i < auths.length; i++) {
            Authority authority = new Authority(auths[i]);
            authoritys[i] = authority;
        }
        bridge.setAuthorities(authoritys);
        return true;
    }
}
