/*
 * Holds the platform's privilege configuration as one process-wide instance backed by
 * privilege.xml: the root administrator's name, password and profile details, the authentication
 * provider, the privilege filter and an optional custom password validator. getProviderInstance
 * builds that instance on first use. Depending on the cluster state, it either returns an RPC
 * proxy to the main service's manager, or it creates a local instance, calls readXMLFile on it
 * and, for configuration older than the 7.0.5 privilege format, starts a background pass that
 * prunes filter authorities the provider no longer lists. An environment-change listener clears
 * the instance so the next call rebuilds it. writeXML emits the attributes and child tags that
 * readXML looks for, and the static helpers use the shared instance to test for the root user,
 * clear login state on logout and collect role names from an authentication.
 */
package com.fr.privilege;

import com.fr.cluster.rpc.RPC;
import com.fr.data.NetworkHelper;
import com.fr.file.BaseClusterHelper;
import com.fr.file.XMLFileManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.GeneralUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.privilege.authentication.RoleAuthentication;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.providers.AbstractAuthenticationProvider;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.NoAuthenticationProvider;
import com.fr.privilege.providers.dao.PasswordValidator;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.CodeUtils;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.FCloneable;
import com.fr.stable.StringUtils;
import com.fr.stable.privilege.AuthorityBridge;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Instances are created only by isClusterMember through the private constructor; callers reach the
 * shared one through getInstance or getProviderInstance.
 */
public class PrivilegeManager extends XMLFileManager implements Serializable, FCloneable, PrivilegeManagerProvider {

    public final static String XML_TAG = "PrivilegeManager";//标签常量

    /**
     * Together with DEFAULTADMINPASSWORD this forms the default credential pair that
     * isDemoRootUser and the isDefaultUser logout cookie compare against.
     */
    public final static String DEFAULTADMINNAME = "admin";

    public final static String DEFAULTADMINPASSWORD = "123456";
    //系统内置管理员id
    public final static long SYSADMINID = -999;

    /**
     * Persisted as the fsSystemManagerPassSet attribute of the root tag.
     */
    private boolean hasSetFSSystemManager = false; //是否修改过默认的超级管理员
    /**
     * Shared instance, either a local PrivilegeManager or an RPC proxy. It is null until the first
     * getProviderInstance call and becomes null again after an environment change, and it is read
     * and assigned only inside synchronized static methods.
     */
    private static PrivilegeManagerProvider privilegeManager = null;
    //自定义密码验证器
    private PasswordValidator passwordValidator = null;

    /**
     * Role name that getRoleFromAuthentication leaves out of the names it returns for
     * provider-authenticated users.
     */
    public static final String ROOT_ROLE = "root";

    private String rootManagerName = DEFAULTADMINNAME;//管理员帐号

    /**
     * Held in plain form in memory; writeXML stores it through CodeUtils.passwordEncode and
     * readXML restores it through passwordDecode.
     */
    private String rootManagerPassword = DEFAULTADMINPASSWORD;//管理员密码

    //超级管理员相关信息
    private String rootManagerRealname;//真实名称
    private Date rootManagerBirthday;//生日
    private boolean rootManagerMale;//性别
    private String rootManagerMobile;//手机号码
    private String rootManagerWorkphone;//工作电话
    private String rootManagerEmail;//电子邮箱

    /**
     * Replaced by readXML when the file has an AP tag.
     */
    private AuthenticationProvider authenticationProvider = new NoAuthenticationProvider();

    // 跳转页面
    private String forwardUrl = "${servletURL}?op=fr_platform";

    /**
     * Null means no filter, which getPrivilegeFilterType reports as -1.
     */
    private PrivilegeFilter privilegeFilter = null;

    private PrivilegeManager() {
    }

    /**
     * The cast assumes the shared instance is a local PrivilegeManager rather than a remote proxy.
     */
    public static synchronized PrivilegeManager getInstance() {
        return (PrivilegeManager) getProviderInstance();
    }

    /**
     * 在集群的不同情况下返回的privilegeManager也是不一样的。
     * 从服务模式下返回的是主服务中privilegeManager的远程代理,
     * 否则读取本地的privilege信息。
     *
     * @return 权限管理器
     */
    public static synchronized PrivilegeManagerProvider getProviderInstance() {
        // isClusterMember is called first for its side effect: it assigns privilegeManager, so the
        // readXMLFile call below runs on the instance it has just created. When it returns true,
        // the proxy is handed back without reading any local file.
        if (privilegeManager == null) {
            if (isClusterMember()){
                return privilegeManager;
            }

            privilegeManager.readXMLFile();
            // The version check runs after readXMLFile, so the compatibility pass works on the
            // filter that has just been loaded.
            if (!isAfterPrivilege705()) {
                compatibleOldVersion();
            }
        }
        return privilegeManager;
    }

