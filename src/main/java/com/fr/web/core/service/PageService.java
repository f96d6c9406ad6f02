package com.fr.web.core.service;

import com.fr.web.core.A.RemoveLogAction;
import com.fr.web.core.A.SheetPositionAction;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.cmd.DesignFileExistsCMD;
import com.fr.web.core.cmd.JsonReadCMD;
import com.fr.web.core.cmd.PreviewPageInitCMD;
import com.fr.web.core.cmd.PrivilegeRoleCMD;
import com.fr.web.core.cmd.RefreshDataCMD;
import com.fr.web.core.cmd.RegInfoCMD;
import com.fr.web.core.cmd.StoreProcedureListCMD;

/**
 * The service of op "page": opens reports shown page by page and answers the cmds of their
 * pages and of the designer.
 */
public class PageService extends ReportletService {

    /**
     * The cmds of a report page; the write service answers them too.
     */
    static final ActionCMD[] ACTIONS = new ActionCMD[]{
            new JsonReadCMD(),
            new PreviewPageInitCMD(),
            new RefreshDataCMD(),
            new RegInfoCMD(),
            new PrivilegeRoleCMD(),
            new DesignFileExistsCMD(),
            new StoreProcedureListCMD(),
            new SheetPositionAction(),
            new RemoveLogAction()
    };

    @Override
    public String actionOP() {
        return "page";
    }

    @Override
    protected ActionCMD[] getActions() {
        // This is the same array the write service builds its actions from, so a cmd added or
        // removed here changes what both the page and write ops answer.
        return ACTIONS;
    }
}
