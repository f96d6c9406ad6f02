package com.fr.fs.cache;

import com.fr.base.FRContext;
import com.fr.fs.base.entity.LoginUser;
import com.fr.fs.dao.FSDAOManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The users allowed to log in under the licence's user limits, by user name, read from the
 * platform database when first needed. Sorted, the user given access first comes first.
 */
public class LoginUserCacheImpl {

    private static final LoginUserCacheImpl INSTANCE = new LoginUserCacheImpl();

    /**
     * Keyed by user name. When two users read share a name, the last one read wins.
     */
    private final Map<String, LoginUser> users = new HashMap<String, LoginUser>();
    private boolean loaded = false;

    public static LoginUserCacheImpl getInstance() {
        return INSTANCE;
    }

    private LoginUserCacheImpl() {
    }

    /**
     * Reads the login users when they are not cached yet.
     */
    public synchronized void initLoginUserCache() throws Exception {
        if (loaded) {
            return;
        }
        users.clear();
        // A read failure throws before loaded is set, so the next call reads again.
        for (Object o : FSDAOManager.createSession().list(LoginUser.class)) {
            LoginUser user = (LoginUser) o;
            users.put(user.getUsername(), user);
        }
        loaded = true;
    }

    private void ensureLoaded() {
        try {
            initLoginUserCache();
        } catch (Exception e) {
            FRContext.getLogger().error("LoginUser Data inited failed! :" + e.getMessage(), e);
        }
    }

    /**
     * Reads the login users again.
     */
    public synchronized void reInit() {
        loaded = false;
        ensureLoaded();
    }

    public synchronized boolean containCache(String username) {
        ensureLoaded();
        // A null name is reported absent without a lookup.
        return username != null && users.containsKey(username);
    }

    /**
     * @return the login user of that name, or null
     */
    public synchronized LoginUser getLoginUser(String username) {
        ensureLoaded();
        return username == null ? null : users.get(username);
    }

    /**
     * @return the login users in the order of their ids
     */
    public synchronized List<LoginUser> getAllLoginUserListSorted() {
        ensureLoaded();
        List<LoginUser> list = new ArrayList<LoginUser>(users.values());
        // Sorted by id, not by name, on a new list each call.
        Collections.sort(list, new Comparator<LoginUser>() {
            public int compare(LoginUser u1, LoginUser u2) {
                return Long.compare(u1.getId(), u2.getId());
            }
        });
        return list;
    }

    /**
     * Caches a new or changed login user.
     */
    public synchronized void cache(LoginUser loginUser) {
        // Users without a name are never cached.
        if (loginUser == null || loginUser.getUsername() == null) {
            return;
        }
        ensureLoaded();
        users.put(loginUser.getUsername(), loginUser);
    }

    public synchronized void removeCache(String username) {
        ensureLoaded();
        if (username != null) {
            users.remove(username);
        }
    }
}
