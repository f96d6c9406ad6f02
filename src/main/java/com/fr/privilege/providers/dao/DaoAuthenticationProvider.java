package com.fr.privilege.providers.dao;

import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.general.FArray;
import com.fr.general.GeneralUtils;
import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.providers.AbstractAuthenticationProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Checks logins against the users kept by the platform's data access objects (with the
 * platform's password validator); a user's authorities are the names of its roles.
 */
public class DaoAuthenticationProvider extends AbstractAuthenticationProvider {

    private static final long serialVersionUID = 1L;

    @Override
    public boolean authenticate(Authentication au) throws Exception {
        // Root check comes first: the root manager passes without a user lookup and without the
        // authorities set below.
        isRootManager(au);
        if (au.isRoot()) {
            return true;
        }
        // A non-null principal or credential is turned into a string; null stays null for
        // findUser.
        String userName = au.getPrincipal() == null ? null : GeneralUtils.objectToString(au.getPrincipal());
        String password = au.getCredentials() == null ? null : GeneralUtils.objectToString(au.getCredentials());
        User user = findUser(userName, password);
        if (user == null) {
            return false;
        }
        au.setAuthenticated(true);
        // The user with the system-admin id becomes root with the single root-role authority
        // instead of its own roles.
        if (user.getId() == PrivilegeManager.SYSADMINID) {
            au.setRoot(true);
            au.setAuthorities(new Authority[]{new Authority(PrivilegeManager.ROOT_ROLE)});
        } else {
            FArray roles = UserControl.getInstance().getAllSRoleNames(user.getId());
            // One Authority per role name, in the order getAllSRoleNames gives; a user without
            // roles gets an empty array.
            Authority[] authorities = new Authority[roles.length()];
            for (int i = 0; i < authorities.length; i++) {
                authorities[i] = new Authority(GeneralUtils.objectToString(roles.elementAt(i)));
            }
            au.setAuthorities(authorities);
        }
        return true;
    }

    /**
     * @param userName the user name of the login
     * @param password the password of the login
     * @return the user with that name and password, or null if there is none
     * @throws Exception if the users can't be read
     */
    protected User findUser(String userName, String password) throws Exception {
        // Protected so subclasses can look users up another way; null means the name and password
        // match no user.
        return UserControl.getInstance().getUser(userName, password);
    }

    @Override
    public void readXML(XMLableReader reader) {
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
    }
}
