/*
 * Static helpers that report whether a user name is logged in and list logged-in users, reading
 * from the LoginUserCacheImpl singleton. Login type acts as a bit mask: kinds 1 and 2 are tested
 * with bitwise AND, so a stored type with both bits set matches both. Writes go to LoginUserDAO
 * first and then to the cache. If the cache step throws, the cache is rebuilt with reInit and the
 * method still reports success.
 */
package com.fr.fs.control;

import com.fr.fs.base.entity.LoginUser;
import com.fr.fs.cache.LoginUserCacheImpl;
import com.fr.fs.dao.properties.LoginUserDAO;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class LoginUserControl {

    public static boolean hasLoginUser(String userName) {
        return LoginUserCacheImpl.getInstance().containCache(userName);
    }

    public static boolean hasFSLoginUser(String username) {
        return hasLoginUserByType(username, 1);
    }

    public static boolean hasMobileLoginUser(String username) {
        return hasLoginUserByType(username, 2);
    }

    /**
     * The cache is checked with hasLoginUser before the entry is fetched, so an absent name
     * returns false. Example: loginType 1 against a stored type 3 (binary 11) gives 3 & 1 = 1 > 0,
     * so the result is true.
     */
    private static boolean hasLoginUserByType(String username, int loginType) {
        if (hasLoginUser(username)) {
            LoginUser loginUser = LoginUserCacheImpl.getInstance().getLoginUser(username);
            return (loginUser.getLoginType() & loginType) > 0;
        }
        return false;
    }

    public static LoginUser getLoginUser(String userName) {
        return LoginUserCacheImpl.getInstance().getLoginUser(userName);
    }

    public static List<LoginUser> getFSLoginUserList() {
        return getLoginUserListByType(1);
    }

    public static List<LoginUser> getMobileLoginUserList() {
        return getLoginUserListByType(2);
    }

    /**
     * Keeps the cache's sorted order and keeps only entries whose type has the requested bit. A
     * null list from the cache gives an empty list, never null.
     */
    private static List<LoginUser> getLoginUserListByType(int loginType) {
        List<LoginUser> list = LoginUserCacheImpl.getInstance().getAllLoginUserListSorted();
        List<LoginUser> finalList = new ArrayList<LoginUser>();
        if (list != null) {
            for (LoginUser loginUser : list) {
                if ((loginUser.getLoginType() & loginType) > 0) {
                    finalList.add(loginUser);
                }
            }
        }
        return finalList;
    }

    /**
     * 将登录用户对象保存到数据库及缓存
     *
     * @param loginUser 登录用户对象
     * @return true if the loginUser is added
     */
    public static boolean addLoginUser(LoginUser loginUser) throws Exception {
        if (loginUser == null || StringUtils.isEmpty(loginUser.getUsername())) {
            return false;
        }
        LoginUserDAO.getInstance().save(loginUser);
        // A negative id after save is taken to mean no record was stored, so nothing is cached and
        // false is returned.
        if (loginUser.getId() < 0) {
            return false;
        }
        try {
            LoginUserCacheImpl.getInstance().cache(loginUser);
        } catch (Exception e) {
            // If caching fails, the whole cache is re-initialised. True is still returned because
            // the database save has already happened.
            LoginUserCacheImpl.getInstance().reInit();
        }
        return true;
    }

    /**
     * 将登录用户对象保存到数据库及缓存
     *
     * @param loginUser 登录用户对象
     * @return true if the loginUser is added
     */
    public static boolean saveOrUpdateLoginUser(LoginUser loginUser) throws Exception {
        if (loginUser == null) {
            return false;
        }
        // The cache is touched only when saveOrUpdate reports success. Otherwise nothing is cached
        // and false is returned.
        if (LoginUserDAO.getInstance().saveOrUpdate(loginUser)) {
            try {
                LoginUserCacheImpl.getInstance().cache(loginUser);
            } catch (Exception e) {
                LoginUserCacheImpl.getInstance().reInit();
            }
            return true;
        }

        return false;
    }

    /**
     * 从数据库及缓存删除登录用户对象
     *
     * @param loginUser 登录用户对象
     * @return true if the loginUser is deleted
     */
    public static boolean deleteLoginUser(LoginUser loginUser) throws Exception {
        if (loginUser == null) {
            return false;
        }
        if (LoginUserDAO.getInstance().delete(loginUser)) {
            try {
                // The cache entry is removed by user name, the same key hasLoginUser and
                // getLoginUser look up.
                LoginUserCacheImpl.getInstance().removeCache(loginUser.getUsername());
            } catch (Exception e) {
                LoginUserCacheImpl.getInstance().reInit();
            }
            return true;
        }
        return false;
    }

}
