/*
 * Holds the platform settings stored in fsconfig.xml and exposes them through FSConfigProvider as
 * one shared instance per environment. getProviderInstance builds that instance lazily. A cluster
 * child node gets an RPC proxy to the main node. The main node and standalone servers create a
 * local object and read the XML file into it, and the main node also registers it as an RPC
 * skeleton. readXML and writeXML map the control, devices, theme, styles and authorization
 * settings to and from the file. The user limits are read once at class load and drive
 * initLoginUserListByType, which trims or seeds the login-user records.
 */
package com.fr.fs;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.platform.msg.MessageHelper;
import com.fr.cluster.rpc.RPC;
import com.fr.file.BaseClusterHelper;
import com.fr.file.XMLFileManager;
import com.fr.fs.auth.AuthenticateObjectType;
import com.fr.fs.auth.AuthorizeAttr;
import com.fr.fs.auth.DefaultAuthenticateObjectType;
import com.fr.fs.base.entity.LoginUser;
import com.fr.fs.base.entity.User;
import com.fr.fs.basic.SystemAttr;
import com.fr.fs.basic.SystemStyle;
import com.fr.fs.basic.Theme;
import com.fr.fs.cache.CompanyRoleCacheImpl;
import com.fr.fs.cache.CustomRoleCacheImpl;
import com.fr.fs.cache.DepartmentCacheImpl;
import com.fr.fs.cache.UserCacheImpl;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.LoginUserControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.control.UserDataControl;
import com.fr.fs.control.UserDataControlFactory;
import com.fr.fs.control.dao.hsqldb.HSQLDBDAOControl;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.control.systemmanager.SystemManagerFavoriteAndADHOC;
import com.fr.fs.device.DeviceInfo;
import com.fr.fs.device.UserDevice;
import com.fr.fs.fun.FSConfigCompatibleProcessor;
import com.fr.fs.plugin.ExtraPlatformClassManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.LicUtils;
import com.fr.stable.ProductConstants;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务器端分布式的FSConfig管理
 */
public class FSConfig extends XMLFileManager implements FSConfigProvider {
    /**
     * Name of the root element that writeXML opens around every other element it writes.
     */
    private static final String XML_TAG = "fsconfig";

    /** 默认用户数量限制,指的是fs默认用户数量 */
    public static final int DEFAULT_USER_LIMIT = 0;

    /** 默认移动端用户数量限制,指的是移动端用户数量 */
    public static final int DEFAULT_MOBILE_USER_AUTH_LIMIT = 0;

    /** 用户个数 */
    private static int userLimit = DEFAULT_USER_LIMIT;

    /** 移动端用户个数 */
    private static int mobileUserAuthLimit = DEFAULT_MOBILE_USER_AUTH_LIMIT;

    /**
     * 判断fs是否使用
     */
    private boolean useFS = false;

    /**
     * Shared instance handed out by getProviderInstance; null means the next call rebuilds it,
     * which the environment listener, release and the initial state all rely on.
     */
    private static FSConfigProvider fsConfig = null;
    /**
     * 默认的的事数据库底层
     */
    private UserDataControl control = HSQLDBDAOControl.getInstance();

    /**
     * Written inside its own systemManagerFavoriteAndADHOCReport element and initialized again
     * after that element is read back.
     */
    private SystemManagerFavoriteAndADHOC sysManagerFvAndAD = SystemManagerFavoriteAndADHOC.getInstance();

    /** 主题管理 */
    private Theme theme = new Theme("default");

    private SystemAttr systemAttr = new SystemAttr();

    /** 默认样式 */
    private SystemStyle systemStyle = new SystemStyle();

    /**
     * 是否需要更新 如果不是 则需要版本升级 如果是 则到达这一步已经是已更新
     */
    private boolean needUpdate = true;

    /** 许可访问主体 */
    private AuthenticateObjectType authenticateObjectType = new DefaultAuthenticateObjectType();


    /** 是否开启移动端设备绑定 */
    private boolean mobileDeviceBinding = false;
    /** 用户使用过的设备列表 用户名与设备列表 <UserDevice></></>一一对应 */
    private Map<String, UserDevice> userDeviceMap = new HashMap<String, UserDevice>();

