/*
 * Serves the fs_remote_design op by handing each request to the first handler in HANDLERS whose
 * getCMD matches the cmd parameter. Each handler gets the request, the response, Ð and one shared
 * lock object.
 */
package com.fr.web.core.A.B;

import com.fr.web.core.A.T;
import com.fr.web.core.A._B;
import com.fr.web.core.A.kD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *         路径/fs_remote_design
 */
public class FsRemoteDesignAction extends T {

    /**
     * This one static lock is shared by all requests, so SaveReportAction can run only one save at
     * a time across the whole server.
     */
    private static final Object LOCK = new Object();

    private static _B HANDLERS[] = {
            new EnvGetRoleAction(),// 设计器获取数据源权限
            new E(),
            new D(),
            new SaveReportAction(),// 设计器编辑完毕保存报表使用
            new CheckFilePrivilegeAction(),
    };

    @Override
    public String actionOP() {
        return "fs_remote_design";
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String cmd = WebUtils.getHTTPRequestParameter(req, "cmd");
        try {
            // 调用具体的类处理请求
            for (int i = 0; i < HANDLERS.length; i++) {
                _B handler = HANDLERS[i];
                // The match ignores case, and the loop stops at the first hit. If no command
                // matches, nothing is written to the response.
                if (handler.getCMD().equalsIgnoreCase(cmd)) {
                    handler.A(req, res, Ð, LOCK);
                    break;
                }
            }
        } catch (Exception e) {
            // Any handler failure is rethrown as kD with the command name in the message, for
            // example "design_save_report error".
            throw new kD(cmd + " error", e);
        }
    }
}
