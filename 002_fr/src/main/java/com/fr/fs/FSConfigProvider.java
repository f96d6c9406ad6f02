package com.fr.fs;

import com.fr.fs.auth.AuthenticateObjectType;
import com.fr.fs.auth.AuthorizeAttr;
import com.fr.fs.basic.SystemAttr;
import com.fr.fs.basic.SystemStyle;
import com.fr.fs.basic.Theme;
import com.fr.fs.control.UserDataControl;
import com.fr.fs.device.DeviceInfo;
import com.fr.fs.device.UserDevice;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.file.RemoteXMLFileManagerProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Map;

/**
 * 分布式的FSConfig接口
 *
 */
public interface FSConfigProvider extends RemoteXMLFileManagerProvider {

    /**
     * 获得系统配置信息
     *
     * @return
     */
    public SystemAttr getSystemAttr();

    /**
     * Returns the system style that is written to and read from the config file.
     */
    public SystemStyle getSystemStyle();

    /**
     * Sets the system style. It is persisted the next time the config is written.
     */
    public void setSystemStyle(SystemStyle systemStyle);

    /**
     * 设置系统配置信息
     *
     * @param attr
     */
    public void setSystemAttr(SystemAttr attr);

    /**
     * 开启服务器。
     */
    public boolean isUseFS();

    /**
     * 开启关闭服务器。
     */
    public void setUseFS(boolean useFS);

    /**
     * 底层控制。
     */
    public UserDataControl getControl();

    /**
     * 底层控制。
     */
    public boolean setControl(UserDataControl control);

    /**
     * Clears the user, role and department caches and resets the role hierarchies, so they are
     * rebuilt on next use.
     */
    public void clearCache();

    /**
     * 是否需要更新
     *
     * @return 是否更新
     */
    public boolean needUpdate();

    /**
     * 设置是否需要更新标记
     *
     * @param needUpdate 是否需要更新
     */
    public void setNeedUpdate(boolean needUpdate);

    /**
     * 获取权限认证方式
     *
     * @return 权限认证方式
     */
    public AuthorizeAttr getAuthorizeAttr();

    /**
     * 设置权限认证方式
     *
     * @param attr 权限认证方式
     */
    public void setAuthorizeAttr(AuthorizeAttr attr);

    /**
     * 根据类来获取许可访问主体
     *
     * @param limitClazz 类的限制
     * @param <T>        模板类
     * @return 许可访问主体
     */
    public <T> T getAuthenticateObjectType(Class<? extends T> limitClazz);

    /**
     * 获取许可访问主体
     *
     * @return 许可访问主体
     */
    public AuthenticateObjectType getAuthenticateObjectType();

    /**
     * 设置许可访问主体
     *
     * @param authenticateObjectType 许可访问主体
     */
    public void setAuthenticateObjectType(AuthenticateObjectType authenticateObjectType);

    /**
     * 获取移动端设备绑定情况
     *
     * @return 移动设备绑定情况
     */
    public boolean isMobileDeviceBinding();

    /**
     * 设置移动设备绑定情况
     *
     * @param mobileDeviceBinding 移动端设备绑定情况
     */
    public void setMobileDeviceBinding(boolean mobileDeviceBinding);

    /**
     * 为用户添加手机设备信息
     *
     * @param userName   用户名
     * @param userDevice 用户设备
     */
    public void addUserDevice(String userName, UserDevice userDevice);

    /**
     * 为用户添加设备列表里的信息
     *
     * @param username   用户名
     * @param deviceInfo 设备信息
     */
    public void addUserDevice(String username, DeviceInfo deviceInfo);

    /**
     * 获取用户的设备列表
     *
     * @param username 用户名
     * @return 用户的设备列表
     */
    public UserDevice getUserDevice(String username);

    /**
     * 删除用户的设备信息
     *
     * @param username 用户名
     * @return 用户的设备列表
     */
    public UserDevice removeUserDevice(String username);

    /**
     * 获取整个用户设备信息
     *
     * @return
     * @throws com.fr.json.JSONException
     */
    public JSONObject getUserDeviceJSONObject() throws JSONException;


    /**
     * 获取FS中用户个数限制
     *
     * @return 用户个数限制
     */
    public int getUserLimit();

    /**
     * 获取移动端中用户个数限制
     *
     * @return 用户个数限制
     */
    public int getMobileUserAuthLimit();

    /**
     * 刷新用户所占用的license限制，通过类型先从数据库中获取
     *
     * @param type
     */
    public void initLoginUserListByType(int type);

    /**
     * 获取XML文件版本
     *
     * @return xml文件版本
     */
    public long getXmlVersion();

    /**
     * 设置xml文件版本
     *
     * @param xmlVersion
     */
    public void setXmlVersion(long xmlVersion);

    /**
     * 主题文件
     *
     * @return
     */
    public Theme getTheme();

    /**
     * 主题文件
     *
     * @param theme
     */
    public void setTheme(Theme theme);

    /**
     * 获取前台主要需要的参数的Map
     *
     * @param userName 用户名
     * @param userId   用户所在的公司角色节点
     * @return 需要用参数的Map
     * @throws Exception
     */
    public Map<String, Object> getFSParaMap(String userName, long userId) throws Exception;

    /**
     * 根据用户，获取用户对应的信息内容
     *
     * @param userId
     * @return
     * @throws Exception
     */
    public JSONObject getRootInfo(long userId) throws Exception;

    /**
     * 读xml
     *
     * @param reader xml的读对象
     */
    public void readXML(XMLableReader reader);

    /**
     * 写xml
     *
     * @param writer xml的写对象
     */
    public void writeXML(XMLPrintWriter writer);


}
