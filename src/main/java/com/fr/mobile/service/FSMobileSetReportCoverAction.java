package com.fr.mobile.service;

import com.fr.fs.web.service.FSMainSetReportCoverAction;

/**
 * Sets the cover images the mobile app shows for folders, reports, links, processes and BI
 * reports; the same as the platform's own cover setting, reached through the mobile service.
 */
public class FSMobileSetReportCoverAction extends FSMainSetReportCoverAction {
}
