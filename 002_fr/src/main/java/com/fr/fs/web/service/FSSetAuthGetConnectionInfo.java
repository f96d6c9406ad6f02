/*
 * Lists, as a JSON array, the data connections the current user may see. After requiring module
 * privilege 18, it walks every connection name from DatasourceManager. It skips names outside the
 * user's data-connection privilege names unless the user ID equals the super custom role ID. With
 * a non-blank all parameter each entry holds only the name. Otherwise only JDBC connections are
 * listed, with name, driver, URL and user.
 */
package com.fr.fs.web.service;

import com.fr.data.impl.Connection;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.DatasourceManager;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.UserControl;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * FineServer获取数据连接的名称以及数据连接的相关信息(包括驱动url等.)
 */
public class FSSetAuthGetConnectionInfo extends ActionNoSessionCMD {
    @Override

    public String getCMD() {
        return "sc_getconnectioninfo";
    }

    @Override

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long currentId = ServiceUtils.getCurrentUserID(req);
        if (!UserControl.getInstance().hasModulePrivilege(currentId, 18L)) {
            // This NoPrivilegeException comes from com.fr.web, not the com.fr.fs.web class the
            // other actions throw.
            throw new NoPrivilegeException();
        }
        PrintWriter pw = WebUtils.createPrintWriter(res);
        Iterator it = DatasourceManager.getProviderInstance().getConnectionNameIterator();
        JSONArray jsonArray = new JSONArray();
        Set allDataConnectionPrivilegeNames = UserControl.getInstance().getAllDataConnectionPrivilegeNames(currentId);
        String all = WebUtils.getHTTPRequestParameter(req, "all");
        while (it.hasNext()) {
            String name = (String) it.next();
            //若不是当前用户有权限的连接，就不再显示出来
            if (!(currentId == CustomRoleControl.getInstance().getSuperCustomRoleID() || allDataConnectionPrivilegeNames.contains(name))) {
                continue;
            }
            // The connection is fetched even when only its name will be returned.
            Connection conn = DatasourceManager.getProviderInstance().getConnection(name);
            JSONObject jsonObject = new JSONObject();
            //传入all参数时只返回连接名称
            if (StringUtils.isNotBlank(all)) {
                jsonObject.put("name", name);
                jsonArray.put(jsonObject);
            } else if (conn instanceof JDBCDatabaseConnection) {
                jsonObject.put("name", name);
                jsonObject.put("driver", conn.getDriver());
                jsonObject.put("url", ((JDBCDatabaseConnection) conn).getURL());
                jsonObject.put("user", ((JDBCDatabaseConnection) conn).getUser());
                jsonArray.put(jsonObject);
            }
        }
        pw.print(jsonArray);
        pw.flush();
        pw.close();
    }
}
