package com.fr.web.core.A;

import com.fr.base.FRContext;
import com.fr.file.DatasourceManager;
import com.fr.fs.control.UserControl;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.privilege.PrivilegeManager;
import com.fr.web.core.A.A.B;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.PrintWriter;
import java.util.Iterator;

import javax.servlet.http.HttpServletResponse;

/**
 * What a remote designer may do: only the root manager reads and writes templates; each user
 * gets the data connections the platform grants him.
 */
public class TB {

    private static final TB INSTANCE = new TB();

    private TB() {
    }

    /**
     * @return the privileges of remote designers
     */
    public static TB A() {
        return INSTANCE;
    }

    /**
     * @param userName the signed-in user
     * @param filePath the file, relative to the reportlets folder
     * @return whether the user may design the file
     */
    public boolean hasFilePrivilege(String userName, String filePath) {
        // Only the root manager may design files, and then any file. The path is not looked at,
        // and a null user is refused.
        return userName != null && isRoot(userName);
    }

    /**
     * @param id the id the designer signed in under
     * @return the names of the data connections the user may use; empty for an unknown id
     * @throws Exception when the platform can't be read
     */
    public JSONArray getDataSourcePrivilege(String id) throws Exception {
        JSONArray names = new JSONArray();
        // The id is mapped back to the user name it was signed in under.
        String userName = B.getInstance().D(id);
        if (userName == null) {
            return names;
        }
        // The root manager gets every connection of the datasource manager, without asking the
        // platform.
        if (isRoot(userName)) {
            for (Iterator it = DatasourceManager.getProviderInstance().getConnectionNameIterator(); it.hasNext(); ) {
                names.put(it.next());
            }
            return names;
        }
        // Other users are looked up by name. A name the platform doesn't know yields an empty
        // list.
        Long userId = UserControl.getInstance().getUser(userName);
        if (userId != null) {
            for (String name : UserControl.getInstance().getAllDataConnectionPrivilegeNames(userId)) {
                names.put(name);
            }
        }
        return names;
    }

    /**
     * Checks that a file may be overwritten: a read-only file is kept, and "false" is answered.
     *
     * @param res  the response
     * @param path the file, relative to the reportlets folder
     * @param au   the signed-in designers
     * @param id   the id the designer signed in under
     * @return true when the file may be written
     * @throws Exception when the response can't be written
     */
    public static boolean A(HttpServletResponse res, String path, B au, String id) throws Exception {
        // The path is resolved under the reportlets folder of the current environment.
        File file = new File(FRContext.getCurrentEnv().getReportletsPath(), path);
        // A file that doesn't exist yet may be written, as may an existing writable one. Only an
        // existing read-only file is refused.
        if (!file.exists() || file.canWrite()) {
            return true;
        }
        FRContext.getLogger().info(au.D(id) + " can't save the read-only file " + path);
        // The false answer is written here, so a caller that gets false must not write the
        // response again.
        PrintWriter writer = WebUtils.createPrintWriter(res, "UTF-8");
        writer.print(false);
        writer.flush();
        writer.close();
        return false;
    }

    private static boolean isRoot(String userName) {
        return ComparatorUtils.equals(userName, PrivilegeManager.getProviderInstance().getRootManagerName());
    }
}
