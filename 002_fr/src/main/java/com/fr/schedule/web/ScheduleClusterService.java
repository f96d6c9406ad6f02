/*
 * Routes requests whose op is schedule_cluster to three actions that need no session.
 */
package com.fr.schedule.web;

import com.fr.stable.fun.impl.NoSessionIDService;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 集群相关的CMD分发到这里，这些CMD的访问不需要session
 *
 */
public class ScheduleClusterService extends NoSessionIDService {

    /**
     * The service instance holds these action objects, and every request it handles reuses them.
     */
    private ActionNoSessionCMD[] actions = {
            new ClusterStartMainManagersAction(),
            new ScheduleAouTaskAction(),
            new ScheduleSetFileNameAction(),
    };

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        // The op argument is not used here; the dispatcher alone chooses which action runs.
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
    }

    @Override
    public String actionOP() {
        return "schedule_cluster";
    }

}
