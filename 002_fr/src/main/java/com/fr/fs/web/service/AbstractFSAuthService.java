/*
 * Logs users into the platform and reports which user the current request belongs to. Desktop and
 * mobile login each try the given password first and then its CodeUtils.customPasswordEncode form.
 * Each attempt runs doAuthenticate, which handles the root manager, the configured authenticate
 * object and the need-password flag. It then runs doUsernamePasswordAuth, which also requires a
 * matching local user, and finally doUserLogin, which loads privileges into the HTTP session.
 * getFSVote falls back to cookie credentials when the request is not yet authenticated, and
 * syncUserID refreshes the stored authentication when the user's id has changed.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.FSRegisterForBI;
import com.fr.fs.auth.AuthenticateObjectType;
import com.fr.fs.base.FSManager;
import com.fr.fs.base.entity.User;
import com.fr.fs.base.entity.UserInfo;
import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.auth.AuthenticateResult;
import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.privilege.auth.FSAuthenticationManager;
import com.fr.fs.privilege.auth.FailResult;
import com.fr.fs.privilege.auth.SuccessResult;
import com.fr.fs.privilege.auth.UserNamePassWordFSAuthenticationProvider;
import com.fr.fs.privilege.base.FServicePrivilegeLoader;
import com.fr.fs.privilege.entity.DaoFSAuthentication;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.privilege.Authentication;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.PrivilegeManagerProvider;
import com.fr.privilege.authentication.CommonAuthentication;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.session.PrivilegeInfoSessionMananger;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.impl.NoSessionIDService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * fs 权限系统的相关验证;
 */
public abstract class AbstractFSAuthService extends NoSessionIDService {


    /**
     * 从http请求里取出FSVote
     * @param req        请求
     * @param res        响应
     * @return 当前请求的vote
     */
    protected PrivilegeVote getFSVote(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Looks up the platform authentication already attached to the request; null means nobody
        // is logged in yet.
        FSAuthentication auth = FSAuthenticationManager.exAuth4FineServer(req);
        if (auth == null) {//当前请求未认证时尝试用cookie登录
            // A cookie login may attach an authentication to the session, so the lookup is
            // repeated; if it still finds nothing, null is passed to the keeper's access.
            dealCookie(req, res);
            auth = FSAuthenticationManager.exAuth4FineServer(req);
        }
        return FSManager.getFSKeeper().access(auth);
    }


    public static void dealCookie(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // UserInfo reads the name and password from the request; blank values make the login
        // return false without touching the session. Because force is false, a successful cookie
        // login also updates the user control, as a normal login does.
        UserInfo userInfo = new UserInfo(req);
        dealLoginInfo(req, res, userInfo.getUsername(), userInfo.getPassword(), false);
    }

    /**
     * 登录
     * @param req           请求
     * @param res           响应
     * @param userName      用户名
     * @param password      密码
     * @param force         是否强制登录
     * @return    是否登录成功
     * 
     * @throws Exception
     */
    public static boolean dealLoginInfo(HttpServletRequest req, HttpServletResponse res, String userName, String password, boolean force) throws Exception {
        // The || short-circuits, so the encoded password is tried only when the plain one fails,
        // and a stored password in either form is accepted. Each attempt runs the full
        // authentication, including the configured authenticate object.
        return dealWithLoginInfo(req, res, userName, password, force) || dealWithLoginInfo(req, res, userName, CodeUtils.customPasswordEncode(password), force);
    }

    private static boolean dealWithLoginInfo(HttpServletRequest req, HttpServletResponse res, String userName, String password, boolean force) throws Exception {
        //验证用户密码是否为空
        if (StringUtils.isBlank(userName) || StringUtils.isBlank(password)){
            return false;
        }

        UserNamePassWordFSAuthenticationProvider usernamePasswordFSAuthenticationProvider = UserNamePassWordFSAuthenticationProvider.getInstance();
        // The provider returned by getInstance is switched to desktop mode here and to mobile mode
        // in the mobile path, so this flag has to be set on every call before authenticating.
        usernamePasswordFSAuthenticationProvider.setIsMobileAuth(false);
        AuthenticateResult result = doAuthenticate(new UsernamePasswordAuthentication(userName, password), usernamePasswordFSAuthenticationProvider, force);

        if (result.success()) {
            // force is passed through, so a forced login skips the user-control update in
            // doUserLogin.
            doUserLogin(req, res, result.getFSAuthentication(), userName, force);
            return true;
        }
        return false;
    }