    /**
     * 当前为集群服务器时, 需要RPC远程获取权限管理信息。
     *
     * @return 是否使用远程的权限管理器
     */
    private static synchronized boolean isClusterMember() {
        // State 0 points the shared field at an RPC proxy to the main service's manager. State 1
        // creates a local manager and registers it with RPC as a skeleton. Any other state creates
        // a plain local manager.
        switch (BaseClusterHelper.getClusterState()) {
            case 0:
                String mainServiceIP = BaseClusterHelper.getMainServiceIP();
                privilegeManager = (PrivilegeManagerProvider) RPC.getProxy(PrivilegeManager.class, mainServiceIP);

                return true;
            case 1:
                privilegeManager = new PrivilegeManager();

                RPC.registerSkeleton(privilegeManager);

                return false;
            default:
                privilegeManager = new PrivilegeManager();

                return false;
        }
    }

    private static boolean isAfterPrivilege705() {

        try {
            // A null resource stream or any read failure lands in the catch and yields false, and
            // a false result makes the caller run the old-version compatibility pass.
            XMLableReader reader = XMLableReader.createXMLableReader(new InputStreamReader(GeneralContext.getResourceStream("privilege.xml", false), "UTF-8"));
            return reader != null && reader.getXMLVersion().isAfterPRIVILGE_FOR7_0_5_XML_VERSION();
        } catch (Exception e) {
            return false;
        }
    }

