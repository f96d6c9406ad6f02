package com.fr.fs.privilege.auth;

import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.privilege.Authentication;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.providers.dao.DaoAuthenticationProvider;

/**
 * Checks platform logins by user name and password against the platform's users. When an
 * outside service has already vouched for the login, the password check can be left out
 * ({@link #setNeedPassword}); the root manager always needs its password.
 */
public class UserNamePassWordFSAuthenticationProvider extends DaoAuthenticationProvider {

    private static final long serialVersionUID = 1L;

    private static final UserNamePassWordFSAuthenticationProvider INSTANCE = new UserNamePassWordFSAuthenticationProvider();

    /**
     * Volatile, because the single instance is shared: a setting made on one thread applies to
     * logins on every other thread.
     */
    private volatile boolean needPassword = true;
    private volatile boolean mobileAuth = false;

    public static UserNamePassWordFSAuthenticationProvider getInstance() {
        return INSTANCE;
    }

    /**
     * @param needPassword whether the next logins must give the user's password
     */
    public void setNeedPassword(boolean needPassword) {
        this.needPassword = needPassword;
    }

    /**
     * @param mobileAuth whether the logins come from the mobile client
     */
    public void setIsMobileAuth(boolean mobileAuth) {
        this.mobileAuth = mobileAuth;
    }

    @Override
    public boolean authenticate(Authentication au) throws Exception {
        boolean passed = super.authenticate(au);
        if (!passed) {
            // Only failures are logged, with the principal. The mobile flag changes the message
            // and nothing else.
            FRLogger.getLogger().info((mobileAuth ? "Mobile login" : "Login") + " failed for user " + au.getPrincipal());
        }
        return passed;
    }

    @Override
    protected User findUser(String userName, String password) throws Exception {
        if (needPassword) {
            return super.findUser(userName, password);
        }
        // Without the password check the root manager's name finds no user, so that login fails.
        // It can pass only through the password check above.
        if (ComparatorUtils.equals(userName, PrivilegeManager.getProviderInstance().getRootManagerName())) {
            return null;
        }
        // The user is found by name alone, and the password given is not compared.
        return UserControl.getInstance().getByUserName(userName);
    }
}
