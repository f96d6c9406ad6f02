/*
 * Serves op "fs_set_auth", the lookups behind privilege settings, by preparing data through
 * FSContext and then dispatching the request to one of the actions built at class load.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSContext;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The platform's service for op "fs_set_auth": hands the request to its action for the cmd.
 */
public class FSSetAuthService extends AbstractFSAuthService {
    /**
     * Shared by all instances and set once by the static block.
     */
    private static ActionCMD[] actions;

    public String actionOP() {
        return "fs_set_auth";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        FSContext.initData();
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
    }

    static {
        // process checks no privilege itself; FSSetAuthGetEntryUsersAction, one of these twelve
        // actions, checks the user's module privilege on its own and throws NoPrivilegeException
        // when the user lacks it.
        actions = new ActionCMD[]{new FSSetAuthGetAllEmployeeAction(), new FSSetAuthGetAllUserAction(), new FSSetAuthGetCompanyRoleAuthAction(), new FSSetAuthGetCompanyRolePostAction(), new FSSetAuthGetConnectionInfo(), new FSSetAuthGetEntryUsersAction(), new FSSetAuthGetFilterDPUsersAction(), new FSSetAuthGetFilterPostsAction(), new FSSetAuthGetFilterUserInfoAction(), new FSSetAuthGetHttpProviderAction(), new FSSetAuthGetSpecialDepartAction(), new FSSetAuthGetTemplatePrivilegeAction()};
    }
}
