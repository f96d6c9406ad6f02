package com.fr.web.core.service;

import com.fr.web.core.ActionCMD;

/**
 * The service of op "write": opens reports to be filled in and answers the cmds of their pages,
 * which are those of the page service.
 */
public class WriteService extends ReportletService {

    @Override
    public String actionOP() {
        return "write";
    }

    @Override
    protected ActionCMD[] getActions() {
        return PageService.ACTIONS;
    }
}