    private AuthorizeAttr authorizeAttr = new AuthorizeAttr();

    /**
     * Comes from the xmlVersion attribute in readAttr, and is 0 when the attribute is absent.
     */
    private long xmlVersion;

    static {
        // Registered once at class load; clearing the cached instance after an environment switch
        // forces getProviderInstance to read the configuration of the new environment.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            @Override
            public void envChanged() {
                fsConfig = null;
            }
        });
        // 读取授权信息，忽略错误
        byte[] bytes = StableUtils.getBytes();
        // 用户数限制
        try {
            // Null bytes skip the block, and any exception inside it, such as a missing DEADLINE
            // entry, is swallowed; both ways leave the two limits at their defaults of 0.
            if (bytes != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                LicUtils.decode(bytes, baos);
                String config = new String(baos.toByteArray(), "UTF-8");
                JSONObject jo = new JSONObject(config);
                // 激活码未过期时才读取限制
                long deadline = jo.getLong("DEADLINE");
                // DEADLINE is compared as epoch milliseconds against the current clock, so an
                // expired value keeps the defaults.
                long now = Calendar.getInstance().getTimeInMillis();
                if (deadline > now) {
                    // Math.max clamps a negative value to the default, e.g. -5 becomes 0 while 20
                    // stays 20. These static limits are set only here, so they do not change when
                    // the environment changes.
                    userLimit = Math.max(DEFAULT_USER_LIMIT, jo.optInt("FS_USER"));
                    mobileUserAuthLimit = Math.max(DEFAULT_MOBILE_USER_AUTH_LIMIT, jo.optInt("MOBILE_FS_USER"));
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * 获得实例
     */
    public static FSConfig getInstance() {
        // Casts the provider to the concrete class so callers can reach the members that only
        // FSConfig declares.
        return (FSConfig) getProviderInstance();
    }

    /**
     * 获得实例
     */
    public static synchronized FSConfigProvider getProviderInstance() {
        // The method is synchronized on the class, so concurrent first calls build only one
        // instance.
        if (fsConfig != null) {
            return fsConfig;
        }
        // refreshFSConfig assigns fsConfig as a side effect and returns nothing, which is why the
        // field is read again afterwards.
        refreshFSConfig();
        return fsConfig;
    }

    /**
     * 分布式集群的释放
     */
    public static void release() {
        // Only drops the cached instance; the next getProviderInstance call rebuilds it for the
        // current cluster state.
        fsConfig = null;
    }

    private static void refreshFSConfig() {
        // Takes the same class lock that getProviderInstance already holds; Java monitors are
        // reentrant, so this does not block.
        synchronized (FSConfig.class) {
            // 判断是否是集群子节点，子节点不需要重新读配置也就不需要重新生成控制器
            if (isClusterMember()) {
                // 不需要重新读取工程配置信息
                return;
            }
            // Fills the object that isClusterMember just created from fsconfig.xml; a child node
            // never reaches this line because its proxy stands for the main node's instance.
            fsConfig.readXMLFile();
        }
    }

    /**
     * Besides answering the question, this assigns fsConfig for the current cluster state, so it
     * must run before fsConfig is dereferenced.
     */
    private synchronized static boolean isClusterMember() {
        switch (BaseClusterHelper.getClusterState()) {
            // State 0 is handled as a child node: calls go over RPC to the service at the main
            // node's address.
            case 0:
                // 子节点用代理获得主服务的实例
                // 取得服务的ip
                String serviceClusterIP = BaseClusterHelper.getMainServiceIP();
                fsConfig = (FSConfigProvider) RPC.getProxy(FSConfig.class, serviceClusterIP);
                return true;
            case 1:
                // 主节点本地读取配置并注册服务
                fsConfig = new FSConfig();
                RPC.registerSkeleton(fsConfig);
                return false;
            default:
                // 其他情况下都是非集群 即用本地获得
                fsConfig = new FSConfig();
                return false;
        }
    }

    /**
     * 构造函数
     */
    private FSConfig() {

    }

    /**
     * 文件名
     *
     * @return 文件串
     */
    public String fileName() {
        return "fsconfig.xml";
    }

    @Override
    public SystemAttr getSystemAttr() {
        return systemAttr;
    }

    @Override
    public SystemStyle getSystemStyle() {
        return systemStyle;
    }

    @Override
    public void setSystemStyle(SystemStyle systemStyle) {
        this.systemStyle = systemStyle;
    }

    @Override
    public void setSystemAttr(SystemAttr systemAttr) {
        this.systemAttr = systemAttr;
    }

    @Override
    public boolean isUseFS() {
        return useFS;
    }

    @Override
    public void setUseFS(boolean useFS) {
        this.useFS = useFS;
    }

    @Override
    public UserDataControl getControl() {
        return control;
    }

    @Override
    public boolean setControl(UserDataControl control) {
        // The new control is stored before init runs, so it stays in place even when init fails.
        this.control = control;
        boolean res = control.init();
        FSConfigCompatibleProcessor processor = ExtraPlatformClassManager.getInstance().getFsConfigCompatibleProcessor();
        // With a compatibility processor installed, persisting is left to it. Otherwise the config
        // is written through the current environment only when init succeeded, and a failed write
        // turns the result into false.
        if (processor != null){
            processor.compatibleControlSet();
        } else if (res) {
            try {
                // Writes the instance returned by getProviderInstance, not this object directly.
                FRContext.getCurrentEnv().writeResource(getProviderInstance());
            } catch (Exception e) {
                return false;
            }
        }
        return res;
    }

    @Override
    public void clearCache() {
        // The user cache is cleared outside the try, so an exception there propagates. A failure
        // among the later resets is logged and skips the resets after it.
        UserCacheImpl.getInstance().removeAllCache();
        try {
            CustomRoleCacheImpl.getInstance().clearCache();
            CompanyRoleCacheImpl.getInstance().clearCache();
            DepartmentCacheImpl.getInstance().clearCache();
            // 清除当前内存中的职务层级与Custom角色层级
            CompanyRoleControl.getInstance().reset();
            // 清除用户与Custom角色绑定关系的缓存
            CustomRoleControl.getInstance().reset();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    @Override
    public boolean needUpdate() {
        return true;
    }

    @Override
    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    @Override
    public AuthorizeAttr getAuthorizeAttr() {
        return authorizeAttr;
    }

    @Override
    public void setAuthorizeAttr(AuthorizeAttr attr) {
        this.authorizeAttr = attr;
    }

    @Override
    public <T> T getAuthenticateObjectType(Class<? extends T> limitClazz) {
        // Returns the stored type cast to T only when its class is an instance of limitClazz; a
        // null field or a class that does not extend limitClazz gives null.
        if (authenticateObjectType != null && StableUtils.classInstanceOf(authenticateObjectType.getClass(), limitClazz)) {
            return (T) authenticateObjectType;
        }
        return null;
    }

    @Override
    public AuthenticateObjectType getAuthenticateObjectType() {
        return authenticateObjectType;
    }

    @Override
    public void setAuthenticateObjectType(AuthenticateObjectType authenticateObjectType) {
        this.authenticateObjectType = authenticateObjectType;
    }

    @Override
    public boolean isMobileDeviceBinding() {
        return this.mobileDeviceBinding;
    }

    @Override
    public void setMobileDeviceBinding(boolean mobileDeviceBinding) {
        this.mobileDeviceBinding = mobileDeviceBinding;
    }

    @Override
    public void addUserDevice(String userName, UserDevice userDevice) {
        userDeviceMap.put(userName, userDevice);
    }

    @Override
    public void addUserDevice(String userName, DeviceInfo deviceInfo) {
        // Appends the device to the user's existing list, or starts a new list for a user seen for
        // the first time; the map holds one UserDevice per user name.
        UserDevice userDevice = userDeviceMap.get(userName);
        if (userDevice != null) {
            userDevice.addDeviceInfo(deviceInfo);
        } else {
            userDeviceMap.put(userName, new UserDevice(userName, deviceInfo));
        }
    }

    @Override
    public UserDevice getUserDevice(String userName) {
        return userDeviceMap.get(userName);
    }

    @Override
    public UserDevice removeUserDevice(String userName) {
        return userDeviceMap.remove(userName);
    }

    @Override
    public JSONObject getUserDeviceJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Maps every user name to the JSON array of its devices; an empty map gives an empty
        // object.
        for (String userName : userDeviceMap.keySet()) {
            jsonObject.put(userName, userDeviceMap.get(userName).toJSONArray());
        }
        return jsonObject;
    }

    /**
     * 获取FS中用户个数限制
     *
     * @return 用户个数限制
     */
    public int getUserLimit() {
        return userLimit;
    }

    /**
     * 获取移动端中用户个数限制
     *
     * @return 用户个数限制
     */
    public int getMobileUserAuthLimit() {
        return mobileUserAuthLimit;
    }

    /**
     * 依据登录类型从数据库中读取相关的用户列表
     *
     * @param type 登录类型，1为PC端，其他为移动端
     */
    public void initLoginUserListByType(int type) {
        // Login types are bit flags combined with OR. Here 1 means PC and any other value is
        // handled as mobile; FSContext passes 2. The limit comes from the static licence values,
        // so a limit of 0 leaves every stored record untouched.
        List<LoginUser> loginUserList;
        int limit;
        if (type == 1) {
            loginUserList = LoginUserControl.getFSLoginUserList();
            limit = getUserLimit();
        } else {
            loginUserList = LoginUserControl.getMobileLoginUserList();
            limit = getMobileUserAuthLimit();
        }
        // Seeding case: when no record of this type exists yet, the first limit users by user name
        // get the flag, e.g. limit 5 with 3 users marks all 3. A user who already has another type
        // keeps it, e.g. type 2 added to loginType 1 gives 3.
        if (limit > 0 && loginUserList.isEmpty()) {
            try {
                List<User> userList = getControl().getUserDAO().findAllSortByUserName();
                // This local count shadows the static userLimit field; it is the number of users
                // to mark, never more than the users found.
                int userLimit = Math.min(userList.size(), limit);
                for (int i = 0; i < userLimit; i++) {
                    User user = userList.get(i);
                    String userName = user.getUsername();
                    if (LoginUserControl.hasLoginUser(userName)) {
                        LoginUser loginUser = LoginUserControl.getLoginUser(userName);
                        loginUser.setLoginType(loginUser.getLoginType() | type);
                        LoginUserControl.saveOrUpdateLoginUser(loginUser);
                    } else {
                        LoginUserControl.addLoginUser(new LoginUser(userName, type));
                    }
                }
            } catch (Exception e) {
                // An exception logs and ends the loop, so users processed before it keep their
                // changes.
                FRContext.getLogger().error(e.getMessage(), e);
            }
        } else if (limit > 0 && loginUserList.size() > limit) {
            try {
                for (int i = limit; i < loginUserList.size(); i++) {
                    LoginUser loginUser = loginUserList.get(i);
                    // 去掉当前类型的登录标记，保留其他类型
                    int newLoginType = loginUser.getLoginType() ^ type;
                    newLoginType = (loginUser.getLoginType() & newLoginType);
                    if (newLoginType > 0) {
                        loginUser.setLoginType(newLoginType);
                        LoginUserControl.saveOrUpdateLoginUser(loginUser);
                    } else {
                        LoginUserControl.deleteLoginUser(loginUser);
                    }
                }
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * 获取XML文件版本
     *
     * @return xml文件版本
     */
    public long getXmlVersion() {
        return xmlVersion;
    }

    /**
     * 设置xml文件版本
     *
     * @param xmlVersion
     */
    public void setXmlVersion(long xmlVersion) {
        this.xmlVersion = xmlVersion;
    }

    @Override
    public Theme getTheme() {
        return this.theme;
    }

    @Override
    public void setTheme(Theme theme) {
        this.theme = theme;
    }

    /**
     * 获取前台主要需要的参数的Map
     *
     * @param userName 用户名
     * @param userId   用户所在的公司角色节点
     * @return 需要用参数的Map
     * @throws Exception
     */
    public Map<String, Object> getFSParaMap(String userName, long userId) throws Exception {
        // Builds the parameter map for the front end; the attribute objects fill their entries
        // last, so any key they share with the entries above replaces it.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userName", userName);
        map.put("position", UserControl.getInstance().getUserDP(userId));
        // True whenever licence bytes are present; they are not decoded here.
        map.put("isRegiste", !ComparatorUtils.equals(StableUtils.getBytes(), null));
        map.put("registerMail", ProductConstants.BUSINESS_EMAIL);
        map.put("registerUrl", ProductConstants.REGISTER_URL);
        // 注册模块权限
        map.put("hasRegistePrivilege", UserControl.getInstance().hasModulePrivilege(userId, 8L));
        map.put("isLicExist", BaseUtils.checkLicExist());
        // 许可授权类型
        map.put("authenticateType", authenticateObjectType.markType());
        // 模板动态分权
        map.put("templatePrivilegeType", PrivilegeManager.getProviderInstance().getPrivilegeFilterType());
        // 是否启用模板数据运行连接权限
        map.put("dataConnectionAuthority", authorizeAttr.isDataConnectionAuthority());
        // 超级管理员的id
        map.put("isAdmin", userId == -999L);
        // 是否显示锁定提示框
        map.put("forceMessage", MessageHelper.getMessageDataAccessObjectCount() > 2);
        //显示最小权限的模块，不显示全部树表上的根节点
        map.put("roots", getRootInfo(userId).toString());
        // Control type 1 is the same value that readAttr maps to the table-data control.
        map.put("isTableDataUser", control.getControlType() == 1);
        map.put("supportModules", new JSONArray(PlateFactory.supportModules()));
        // 移动端设备绑定情况
        map.put("ismobilebinddev", String.valueOf(this.isMobileDeviceBinding()));
        // 部门最高节点id
        map.put("departmentAllID", CompanyRoleControl.getInstance().getDepartmentAllID());
        // 职务最高节点id
        map.put("postAllID", CompanyRoleControl.getInstance().getPostAllID());
        //fs中的用户限制数量
        map.put("userLimit", getUserLimit());
        //移动端用户限制数量
        map.put("mobileUserAuthLimit", getMobileUserAuthLimit());
        //fs主题文件
        map.put("theme", theme.createJSONObject());
        if (authorizeAttr != null) {
            authorizeAttr.fillAttrToMap(map);
        }
        if (systemStyle != null) {
            systemStyle.fillAttrToMap(map);
        }

            if (systemAttr != null) {
                systemAttr.fillAttrToMap(map);
            }
        return map;
    }

    public JSONObject getRootInfo(long userID) throws Exception {
        // Wraps the user's module root information under the single key "modules".
        JSONObject rootInfo = new JSONObject();
        ModuleControl moduleControl = ModuleControl.getInstance();
        rootInfo.put("modules", moduleControl.getModuleRootShowInfo(userID));
        return rootInfo;
    }

    @Override
    public void readXML(XMLableReader reader) {
        // The reader calls this for the root element and for each child, so one call handles
        // either the root attributes or a single child element. The device map is cleared when the
        // attributes are read, so reading again replaces the devices instead of merging them.
        if (reader.isAttr()) {
            userDeviceMap.clear();
            readAttr(reader);
        }
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            //为之前版本做兼容，必须在读取属性和子节点的兼容
            FSConfigCompatibleProcessor processor = ExtraPlatformClassManager.getInstance().getFsConfigCompatibleProcessor();
            // The compatibility processor sees every child tag before the branches below, and
            // those branches still run afterwards.
            if (processor != null){
                processor.compatibleFSConfigChildNode(reader, tag, this);
            }
            if (("UerDataControl").equals(tag)) {
                // The type attribute, default 0, picks the control implementation, which is
                // initialized right after its content is read; this replaces the control chosen
                // from controlType in readAttr.
                control = UserDataControlFactory.create(reader.getAttrAsInt("type", 0));
                reader.readXMLObject(control);
                control.init();
            } else if (ComparatorUtils.equals("systemManagerFavoriteAndADHOCReport", tag)) {
                reader.readXMLObject(this.sysManagerFvAndAD);
                sysManagerFvAndAD.init();
            } else if ("UserDevice".equals(tag)) {
                UserDevice userDevice = new UserDevice();
                userDevice.readXML(reader);
                // Keyed by the user name stored in the element, so a later element for the same
                // user replaces the earlier one.
                userDeviceMap.put(userDevice.getUsername(), userDevice);
            } else if ("AuthenticateObjectType".equals(tag)) {
                authenticateObjectType = (AuthenticateObjectType) GeneralXMLTools.readXMLable(reader);
            } else if (tag.equals("SystemAttr")) {
                // Each of these branches builds a fresh object before reading, so values from an
                // earlier read do not carry over.
                systemAttr = new SystemAttr();
                systemAttr.readXML(reader);
            } else if (tag.equals("AuthorizeAttr")) {
                authorizeAttr = new AuthorizeAttr();
                authorizeAttr.readXML(reader);
            } else if ("fstheme".equals(tag)) {
                this.theme = new Theme();
                theme.readXML(reader);
            } else if ("SystemStyle".equals(tag)) {
                this.systemStyle = new SystemStyle();
                systemStyle.readXML(reader);
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        // Element order is root attributes, then the favorites element, devices, authentication
        // type, system attributes, authorization, control, theme and style, all nested in the root
        // element that the last end() closes.
        writer.startTAG(XML_TAG);
        writer.attr("useFS", useFS);
        writer.attr("mobileDeviceBinding", mobileDeviceBinding);

        writeSMFavoriteAndADHOCReportXML(writer);
        // Closes the systemManagerFavoriteAndADHOCReport element that the helper opened and left
        // open.
        writer.end();
        writeMobileUserDevices(writer);
        writeAuthenticateObjectType(writer);
        writeSystemAttr(writer);
        writeAuthorizeAttr(writer);
        if (control != null) {
            // This tag spelling must match the one readXML compares against, or the control is not
            // restored on the next read.
            writer.startTAG("UerDataControl");
            writer.attr("type", control.getControlType());
            control.writeXML(writer);
            writer.end();
        }
        if (theme != null) {
            theme.writeXML(writer);
        }
        if (this.systemStyle != null){
            systemStyle.writeXML(writer);
        }
        writer.end();
    }

    private void readAttr(XMLableReader reader) {
        useFS = reader.getAttrAsBoolean("useFS", false);
        // When a compatibility processor is installed, it reads the attributes, and the default
        // mobileDeviceBinding read below is skipped.
        FSConfigCompatibleProcessor processor = ExtraPlatformClassManager.getInstance().getFsConfigCompatibleProcessor();
        if (processor != null){
            processor.compatibleFSConfigAttr(reader, this);
        } else {
            this.setMobileDeviceBinding(reader.getAttrAsBoolean("mobileDeviceBinding", false));
        }

        // 1为数据集用户，其他为内置数据库
        if (reader.getAttrAsInt("controlType", 0) == 1) {
            control = TableDataDAOControl.getInstance();
        } else {
            control = HSQLDBDAOControl.getInstance();
        }
        this.setNeedUpdate(reader.getXMLVersion().needVersionUpdate());

        this.setXmlVersion(reader.getAttrAsLong("xmlVersion", 0L));
    }

    private void writeSystemAttr(XMLPrintWriter writer) {
        if (systemAttr != null) {
            systemAttr.writeXML(writer);
        }
    }

    private void writeAuthorizeAttr(XMLPrintWriter writer) {
        if (authorizeAttr != null) {
            authorizeAttr.writeXML(writer);
        }
    }

    private void writeAuthenticateObjectType(XMLPrintWriter writer) {
        if (authenticateObjectType != null) {
            GeneralXMLTools.writeXMLable(writer, authenticateObjectType, "AuthenticateObjectType");
        }
    }

    private void writeMobileUserDevices(XMLPrintWriter writer) {
        for (String username : userDeviceMap.keySet()) {
            userDeviceMap.get(username).writeXML(writer);
        }
    }

    private void writeSMFavoriteAndADHOCReportXML(XMLPrintWriter writer) {
        // Opens the element without closing it, so writeXML must call writer.end() right after
        // this helper.
        writer.startTAG("systemManagerFavoriteAndADHOCReport");
        this.sysManagerFvAndAD.writeXML(writer);
    }

    /**
     * 写资源文件
     */
    public boolean writeResource() throws Exception {

        // Writes the shared instance through the current environment and returns that call's
        // result.
        return FRContext.getCurrentEnv().writeResource(this.getProviderInstance());
    }

}
