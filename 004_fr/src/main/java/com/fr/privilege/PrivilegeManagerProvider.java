/*
 * Declares the privilege manager contract: root administrator credentials and profile,
 * authentication provider, privilege filter, custom password validator and the XML read and write
 * hooks. Callers such as PrivilegeManager's static helpers use this type, so the same calls work
 * on a local manager or on the RPC proxy to the main service's manager.
 */
package com.fr.privilege;

import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.dao.PasswordValidator;
import com.fr.stable.file.RemoteXMLFileManagerProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Date;

/**
 * 权限管理提供者接口
 */
public interface PrivilegeManagerProvider extends RemoteXMLFileManagerProvider {

    public boolean isDemoRootUser();

    public boolean hasSetFSSystemPW();

    public void setHasFSSystemPW(boolean hasSetFSSystemManager);

    public String getRootManagerName();

    public void setRootManagerName(String rootManagerName);

    /**
     * PrivilegeManager returns a validator-encoded value here when a custom validator is set.
     */
    public String getRootManagerPassword();

    public void setRootManagerPassword(String rootManagerPassword);

    public AuthenticationProvider getAuthenticationProvider();

    public void setAuthenticationProvider(AuthenticationProvider authenticationProvider);

    public String getForwardUrl();

    public PrivilegeFilter getPrivilegeFilter();

    /**
     * PrivilegeManager returns -1 when no filter is set.
     */
    public int getPrivilegeFilterType();

    public void setPrivilegeFilter(PrivilegeFilter privilegeFilter);

    public void readXML(XMLableReader reader);

    public void writeXML(XMLPrintWriter writer);

    public String fileName();

    public Object clone() throws CloneNotSupportedException;

    public String getRootManagerRealname();

    public void setRootManagerRealname(String rootManagerRealname);

    public Date getRootManagerBirthday();

    public void setRootManagerBirthday(Date rootManagerBirthday);

    public boolean isRootManagerMale();

    public void setRootManagerMale(boolean rootManagerMale);

    public String getRootManagerMobile();

    public void setRootManagerMobile(String rootManagerMobile);

    public String getRootManagerWorkphone();

    public void setRootManagerWorkphone(String rootManagerWorkphone);

    public String getRootManagerEmail();

    public void setRootManagerEmail(String rootManagerEmail);

    public void setUserInfo(String realname, Date birthday, boolean male, String mobile, String workphone, String email);

    /**
     * Only a getter is declared here; the matching setter exists on PrivilegeManager alone.
     */
    public PasswordValidator getCustomPasswordValidatorProcessor();
}
