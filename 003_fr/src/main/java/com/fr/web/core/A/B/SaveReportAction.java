/*
 * Saves a template sent from the designer under design_save_report. It resolves the user from the
 * id parameter, checks the file privilege, and rejects ".." path segments. Then, while holding the
 * dispatcher's shared lock, it checks the file state with TB.A and writes the request body. The
 * file extension chooses how the body is stored: .cpt as a decoded workbook, .frm or .form through
 * the form module, and anything else as raw UTF-8 text. A failed privilege check or a read-only
 * file returns without writing any response body.
 */
package com.fr.web.core.A.B;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.io.IOFile;
import com.fr.base.io.XMLEncryptUtils;
import com.fr.form.FormOperator;
import com.fr.general.http.HttpClient;
import com.fr.io.TemplateWorkBookIO;
import com.fr.main.impl.WorkBook;
import com.fr.plugin.ExtraClassManager;
import com.fr.stable.StableUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.core.A.TB;
import com.fr.web.core.A._B;
import com.fr.web.core.A.kD;
import com.fr.web.utils.WebUtils;

import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 保存报表时调用。
 */
public class SaveReportAction implements _B {

    @Override
    public void A(HttpServletRequest req, HttpServletResponse res, com.fr.web.core.A.A.B au, Object LOCK) throws Exception {
        String id = WebUtils.getHTTPRequestParameter(req, "id");
        String currentUser = au.D(id);
        ExtraClassManager.getInstance().sendDebugLog("[serverDebug]currentUser:" + currentUser);
        if (currentUser == null) {
            throw new kD("invalid user.");
        }
        // 获取文件路径。
        String report_path = WebUtils.getHTTPRequestParameter(req, "report_path");
        // The privilege check runs before the path-segment check, so a user without the privilege
        // gets a silent return, not kD.
        if (!TB.A().hasFilePrivilege(currentUser, report_path)) {
            ExtraClassManager.getInstance().sendDebugLog("[serverDebug]FilePrivilegeFailed.");
            return;
        }
        String designPrefix = WebUtils.getHTTPRequestParameter(req, "design_prefix");
        // Both report_path and design_prefix are checked, because design_prefix is also passed to
        // env.writeBean in the plain-file branch.
        if (hasParentSegment(report_path) || hasParentSegment(designPrefix)) {
            throw new kD("invalid path.");
        }
        // The read-only check and the write happen inside the same lock, so a concurrent save
        // cannot slip in between them.
        synchronized (LOCK) {
            // 判断文件是否只读，若只读则不保存。
            boolean hasCompeleted = TB.A(res, report_path, au, id);
            if (!hasCompeleted) {// 文件只读，直接返回
                ExtraClassManager.getInstance().sendDebugLog("[serverDebug]FileReadOnly");
                return;
            }
            Env env = FRContext.getCurrentEnv();
            // The body stream is read only once, by whichever branch matches below.
            InputStream in = HttpClient.getInputStream(req);
            if (report_path.endsWith(".cpt")) {
                // 普通报表
                WorkBook book = new WorkBook();
                // The body is decoded with XMLEncryptUtils before parsing, and the same decoding
                // is used in the form branch.
                book.readStream(XMLEncryptUtils.decodeInputStream(in));
                TemplateWorkBookIO.writeTemplateWorkBook(FRContext.getCurrentEnv(), book, report_path);
                ExtraClassManager.getInstance().sendDebugLog("[serverDebug]savecpt");
                ExtraClassManager.getInstance().sendDebugLog("[serverDebug]"+book.toString());
            } else if (report_path.endsWith(".frm") || report_path.endsWith(".form")) {
                // 表单
                IOFile form = (IOFile) StableFactory.getMarkedInstanceObjectFromClass("com.fr.form.module.FormModule", IOFile.class);
                if (form != null) {
                    form.readStream(XMLEncryptUtils.decodeInputStream(in));
                }

                // Both the form instance and the operator come from StableFactory. Each null case
                // is checked separately here.
                FormOperator operator = (FormOperator) StableFactory.getMarkedInstanceObjectFromClass("FormOperator", FormOperator.class);

                if(operator != null) {
                    operator.writeForm(env, form, report_path);
                }
                ExtraClassManager.getInstance().sendDebugLog("[serverDebug]savefrm");
                ExtraClassManager.getInstance().sendDebugLog("[serverDebug]form:"+(form == null?null:form.toString()));
                ExtraClassManager.getInstance().sendDebugLog("[serverDebug]operator:"+(operator == null?null:operator.toString()));
            } else {
                // 模板或其他文件
                String str_content = StableUtils.inputStream2String(in, "UTF-8");
                ExtraClassManager.getInstance().sendDebugLog("[serverDebug]saveNoFrmOrNoCpt");
                ExtraClassManager.getInstance().sendDebugLog("[serverDebug]source:"+str_content);
                OutputStream out = env.writeBean(report_path, designPrefix);
                out.write(str_content.getBytes("UTF-8"));
                out.flush();
                out.close();
            }
        }
    }

    /**
     * Returns true only when a whole segment, after trimming, equals "..". Backslashes count as
     * separators. For example, "a\\ ..\\b" splits into "a", " ..", "b" and gives true, while
     * "a..b/c" gives false. A null path gives false.
     */
    private static boolean hasParentSegment(String path) {
        if (path == null) {
            return false;
        }
        String[] parts = path.replace('\\', '/').split("/");
        for (String part : parts) {
            if ("..".equals(part.trim())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getCMD() {
        return "design_save_report";
    }
}
