package com.fr.chart.web;

import com.fr.stable.fun.impl.NoSessionIDService;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The service of op "chart": the chart actions the browser client asks for without a report
 * session, such as a map's SVG (cmd "map_getsvg").
 */
public class ChartService extends NoSessionIDService {

    /**
     * Only the actions listed here are reachable through this service; a new cmd needs its action
     * added.
     */
    private final ActionNoSessionCMD[] actions = {
            new ChartGetSvgAction()
    };

    @Override
    public String actionOP() {
        return "chart";
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        // The op is always "chart" here, so only the actions are passed on.
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
    }
}
