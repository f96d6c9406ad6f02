/*
 * Answers the remote designer's "design_sign_out" cmd: the request's "id" is dropped from the
 * signed-in designers, then true is written back in UTF-8.
 */
package com.fr.web.core.A.B;

import com.fr.web.core.A.A.B;
import com.fr.web.core.A._B;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Signs a remote designer out: the id given at sign-in is no longer accepted.
 */
public class D implements _B {

    @Override
    public String getCMD() {
        return "design_sign_out";
    }

    @Override
    public void A(HttpServletRequest req, HttpServletResponse res, B au, Object LOCK) throws Exception {
        au.signOut(WebUtils.getHTTPRequestParameter(req, "id"));
        PrintWriter writer = WebUtils.createPrintWriter(res, "UTF-8");
        // The answer is true even for an unknown id, since signOut ignores ids it doesn't hold.
        writer.print(true);
        writer.flush();
        writer.close();
    }
}
