package com.fr.fs.base.entity;

import com.fr.stable.StringUtils;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * The id, name and encoded password of a logged-in user, as kept with the authentication or in
 * the browser's login cookies (FRUsername and FRPassword).
 */
public class UserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String USERNAME_COOKIE = "FRUsername";
    private static final String PASSWORD_COOKIE = "FRPassword";
    private static final String CHARSET = "UTF-8";

    /**
     * Stays -1 for an info read from cookies.
     */
    private long id = -1;
    private String username;
    private String password;
    /**
     * Whether the browser sent a password cookie, i.e. keeps the login for automatic login.
     */
    private transient boolean passwordCookie;

    public UserInfo(long id, String username, String password) {
        this.id = id;
        this.username = username;
        this.password = password;
    }

    /**
     * The user name and password of the request's login cookies; null where a cookie is missing.
     */
    public UserInfo(HttpServletRequest req) {
        Cookie[] cookies = req.getCookies();
        // A request without cookies gets null here. Name and password then stay null, and no
        // cookies are written back.
        if (cookies == null) {
            return;
        }
        // When a cookie name appears twice, the last one wins.
        for (Cookie cookie : cookies) {
            if (USERNAME_COOKIE.equals(cookie.getName())) {
                username = decode(cookie.getValue());
            } else if (PASSWORD_COOKIE.equals(cookie.getName())) {
                password = decode(cookie.getValue());
                // An empty password cookie does not count, so no cookies are written back for it.
                passwordCookie = StringUtils.isNotEmpty(password);
            }
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Writes the login cookies again with this user name and password, so a browser that keeps
     * them for automatic login goes on logging in after a password change. A browser that kept
     * no password cookie gets none.
     */
    public void dealBrowserCookies(HttpServletResponse res) {
        // Writes nothing unless the request carried a non-empty password cookie. The flag is
        // transient, so an info that was serialized and read back writes nothing.
        if (!passwordCookie || StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
            return;
        }
        Cookie userCookie = new Cookie(USERNAME_COOKIE, encode(username));
        // Max age -1 makes these session cookies, which the browser drops when it closes.
        userCookie.setMaxAge(-1);
        res.addCookie(userCookie);
        Cookie pwdCookie = new Cookie(PASSWORD_COOKIE, encode(password));
        pwdCookie.setMaxAge(-1);
        res.addCookie(pwdCookie);
    }

    private static String decode(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLDecoder.decode(value, CHARSET);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }

    private static String encode(String value) {
        try {
            // Spaces become "+", which decode turns back, so "a b" is sent as "a+b". UTF-8 is
            // always supported, so the fallback is not reached.
            return URLEncoder.encode(value, CHARSET);
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
