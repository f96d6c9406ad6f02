package com.fr.privilege.base;

import com.fr.stable.privilege.PrivilegeVoteProvider;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A vote on one request: isPermitted carries the outcome, and action is the handler for a denied
 * request.
 */
public interface PrivilegeVote extends PrivilegeVoteProvider {

    /**
     * @return 允许返回True, 拒绝返回False
     */
    boolean isPermitted();

    /**
     * 当权限拒绝时触发
     *
     * @param request  请求
     * @param response 返回
     * @throws Exception 异常
     */
    void action(HttpServletRequest request, HttpServletResponse response) throws Exception;
}