    private static void compatibleOldVersion() {
        // The pass runs on a new thread, so getProviderInstance returns before it finishes and
        // callers can briefly see the filter before it is adjusted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //旧版本配置需要把数据库中权限的authority id与过滤器中的权限依据比对
                //过滤器中不在数据库中的权限依据需要清除
                AbstractAuthenticationProvider authenticationProvider = (AbstractAuthenticationProvider) privilegeManager.getAuthenticationProvider();
                try {
                    // Collects the provider's authority names; for example, authorities named a
                    // and b give the set {a, b}, which the filter then reconciles against.
                    Authority[] authoritys = authenticationProvider.listAuthorities();
                    HashSet<String> set = new HashSet<String>();

                    for (int i = 0; i < authoritys.length; i++) {
                        set.add(authoritys[i].getName());
                    }

                    PrivilegeFilter privilegeFilter = privilegeManager.getPrivilegeFilter();
                    // Only an AuthorityControlFilter is reconciled; any other filter type is left
                    // untouched.
                    if (privilegeFilter instanceof AuthorityControlFilter) {
                        AuthorityControlFilter acf = (AuthorityControlFilter) privilegeFilter;
                        acf.joinAuthorityAllocationWithPrivilege(set);
                        // Stores the adjusted filter back on the shared manager.
                        privilegeManager.setPrivilegeFilter(acf);
                    }
                } catch (Exception e) {
                    // Any failure, including a provider that cannot list authorities, is logged by
                    // message only and the filter keeps its loaded state.
                    FRLogger.getLogger().error(e.getMessage());
                }
            }
        }).start();

    }

    // 当环境发生了改变, 立即丢弃管理器信息。
    static {
        // Registered once at class load, so every later environment change discards the shared
        // manager.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                PrivilegeManager.envChanged();
            }
        });
    }

    /**
     * Clearing the field makes the next getProviderInstance repeat the cluster check and re-read
     * the file.
     */
    private static synchronized void envChanged() {
        // 注意需要置空
        privilegeManager = null;
    }

    @Override
    public PasswordValidator getCustomPasswordValidatorProcessor() {
        return this.passwordValidator;
    }

    /**
     * Persisted only as a class name; readXML re-creates the validator reflectively through a
     * no-argument constructor.
     */
    public void setCustomPasswordValidatorProcessor(PasswordValidator passwordValidator) {
        this.passwordValidator = passwordValidator;
    }

    @Override
    public boolean isDemoRootUser() {
        // Compares the stored plain password directly, not the validator-encoded value that
        // getRootManagerPassword returns.
        return ComparatorUtils.equals(rootManagerName, DEFAULTADMINNAME) && ComparatorUtils.equals(rootManagerPassword, DEFAULTADMINPASSWORD);
    }

    @Override
    public boolean hasSetFSSystemPW() {
        return hasSetFSSystemManager;
    }

    @Override
    public void setHasFSSystemPW(boolean hasSetFSSystemManager) {
        this.hasSetFSSystemManager = hasSetFSSystemManager;
    }

    /**
     * 读取系统管理员用户名
     *
     * @return 返回用户名
     */
    @Override
    public String getRootManagerName() {
        return rootManagerName;
    }

    /**
     * 设置系统管理员用户名
     *
     * @param rootManagerName 用户名
     */
    public void setRootManagerName(String rootManagerName) {
        this.rootManagerName = rootManagerName;
    }

    /**
     * 返回系统管理员密码
     *
     * @return 返回密码
     */
    public String getRootManagerPassword() {
        // With a custom validator set, callers get its encodePassword result instead of the stored
        // value. writeXML reads the field directly, so the file never holds the validator's
        // encoding.
        if (passwordValidator != null) {
            return passwordValidator.encodePassword(rootManagerPassword);
        }
        return rootManagerPassword;
    }

    /**
     * 设置系统管理员密码
     *
     * @param rootManagerPassword 密码
     */
    public void setRootManagerPassword(String rootManagerPassword) {
        this.rootManagerPassword = rootManagerPassword;
    }

    /**
     * 获得权限提供者
     *
     * @return 权限提供者
     */
    @Override
    public AuthenticationProvider getAuthenticationProvider() {
        // Never returns null, because a cleared provider is replaced by a fresh
        // NoAuthenticationProvider on each call.
        return authenticationProvider != null ? authenticationProvider : (new NoAuthenticationProvider());
    }

    /**
     * 设置权限提供者
     *
     * @param authenticationProvider 权限提供者
     */
    public void setAuthenticationProvider(AuthenticationProvider authenticationProvider) {
        this.authenticationProvider = authenticationProvider;
    }

    public String getForwardUrl() {
        return forwardUrl;
    }

    @Override
    public PrivilegeFilter getPrivilegeFilter() {
        return privilegeFilter;
    }

    @Override
    public int getPrivilegeFilterType() {
        if (privilegeFilter == null) {
            return -1;
        }
        return privilegeFilter.getID();
    }

    public void setPrivilegeFilter(PrivilegeFilter privilegeFilter) {
        this.privilegeFilter = privilegeFilter;
    }

    public void readXML(XMLableReader reader) {
        // The attribute pass reads the root tag's attributes; missing ones fall back to false or
        // an empty string, and a missing birthday becomes new Date(0).
        if (reader.isAttr()) {
            this.hasSetFSSystemManager = reader.getAttrAsBoolean("fsSystemManagerPassSet", false);
            rootManagerRealname = reader.getAttrAsString("realname", "");
            rootManagerBirthday = new Date(reader.getAttrAsLong("birthday", 0));
            rootManagerMale = reader.getAttrAsBoolean("male", false);
            rootManagerMobile = reader.getAttrAsString("mobile", "");
            rootManagerWorkphone = reader.getAttrAsString("workphone", "");
            rootManagerEmail = reader.getAttrAsString("email", "");
        } else if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("rootManagerName".equals(tagName)) {
                this.rootManagerName = reader.getElementValue();
            } else if ("rootManagerPassword".equals(tagName)) {
                // Reverses the CodeUtils.passwordEncode applied in writeXML.
                this.rootManagerPassword = CodeUtils.passwordDecode(reader.getElementValue());
            } else if (tagName.equals("AP")) {
                this.authenticationProvider = (AuthenticationProvider) GeneralXMLTools.readXMLable(reader);
            } else if ("PVFILTER".equals(tagName)) {
                this.privilegeFilter = (PrivilegeFilter) GeneralXMLTools.readXMLable(reader);
            } else if ("PasswordValidator".equals(tagName)){
                PasswordValidator passwordValidator = null;
                String className = "";
                try {
                    // A missing or unloadable class is logged at info level and leaves the current
                    // validator in place.
                    className = reader.getAttrAsString("class","");
                    this.passwordValidator = (PasswordValidator)GeneralUtils.classForName(className).newInstance();
                } catch (Exception error) {
                    FRLogger.getLogger().info("error to load:"+className);
                }
            }
        }
    }

    /**
     * Profile fields go out as attributes of the PrivilegeManager tag and are skipped when empty,
     * while male and fsSystemManagerPassSet are always written.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.attr("fsSystemManagerPassSet", hasSetFSSystemManager);
        //写入实名信息
        if (StringUtils.isNotEmpty(getRootManagerRealname())) {
            writer.attr("realname", getRootManagerRealname());
        }
        // The birthday is stored as epoch milliseconds, which readXML turns back into a Date.
        if (rootManagerBirthday != null){
            writer.attr("birthday", getRootManagerBirthday().getTime());
        }
        writer.attr("male", isRootManagerMale());
        if (StringUtils.isNotEmpty(getRootManagerMobile())) {
            writer.attr("mobile", getRootManagerMobile());
        }
        if (StringUtils.isNotEmpty(getRootManagerWorkphone())) {
            writer.attr("workphone", getRootManagerWorkphone());
        }
        if (StringUtils.isNotEmpty(getRootManagerEmail())) {
            writer.attr("email", getRootManagerEmail());
        }

        if (StringUtils.isNotEmpty(rootManagerName)) {
            writer.startTAG("rootManagerName").textNode(rootManagerName).end();
        }
        if (StringUtils.isNotEmpty(this.rootManagerPassword)) {
            // Encoded here so that the password does not appear as plain text in privilege.xml.
            writer.startTAG("rootManagerPassword").textNode(CodeUtils.passwordEncode(this.rootManagerPassword)).end();
        }
        if (authenticationProvider != null) {
            GeneralXMLTools.writeXMLable(writer, this.authenticationProvider, "AP");
        }
        if (StringUtils.isNotBlank(forwardUrl)) {
            writer.startTAG("ForwardUrl").textNode(forwardUrl).end();
        }
        if (this.getPrivilegeFilter() != null) {
            GeneralXMLTools.writeXMLable(writer, this.getPrivilegeFilter(), "PVFILTER");
        }
        if (passwordValidator != null) {
            // Only the class name is written; the validator's own state is not saved.
            writer.startTAG("PasswordValidator").attr("class",passwordValidator.getClass().getName()).end();
        }
        writer.end();
    }

    /**
     * Matches the resource name that isAfterPrivilege705 reads.
     */
    public String fileName() {
        return "privilege.xml";
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String getRootManagerRealname() {
        return rootManagerRealname;
    }

    @Override
    public void setRootManagerRealname(String rootManagerRealname) {
        this.rootManagerRealname = rootManagerRealname;
    }

    @Override
    public Date getRootManagerBirthday() {
        return rootManagerBirthday;
    }

    @Override
    public void setRootManagerBirthday(Date rootManagerBirthday) {
        this.rootManagerBirthday = rootManagerBirthday;
    }

    @Override
    public boolean isRootManagerMale() {
        return rootManagerMale;
    }

    @Override
    public void setRootManagerMale(boolean rootManagerMale) {
        this.rootManagerMale = rootManagerMale;
    }

    @Override
    public String getRootManagerMobile() {
        return rootManagerMobile;
    }

    @Override
    public void setRootManagerMobile(String rootManagerMobile) {
        this.rootManagerMobile = rootManagerMobile;
    }

    @Override
    public String getRootManagerWorkphone() {
        return rootManagerWorkphone;
    }

    @Override
    public void setRootManagerWorkphone(String rootManagerWorkphone) {
        this.rootManagerWorkphone = rootManagerWorkphone;
    }

    @Override
    public String getRootManagerEmail() {
        return rootManagerEmail;
    }

    @Override
    public void setRootManagerEmail(String rootManagerEmail) {
        this.rootManagerEmail = rootManagerEmail;
    }

    /**
     * 设置超级管理员相关信息
     *
     * @param realname  真实名称
     * @param birthday  生日
     * @param male      性别
     * @param mobile    手机号码
     * @param workphone 工作电话
     * @param email     电子邮箱
     */
    @Override
    public void setUserInfo(String realname, Date birthday, boolean male, String mobile, String workphone, String email){
        // Every field is overwritten, so passing null clears the matching value.
        setRootManagerRealname(realname);
        setRootManagerBirthday(birthday);
        setRootManagerMale(male);
        setRootManagerMobile(mobile);
        setRootManagerWorkphone(workphone);
        setRootManagerEmail(email);
    }

    /**
     * 检查是否为根用户
     *
     * @param request  请求
     * @param response 响应
     * @return 未传用户名或用户名为根用户时返回true
     */
    public static boolean checkIsRoot(HttpServletRequest request, HttpServletResponse response) {
        // A missing or empty fr_username counts as root. Otherwise the name must equal the root
        // manager name exactly: with the root name admin, fr_username=admin gives true and
        // fr_username=guest gives false.
        PrivilegeManagerProvider privilegeManager = getProviderInstance();
        String username = NetworkHelper.getHTTPRequestParameter(request, "fr_username");

        if (StringUtils.isEmpty(username)) {
            return true;
        }

        return ComparatorUtils.equals(username, privilegeManager.getRootManagerName());
    }

    /**
     * 注销根用户, 删除session中的相关信息
     *
     * @param session  会话
     * @param response 响应
     */
    public static void logout2SessionInfo(HttpSession session, HttpServletResponse response) {

        // With no session there is nothing to clear, and no cookies are sent either.
        if (session == null) {
            return;
        }
        //要将根用户的相关信息清空
        session.removeAttribute("fr_authentication_key");
        session.removeAttribute("fr_username");
        session.removeAttribute("fr_authority");
        session.removeAttribute("fr_userposition");
        session.removeAttribute("fr_isroot");
        session.removeAttribute("fr_current_privilege_loader");

        //将Cookie更新下，取消自动登录的状态
        Cookie autoLoginCookie = new Cookie("isAutoLogin", "false");
        // Marks whether the root credentials still match the defaults, using
        // getRootManagerPassword, which applies a validator's encoding when one is set.
        Cookie isDefaultUserCookie = new Cookie("isDefaultUser",
                ComparatorUtils.equals(getProviderInstance().getRootManagerName(), DEFAULTADMINNAME)
                && ComparatorUtils.equals(getProviderInstance().getRootManagerPassword(), DEFAULTADMINPASSWORD) ? "true" : "false");
        response.addCookie(isDefaultUserCookie);
        response.addCookie(autoLoginCookie);
        Cookie userCookie = new Cookie("FRPassword", "");
        // Max age -1 makes these browser-session cookies with empty values, replacing any saved
        // username and password.
        userCookie.setMaxAge(-1);
        response.addCookie(userCookie);
        userCookie = new Cookie("FRUsername", "");
        userCookie.setMaxAge(-1);
        response.addCookie(userCookie);
    }

    public static String[] getRoleFromCalculator(Calculator c) {
        // A null calculator, a failing eval of Current_Au or a null result all give an empty
        // array.
        if (c == null) {
            return ArrayUtils.EMPTY_STRING_ARRAY;
        }
        Authentication au = null;
        try {
            au = (Authentication) c.eval("Current_Au");
        } catch (Exception e) {
        }
        if (au == null) {
            return ArrayUtils.EMPTY_STRING_ARRAY;
        }
        return getRoleFromAuthentication(au);
    }

    public static String[] getRoleFromAuthentication(Authentication au) {
        ArrayList<String> authorityNameList = new ArrayList<String>();
        AuthenticationProvider provider = getProviderInstance().getAuthenticationProvider();
        try {
            // For a RoleAuthentication the user name holds the roles joined by &&, so sales&&hr
            // yields sales and hr. Other authentications contribute their authority names only
            // when the provider accepts them, and only that branch drops the root role.
            if (au instanceof RoleAuthentication) {
                RoleAuthentication rauth = (RoleAuthentication)au;
                String[] roleNames = rauth.getUserName().split("&&");

                authorityNameList.addAll(Arrays.asList(roleNames));
            } else if (provider.authenticate(au)) {
                AuthorityBridge[] authorityBridges = au.getAuthorities();
                for (int i = 0; i < authorityBridges.length; i++) {
                    String name = authorityBridges[i].getName();
                    if (!ComparatorUtils.equals(ROOT_ROLE, name)) {
                        authorityNameList.add(name);
                    }
                }
            }
        } catch (Exception e) {
            // On failure the error is logged and whatever names were already collected are still
            // returned.
            FRLogger.getLogger().error(e.getMessage());
        }
        return authorityNameList.toArray(new String[authorityNameList.size()]);
    }

    /**
     * 将当前的权限管理器写入资源
     *
     * @return 是否写入成功
     */
    public boolean writeResource() throws Exception {
        // Writes the shared provider instance, which need not be the object this method is called
        // on.
        return GeneralContext.getEnvProvider().writeResource(getProviderInstance());
    }
}
