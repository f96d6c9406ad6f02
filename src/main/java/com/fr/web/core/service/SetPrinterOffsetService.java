/*
 * Stores printer offsets per client and serves three cmds on them that need no report session:
 * get, save and remove. Each cmd builds the same key from the client's remote address and the
 * "cptname" and "isign" parameters, then answers a small JSON object through the shared write
 * helper. The embedded database is reached through createDAOSession, which builds its single
 * operator on the first call and keeps it in a static field for every later session.
 */
package com.fr.web.core.service;

import com.fr.data.core.db.DBUtils;
import com.fr.data.dao.DataAccessObjectSession;
import com.fr.data.dao.JDBCDataAccessObjectOperator;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.json.JSONObject;
import com.fr.print.OffsetIPRelativeAction;
import com.fr.print.PrinterOffsetAction;
import com.fr.stable.fun.impl.NoSessionIDService;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The service of op "set_printer_offset": reads, saves and removes the printer offsets a client
 * (by its IP) sets for a template ("cptname") and a print kind ("isign"), kept in an embedded
 * database.
 */
public class SetPrinterOffsetService extends NoSessionIDService {

    private static final ActionCMD[] ACTIONS = new ActionCMD[]{new GetOffset(), new SaveOffset(), new RemoveOffset()};

    /**
     * It is built on the first createDAOSession call and reused after that. It is touched nowhere
     * else, so it is only read or written under that method's lock.
     */
    private static JDBCDataAccessObjectOperator operator;

    @Override
    public String actionOP() {
        return "set_printer_offset";
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, ACTIONS);
    }

    /**
     * @return a new session on the database of the printer offsets
     */
    public static synchronized DataAccessObjectSession createDAOSession() {
        if (operator == null) {
            operator = new JDBCDataAccessObjectOperator(DBUtils.getEmbeddedDB("printoffset", 5),
                    new ObjectTableMapper[]{PrinterOffsetAction.OBJECT_MAPPER, OffsetIPRelativeAction.OBJECT_MAPPER});
        }
        // Each call gets its own session from the one shared operator.
        return operator.startSession();
    }

    /**
     * All three cmds start from this key, so they agree on which client, template and print kind a
     * setting belongs to. An absent parameter goes in as null, which HashMap accepts.
     */
    private static Map<String, String> key(HttpServletRequest req) {
        Map<String, String> key = new HashMap<String, String>();
        key.put("IP", req.getRemoteAddr());
        key.put("CPTNAME", WebUtils.getHTTPRequestParameter(req, "cptname"));
        key.put("I_SIGN", WebUtils.getHTTPRequestParameter(req, "isign"));
        return key;
    }

    /**
     * Flushing and closing the writer makes the JSON the whole body, and nothing can be added
     * after it.
     */
    private static void write(HttpServletResponse res, JSONObject jo) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        jo.write(writer);
        writer.flush();
        writer.close();
    }

    /**
     * Answers {offsetX, offsetY, ip} of the client's setting, else of a setting linked to its
     * IP; {offsetX: "0", offsetY: "0"} when there is none.
     */
    private static class GetOffset extends ActionNoSessionCMD {

        @Override
        public String getCMD() {
            return "get_offset";
        }

        @Override
        public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
            Map<String, String> key = key(req);
            // The lookup fills this object with the IP whose setting it returns, which may be
            // another IP linked to this client.
            Type type = new Type();
            List list = new PrinterOffsetAction().getList(key.get("IP"), key.get("CPTNAME"), key.get("I_SIGN"), type);
            JSONObject jo = new JSONObject();
            // When no setting is found, both offsets answer as the text "0" and no "ip" field is
            // sent.
            if (list.isEmpty()) {
                jo.put("offsetX", "0");
                jo.put("offsetY", "0");
            } else {
                // Only the first setting the lookup returns is answered.
                PrinterOffsetAction setting = (PrinterOffsetAction) list.get(0);
                jo.put("offsetX", setting.getOffset_X());
                jo.put("offsetY", setting.getOffset_Y());
                jo.put("ip", type.getIP());
            }
            write(res, jo);
        }
    }

    /**
     * Saves "offsetX" and "offsetY" as the client's setting, replacing the one it had.
     */
    private static class SaveOffset extends ActionNoSessionCMD {

        @Override
        public String getCMD() {
            return "save_offset";
        }

        @Override
        public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
            Map<String, String> key = key(req);
            // Both offsets are parsed before anything is deleted. A missing or non-numeric value
            // throws from parseFloat, and the old setting stays. For example, offsetX=2.5 and
            // offsetY=-1 give {2.5f, -1.0f}.
            float[] offset = new float[]{
                    Float.parseFloat(WebUtils.getHTTPRequestParameter(req, "offsetX")),
                    Float.parseFloat(WebUtils.getHTTPRequestParameter(req, "offsetY"))
            };
            PrinterOffsetAction action = new PrinterOffsetAction();
            // The old setting under this key is deleted before the new one is written, so the save
            // replaces it rather than adding a second one.
            action.deleteByMap(key);
            boolean saved = action.insertOrUpdate(new PrinterOffsetAction(key.get("IP"), offset, key.get("CPTNAME"), key.get("I_SIGN")));
            // The insert's own result is answered as "success".
            write(res, new JSONObject().put("success", saved));
        }
    }

    /**
     * Removes the client's setting and its links to other IPs' settings.
     */
    private static class RemoveOffset extends ActionNoSessionCMD {

        @Override
        public String getCMD() {
            return "remove_offset";
        }

        @Override
        public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
            // Success is answered whenever removeSetting returns; if it throws, nothing is written
            // here.
            new PrinterOffsetAction().removeSetting(key(req));
            write(res, new JSONObject().put("success", true));
        }
    }
}
