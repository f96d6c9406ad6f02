package com.fr.web.core.A.B;

import com.fr.fs.control.UserControl;
import com.fr.web.core.A.A.B;
import com.fr.web.core.A._B;
import com.fr.web.core.A.kD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Signs a remote designer in with a platform user's name and password, answering the id the
 * designer sends with its later requests.
 */
public class E implements _B {

    @Override
    public String getCMD() {
        return "design_sign_in";
    }

    @Override
    public void A(HttpServletRequest req, HttpServletResponse res, B au, Object LOCK) throws Exception {
        String userName = WebUtils.getHTTPRequestParameter(req, "username");
        // The name and password are checked against the platform users. A failed check is refused
        // before any id is made.
        if (UserControl.getInstance().getUser(userName, WebUtils.getHTTPRequestParameter(req, "password")) == null) {
            throw new kD("invalid user.");
        }
        PrintWriter writer = WebUtils.createPrintWriter(res, "UTF-8");
        // Only the new id is written back, as the whole response body.
        writer.print(au.signIn(userName));
        writer.flush();
        writer.close();
    }
}
