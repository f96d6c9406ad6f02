/*
 * Handles the mobile login command and adds a device-binding check around the inherited login flow
 * when binding is switched on in the server configuration. When binding is off, or the user's
 * stored devices match the MAC address sent, the request goes straight to the parent login. A user
 * with no stored devices logs in through the parent and, once authenticated, has the sending
 * device stored as bound. An unmatched device is stored as unapproved and answered with a JSON
 * flag instead of a login. The overridden signOnSuccess writes the JSON built by getFSParaMap,
 * whose home page URL carries the timestamp that getCheckTimestamp registers in the session.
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
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMobileLoginAction extends FSLoadLoginAction {
    public FSMobileLoginAction() {
    }

    public String getCMD() {
        return "login";
    }

    /**
     * Reads the MAC address, device name and user name from request parameters. With binding on,
     * the user's stored UserDevice picks the path: null leads to login then bind, a match leads to
     * plain login, and anything else leads to rejection.
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        if (!FSConfig.getProviderInstance().isMobileDeviceBinding()) {
            super.actionCMD(req, res);
        } else {
            String macAddress = WebUtils.getHTTPRequestParameter(req, "macaddress");
            String devName = WebUtils.getHTTPRequestParameter(req, "devname");
            String username = WebUtils.getHTTPRequestParameter(req, "fr_username");
            UserDevice iud = FSConfig.getProviderInstance().getUserDevice(username);
            if (iud == null) {
                super.actionCMD(req, res);
                // The parent call has already written its response. A null authentication here
                // means the request has no authenticated user, so no device is bound and the
                // method ends.
                if (FSAuthenticationManager.exAuth4FineServer(req) == null) {
                    return;
                }

                // first successful login binds the device automatically
                FSConfig.getProviderInstance().addUserDevice(username, new DeviceInfo(macAddress, devName, true));
                // Writes the updated provider through the current environment so the new binding
                // is kept in the stored configuration; the rejected-device branch does the same
                // write.
                FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());
            } else if (iud.matchMacAddress(macAddress)) {
                super.actionCMD(req, res);
            } else {
                // unknown device: record it as not yet approved and reject the login
                FSConfig.getProviderInstance().addUserDevice(username, new DeviceInfo(macAddress, devName, false));
                FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());
                PrintWriter writer = WebUtils.createPrintWriter(res);
                // The rejection body is a fixed JSON object, and no login result is sent on this
                // path.
                writer.print("{\"devunsupport\" : true}");
                writer.flush();
                writer.close();
            }
        }
    }

    /**
     * Writes the parameter map for the current user. If building it throws, only the message is
     * logged and jo stays null, so PrintWriter.print(Object) writes the text "null".
     */
    protected void signOnSuccess(HttpServletRequest req, HttpServletResponse res, PrintWriter writer, String validate) throws IOException {
        JSONObject jo = null;

        try {
            jo = this.getFSParaMap(req, ServiceUtils.getCurrentUserID(req));
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage());
        }

        writer.print(jo);
    }

    protected PrintWriter createWriter(HttpServletResponse res) throws Exception {
        // Writers created through this hook use the GBK charset.
        return WebUtils.createPrintWriter(res, "GBK");
    }

    /**
     * Collects what the client gets after login: the home page URL, the server charset, this
     * server's MAC address, whether the control type is 1, the authentication mark type, and
     * whether the current user ID equals -999. The license project, company and MAC entries are
     * added only when license JSON exists; optString keeps missing keys from throwing.
     */
    protected JSONObject getFSParaMap(HttpServletRequest request, long userId) throws Exception {
        JSONObject jo = new JSONObject();
        jo.put("homePageUrl", UserControl.getInstance().getHomePageURL(userId, this.getCheckTimestamp(request), WebUtils.getDevice(request)));
        jo.put("encoding", ConfigManager.getProviderInstance().getServerCharset());
        jo.put("macaddress", GeneralUtils.getMacAddress());
        jo.put("isTableDataUser", FSConfig.getProviderInstance().getControl().getControlType() == 1);
        jo.put("authType", FSConfig.getProviderInstance().getAuthenticateObjectType().markType());
        jo.put("isAdmin", ServiceUtils.getCurrentUserID(request) == -999L);
        JSONObject licJSON = LicUtils.getJsonFromLic();
        if (licJSON != null) {
            jo.put("projectname", licJSON.optString("PROJECTNAME"));
            jo.put("companyname", licJSON.optString("COMPANYNAME"));
            jo.put("licmac", licJSON.optString("MACADDRESS"));
        }

        return jo;
    }

    /**
     * Builds a timestamp from the Date.toString text of the current time and stores it in the
     * session, using it as both key and value. When notchecked parses as true the caller gets ""
     * instead, but the session entry is still added. For example, notchecked=TRUE yields "", while
     * an absent value or "yes" yields the timestamp because Boolean.valueOf returns false for
     * both.
     */
    protected String getCheckTimestamp(HttpServletRequest request) {
        String timeStamp = Calendar.getInstance().getTime().toString();
        request.getSession().setAttribute(timeStamp, timeStamp);
        if (Boolean.valueOf(WebUtils.getHTTPRequestParameter(request, "notchecked"))) {
            timeStamp = "";
        }

        return timeStamp;
    }

    /**
     * Because || short-circuits, the encoded attempt runs only when the plain one returns false;
     * either success counts as a login.
     */
    protected boolean dealLoginInfo(HttpServletRequest req, HttpServletResponse res, String username, String password, boolean checkUserName) throws Exception {
        // try the password as sent, then in its custom-encoded form
        return AbstractFSAuthService.dealMobileLoginInfo(req, res, username, password) || AbstractFSAuthService.dealMobileLoginInfo(req, res, username, CodeUtils.customPasswordEncode(password));
    }
}