    private static void doUserLogin(HttpServletRequest request, HttpServletResponse response, FSAuthentication authentication, String userName, boolean force) throws Exception {
        // Creates the session if it is missing, because the privileges and the authentication are
        // stored on it.
        HttpSession session = request.getSession(true);
        UserControl control = UserControl.getInstance();
        long userId = authentication.getUserInfo().getId();
        // The privilege loader is built from the role names and DP data looked up by the user's
        // id, then handed to PrivilegeInfoSessionMananger.login together with the session and the
        // response.
        FServicePrivilegeLoader loginFServicePrivilegeLoader = new FServicePrivilegeLoader(userName, control.getAllSRoleNames(userId),
                control.getUserDP(userId));
        PrivilegeInfoSessionMananger.login(loginFServicePrivilegeLoader, session, response);
        session.setAttribute("fr_fs_auth_key", authentication);
        //自定义登录直接返回成功不做userControl的更新
        if (force) {
            return;
        }
        // Runs only when force is false. Mobile logins always call this with force true, so they
        // never reach this line.
        control.login(userId);
    }

    /**
     * 移动认证登录
     *
     * @param request
     * @param response
     * @param userName
     * @param password
     * @return
     */
    public static boolean dealMobileLoginInfo(HttpServletRequest request, HttpServletResponse response, String userName, String password)
            throws Exception {
        return dealWithMobileLoginInfo(request, response, userName, password) || dealWithMobileLoginInfo(request, response, userName, CodeUtils.customPasswordEncode(password));
    }

    private static boolean dealWithMobileLoginInfo(HttpServletRequest request, HttpServletResponse response, String userName, String password)
            throws Exception {
        if (StringUtils.isBlank(userName) || StringUtils.isBlank(password)) {
            return false;
        }

        UsernamePasswordAuthentication commonAuthentication = new UsernamePasswordAuthentication(userName, password);
        UserNamePassWordFSAuthenticationProvider usernamePasswordFSAuthenticationProvider = UserNamePassWordFSAuthenticationProvider.getInstance();
        usernamePasswordFSAuthenticationProvider.setIsMobileAuth(true);
        // Authenticates with force false, so when FS support is off, a mobile login by a non-root
        // user fails. After a success, the session step is called with force true, which skips the
        // user-control update.
        AuthenticateResult result = doAuthenticate(commonAuthentication, usernamePasswordFSAuthenticationProvider, false);

        if (result.success()) {
            doUserLogin(request, response, result.getFSAuthentication(), userName, true);
            return true;
        }
        return false;
    }

    /**
     * 登录验证
     * @param commonAuthentication      封装用户名密码的
     * @param fsAuthenticationProvider  登录验证
     * @param force                 强制登录
     * @return AuthenticateResult了
     * @throws Exception exception
     */
    public static AuthenticateResult doAuthenticate(CommonAuthentication commonAuthentication, UserNamePassWordFSAuthenticationProvider fsAuthenticationProvider, boolean force) throws Exception {
        //先通过第三方判断是否能登录
    	String userName = commonAuthentication.getUserName();
    	String password = commonAuthentication.getPassWord();
    	boolean needPassword = true;
        // The root manager, matched by both name and password, skips the FS support check and the
        // authenticate object and always needs a password. For example, with FS unsupported and
        // force false, any non-root user fails at once.
        if (!isRootUser(userName, password)) {
            if (!FSRegisterForBI.isSupportFS() && !force) {
                return new FailResult("No User & Password Exist!");
            }
            // A configured authenticate object can reject the credentials outright. It can also
            // accept them and report that no password check is needed, which turns needPassword
            // off for the provider.
            AuthenticateObjectType authenticateObjectType = FSConfig.getProviderInstance().getAuthenticateObjectType();
            if (authenticateObjectType != null) {
                if (!authenticateObjectType.authentication(commonAuthentication)) {
                	return new FailResult("No User & Password Exist!");
                }
                needPassword = !authenticateObjectType.authenticationWithoutPassword();
            }
        }
        // Set on the provider just before authenticate, so the value from this call governs the
        // check that follows.
        fsAuthenticationProvider.setNeedPassword(needPassword);
        return doUsernamePasswordAuth(commonAuthentication,fsAuthenticationProvider);
    }

