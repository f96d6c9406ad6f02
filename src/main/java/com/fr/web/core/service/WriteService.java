package com.fr.web.core.service;

import com.fr.stable.ArrayUtils;
import com.fr.web.core.ActionCMD;

/**
 * The service of op "write": opens reports to be filled in and answers the cmds of their pages,
 * which are those of the page service and "submit".
 */
public class WriteService extends ReportletService {

    /**
     * Page cmds first, then "submit"; built once, when the class is loaded, from the page
     * service's array.
     */
    private static final ActionCMD[] ACTIONS = ArrayUtils.addAll(PageService.ACTIONS, new ActionCMD[]{new WriteSubmitAction()});

    @Override
    public String actionOP() {
        return "write";
    }

    @Override
    protected ActionCMD[] getActions() {
        return ACTIONS;
    }
}
