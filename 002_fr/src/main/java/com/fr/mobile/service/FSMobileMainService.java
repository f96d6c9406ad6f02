/*
 * Routes requests whose op is fs_mobile_main to the mobile action commands. Each process call
 * first initialises data through FSContext, then passes the request, the response and a fixed
 * array of actions to the dispatcher's no-session-ID handling. The array is built once in the
 * static initializer and shared by every instance.
 */
package com.fr.mobile.service;

import com.fr.fs.FSContext;
import com.fr.fs.web.service.AbstractFSAuthService;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMobileMainService extends AbstractFSAuthService {
    private static ActionNoSessionCMD[] actions;

    public FSMobileMainService() {
    }

    public String actionOP() {
        return "fs_mobile_main";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        FSContext.initData();
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
    }

    static {
        // Seventeen actions are registered. A command is reachable through this service only if an
        // instance of its action is in this array.
        actions = new ActionNoSessionCMD[]{new FSMainIsOKForMobileAction(), new FSMobileLoginAction(), new FSMobileBindOrUnBindDevAction(), new FSMobileBindDevAction(), new FSMobileUnBindDevAction(), new FSMobileUserDeviceInfoAction(), new FSMobileIsDevBindAction(), new FSMobileBindSingleDevAction(), new FSMobileQRCodeAction(), new FSMobileSaveLaunchImageAction(), new FSMobileInitDataAction(), new FSMobileGetLaunchImageAction(), new FSMobileSetReportCoverAction(), new FSMobileGetReportCoverAction(), new FSMobileGetCoverSubEntriesAction(), new FSMobileNameCIDAction(), new FSMobileUploadAttachAction()};
    }
}