    /**
     * 进行用户名密码登录认证
     */
    private static AuthenticateResult doUsernamePasswordAuth(Authentication commonAuthentication, UserNamePassWordFSAuthenticationProvider fsAuthenticationProvider) throws Exception {
        AuthenticateResult result;
    	if(!fsAuthenticationProvider.authenticate(commonAuthentication)){
    		result = new FailResult("No User & Password Exist!");
    	} else {
    		// 保证认证成功后本地用户存在,内置账号登录成功不存在本地账号
        	User user = UserControl.getInstance().getByUserName(GeneralUtils.objectToString(commonAuthentication.getPrincipal()));
        	if (user != null) {
	        	// The resulting authentication takes the id, name and password from the local user
	        	// record, not from the submitted credentials. The root flag and the authorities
	        	// come from the checked credentials.
	        	UserInfo userInfo = new UserInfo(user.getId(), user.getUsername(), user.getPassword());
	    		DaoFSAuthentication daoFSAuth = new DaoFSAuthentication(userInfo);
	    		daoFSAuth.setRoot(commonAuthentication.isRoot());
	    		daoFSAuth.setAuthenticated(true);
	    		daoFSAuth.setAuthorities(commonAuthentication.getAuthorities()); 
	    		result = new SuccessResult(daoFSAuth);
        	} else {
        		result = new FailResult("No User & Password Exist!");
        	}
    	}
        return result;
    }

    private static boolean isRootUser(String username, String password) {
        PrivilegeManagerProvider provider = PrivilegeManager.getProviderInstance();
        // Root is recognised only when the name equals the configured root manager name and
        // UserControl confirms the password; the name alone is not enough.
        return ComparatorUtils.equals(username, provider.getRootManagerName())
                && UserControl.isRootManagerPasswordMatch(password);
    }

    public static boolean isSupportFS() {
        return FSRegisterForBI.isSupportFS();
    }

    /**
     * 同步用户id, 认证信息中的id与当前用户id不一致时刷新认证.
     *
     * @param req    请求
     */
    protected void syncUserID(HttpServletRequest req) throws Exception {
        FSAuthentication auth = FSAuthenticationManager.exAuth4FineServer(req);

        if (auth == null) {
            return;
        }
        UserInfo info = auth.getUserInfo();
        String userName = info.getUsername();
        // The user's current id is looked up by name, then the record by that id. The
        // authentication is refreshed only when such a record exists and its id differs from the
        // stored one.
        Long curUserID = UserControl.getInstance().getUser(userName);

        User user = UserControl.getInstance().getUser(curUserID.longValue());
        if (user == null) {
            return;
        }

        if (user.getId() == info.getId()) {
            return;
        }

        FSAuthenticationManager.refreshAuth4FineServer(req, user.getId());
    }

    public static String getUserShowName(HttpServletRequest req) throws Exception {
        FSAuthentication fsAuthentication = FSAuthenticationManager.exAuth4FineServer(req);
        String userName = fsAuthentication.getUserInfo().getUsername();
        User user = UserControl.getInstance().getByUserName(userName);
        // Requires a logged-in request and a local user with that name; returns the real name when
        // it is non-empty, otherwise the login name.
        String name = user.getRealname();
        if (StringUtils.isNotEmpty(name)) {
            return name;
        }
        return userName;
    }
}
