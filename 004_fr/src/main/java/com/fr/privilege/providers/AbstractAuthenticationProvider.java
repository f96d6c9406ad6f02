/*
 * Base class for authentication providers that by default lists no authorities and reports no
 * detail authority. isRootManager marks an Authentication as the root user when its principal
 * equals the configured root manager name and its credentials pass the root password check. That
 * check uses the provider's custom PasswordValidator when one is set and plain equality otherwise.
 */
package com.fr.privilege.providers;

import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.PrivilegeManagerProvider;
import com.fr.privilege.providers.dao.PasswordValidator;

/**
 * 负责验证的类。
 */
public abstract class AbstractAuthenticationProvider implements AuthenticationProvider {


    private static final long serialVersionUID = 8764588648703810380L;

    /**
     * Integer codes for provider kinds.
     */
    public static final int NO_TYPE = -1;
    public static final int DAO_TYPE = 0;
    public static final int LDAP_TYPE = 1;
    public static final int HTTP_TYPE = 2;
    public static final int USER_TYPE = 3;

    public AbstractAuthenticationProvider() {
    }

    /**
     * 返回所有的 authority。
     */
    public Authority[] listAuthorities() throws Exception {
        return new Authority[0];
    }

    /**
     * 验证是否是管理员，如果是管理员权限,设置权限.
     * 
     * @param au 授权对象
     * @throws Exception 如果authentication是null抛出
     */
    public void isRootManager(Authentication au) throws Exception {
        // A null authentication is rejected with a localized message.
        if (au == null) {
            throw new Exception(Inter.getLocText("Privilege-The_Authentication_Can_Not_Be_Null") + ".");
        }
        PrivilegeManagerProvider pmp = PrivilegeManager.getProviderInstance();
        // Principal and credentials are compared as strings; a missing one stays null.
        String uname = au.getPrincipal() == null ? null : au.getPrincipal().toString();// 是否是root
        String password = au.getCredentials() == null ? null : au.getCredentials().toString();
        PasswordValidator cpv = pmp.getCustomPasswordValidatorProcessor();
        // With a custom validator the call is validatePassword(stored, given); an encoding
        // validator then compares the stored value with the encoded given password.
        if (ComparatorUtils.equals(uname, pmp.getRootManagerName()) && (cpv == null
                ? ComparatorUtils.equals(password, pmp.getRootManagerPassword()) : cpv.validatePassword(pmp.getRootManagerPassword(), password))) {
            // On a match the authorities are replaced by the single "root" authority; on no match
            // the authentication is left unchanged and no exception is thrown.
            au.setAuthenticated(true);
            au.setAuthorities(new Authority[]{new Authority("root")});
            au.setRoot(true);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean isDetailAuthority() {
        return false;
    }
}
