package com.fr.web.core.cmd;

import com.fr.web.core.ActionCMD;
import com.fr.web.core.cmd.support.CmdParams;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A cmd the designer sends: it answers from the request alone, so a service runs it as an
 * action with empty params and no operator.
 */
public interface CmdHandler extends ActionCMD {

    /**
     * Answers the request.
     *
     * @param req      the request
     * @param res      the response
     * @param params   more parameters of the cmd
     * @param operator what the cmd acts on, may be null
     * @throws Exception when the cmd fails
     */
    void process(HttpServletRequest req, HttpServletResponse res, CmdParams params, Object operator) throws Exception;

    @Override
    default void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // The session id is dropped. Each call gets new empty params and a null operator, so
        // process can rely on neither.
        process(req, res, new CmdParams(), null);
    }
}
