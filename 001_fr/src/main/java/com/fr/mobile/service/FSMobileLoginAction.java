/*
 * Handles the mobile "login" command. When device binding is off, it defers entirely to the base
 * login. When binding is on, it looks up the device record for the submitted user name. With no
 * record, it runs the base login and, if that authenticated, binds the device as allowed and saves
 * the config. With a matching MAC it logs in normally. Otherwise it records the device as not
 * allowed, saves, and answers with a JSON flag without logging in. On success it writes a JSON map
 * of home page, charset, server MAC, user type and licence fields.
 */
package com.fr.mobile.service;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.control.UserControl;
import com.fr.fs.device.DeviceInfo;
import com.fr.fs.device.UserDevice;
import com.fr.fs.privilege.auth.FSAuthenticationManager;
import com.fr.fs.web.service.AbstractFSAuthService;
import com.fr.fs.web.service.FSLoadLoginAction;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONObject;
import com.fr.stable.CodeUtils;
import com.fr.stable.LicUtils;
import com.fr.stable.StringUtils;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 移动BI登陆相关Service
 */
public class FSMobileLoginAction extends FSLoadLoginAction{

    private static final String MAC_ADDRESS = "macaddress";
    private static final String DEV_NAME = "devname";
    private static final String FR_USERNAME = "fr_username";

    public String getCMD() {
        return "login";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception{
        boolean needBinding = FSConfig.getProviderInstance().isMobileDeviceBinding();
        //无需设备绑定直接登陆移动BI
        if(!needBinding){
            // Returning here skips reading the device parameters entirely.
            super.actionCMD(req, res);
            return;
        }

        String macAddress = WebUtils.getHTTPRequestParameter(req, MAC_ADDRESS);
        String devName = WebUtils.getHTTPRequestParameter(req, DEV_NAME);
        String frUserName = WebUtils.getHTTPRequestParameter(req, FR_USERNAME);

        // The lookup is keyed by the fr_username request parameter. A null result is treated as
        // this user's first login.
        UserDevice userDevice = FSConfig.getProviderInstance().getUserDevice(frUserName);

        if(userDevice == null){
            //第一次登录为用户和该手机绑定
            super.actionCMD(req, res);
            // The binding is added only if the base login produced an authentication. A failed
            // first login leaves the user unbound, so the next attempt is again treated as a first
            // login.
            if(FSAuthenticationManager.exAuth4FineServer(req) != null) {
                // The flag is true here, marking the device as allowed, and false for the rejected
                // device below.
                DeviceInfo deviceInfo = new DeviceInfo(macAddress, devName, true);
                FSConfig.getProviderInstance().addUserDevice(frUserName, deviceInfo);
                // The config provider is written back through the current environment so the new
                // binding is stored.
                FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());
            }

        }else if(userDevice.matchMacAddress(macAddress)){
            //正常登录
            super.actionCMD(req, res);
        }else{
            //未经授权的移动设备禁止登录
            DeviceInfo deviceInfo = new DeviceInfo(macAddress, devName, false);
            // A rejected device is still recorded, with the flag false, and saved before the
            // response is written.
            FSConfig.getProviderInstance().addUserDevice(frUserName, deviceInfo);
            FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());

            PrintWriter writer = WebUtils.createPrintWriter(res);
            // The base login is never called on this branch, so the client gets only this fixed
            // JSON and no session.
            writer.print("{\"devunsupport\" : true}");
            writer.flush();
            writer.close();
        }
    }

    @Override
    protected void signOnSuccess(HttpServletRequest req, HttpServletResponse res, PrintWriter writer, String report4FormTemplate) throws IOException{
        JSONObject fsParaMap = null;
        try{
            // If building the map fails, the error is logged and fsParaMap stays null.
            // PrintWriter.print then writes the text "null".
            fsParaMap = getFSParaMap(req, ServiceUtils.getCurrentUserID(req));
        }catch(Exception e){
            FRLogger.getLogger().error(e.getMessage());
        }
        writer.print(fsParaMap);
    }

    protected PrintWriter createWriter(HttpServletResponse res) throws Exception{
        return WebUtils.createPrintWriter(res, "GBK");
    }

    protected JSONObject getFSParaMap(HttpServletRequest request, long userId) throws Exception {
        JSONObject jo = new JSONObject();
        // The home page URL carries the timestamp from getCheckTimestamp, which also stores that
        // timestamp in the session.
        jo.put("homePageUrl", UserControl.getInstance().getHomePageURL(userId, getCheckTimestamp(request), WebUtils.getDevice(request)));
        jo.put("encoding", ConfigManager.getProviderInstance().getServerCharset());
        jo.put(MAC_ADDRESS, GeneralUtils.getMacAddress());
        // isTableDataUser is true only when the control type equals 1.
        jo.put("isTableDataUser", FSConfig.getProviderInstance().getControl().getControlType() == 1);
        jo.put("authType", FSConfig.getProviderInstance().getAuthenticateObjectType().markType());
        // isAdmin is true only when the current user id equals -999.
        jo.put("isAdmin", ServiceUtils.getCurrentUserID(request) == -999L);
        JSONObject licInfo = LicUtils.getJsonFromLic();
        // The licence fields are added only when licence JSON is available.
        if(licInfo != null){
            jo.put("projectname", licInfo.optString("PROJECTNAME"));
            jo.put("companyname", licInfo.optString("COMPANYNAME"));
            jo.put("licmac", licInfo.optString("MACADDRESS"));
        }
        return jo;
    }

    protected String getCheckTimestamp(HttpServletRequest req){
        // The current time's Date.toString() is stored in the session as both key and value. It is
        // stored even when notchecked is true, but an empty string is returned in that case.
        String timestamp = Calendar.getInstance().getTime().toString();
        req.getSession().setAttribute(timestamp, timestamp);
        String notChecked = WebUtils.getHTTPRequestParameter(req, "notchecked");

        // Boolean.valueOf(String) is true only for "true" in any case. A null or any other value
        // keeps the timestamp.
        if(Boolean.valueOf(notChecked)){
            timestamp = StringUtils.EMPTY;
        }
        return timestamp;
    }

    /**
     * The raw password is tried first. Because of the short-circuiting OR, the
     * customPasswordEncode form is tried only if the raw one fails.
     */
    @Override
    protected boolean dealLoginInfo(HttpServletRequest request, HttpServletResponse response, String username, String password, boolean rememberMe) throws Exception {
        //原密码登陆尝试
        return AbstractFSAuthService.dealMobileLoginInfo(request, response, username, password)
                //现密码登陆
                ||AbstractFSAuthService.dealMobileLoginInfo(request, response, username, CodeUtils.customPasswordEncode(password));
    }
}
