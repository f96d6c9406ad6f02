package com.fr.schedule.output;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Types;

/**
 * Output file action that uploads a task's files to a folder of an FTP server (binary mode).
 */
public class FTPTransmission extends AbstractOutputFileAction {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "fr_schedule_ftp";
    /**
     * Used when the JSON has no port, and in place of a stored port that is zero or negative.
     */
    private static final int DEFAULT_PORT = 21;

    /**
     * Each field maps to the column of the same name in fr_schedule_ftp, with id as the primary
     * key.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(FTPTransmission.class,
            new Table(TABLE_NAME), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true),
            new CommonFieldColumnMapper("serverAddress", Types.VARCHAR, "serverAddress", new ColumnSize(255), true),
            new CommonFieldColumnMapper("port", Types.INTEGER, "port", new ColumnSize(10), true),
            new CommonFieldColumnMapper("username", Types.VARCHAR, "username", new ColumnSize(255), true),
            new CommonFieldColumnMapper("password", Types.VARCHAR, "password", new ColumnSize(255), true),
            new CommonFieldColumnMapper("savePath", Types.VARCHAR, "savePath", new ColumnSize(255), true),
    });

    /**
     * Stays -1 until the action has been stored.
     */
    private long id = -1L;
    private String serverAddress;
    private int port = DEFAULT_PORT;
    private String username;
    private String password;
    private String savePath;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getJsonTag() {
        return "ftpTransmission";
    }

    @Override
    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        jo.put("serverAddress", serverAddress);
        jo.put("port", port);
        jo.put("username", username);
        jo.put("password", password);
        jo.put("savePath", savePath);
        return jo;
    }

    /**
     * With an id the stored action is loaded and overwritten, else a new one is built.
     */
    @Override
    public OutputFileAction analyzeJSON(JSONObject jo) throws JSONException {
        FTPTransmission ftp = null;
        // A missing or negative id builds a new action, as does an id that loads no stored action.
        if (jo.has("id") && jo.getLong("id") >= 0) {
            ftp = (FTPTransmission) ScheduleContext.createDAOSession().load(FTPTransmission.class, jo.getLong("id"));
        }
        if (ftp == null) {
            ftp = new FTPTransmission();
        }
        // Keys left out of the JSON reset the field to null, or the port to 21, rather than
        // keeping the stored value.
        ftp.serverAddress = jo.optString("serverAddress", null);
        ftp.port = jo.optInt("port", DEFAULT_PORT);
        ftp.username = jo.optString("username", null);
        ftp.password = jo.optString("password", null);
        ftp.savePath = jo.optString("savePath", null);
        return ftp;
    }

    /**
     * Uploads each file under its own name into the save path; the first failure stops the upload.
     */
    @Override
    public void doFileAction(File[] files) throws Exception {
        // With no server or no file array nothing is sent and no error is raised.
        if (StringUtils.isBlank(serverAddress) || files == null) {
            return;
        }
        for (File file : files) {
            // Null entries, directories and paths that no longer exist are skipped.
            if (file == null || !file.isFile()) {
                continue;
            }
            URLConnection connection = fileURL(file.getName()).openConnection();
            // Output must be enabled before the connection hands out its output stream.
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            try {
                InputStream in = Files.newInputStream(file.toPath());
                try {
                    // The file is copied in full; an I/O error escapes after both streams are
                    // closed, so later files are not sent.
                    in.transferTo(out);
                } finally {
                    in.close();
                }
            } finally {
                out.close();
            }
        }
    }

    private URL fileURL(String fileName) throws Exception {
        StringBuilder sb = new StringBuilder("ftp://");
        if (StringUtils.isNotEmpty(username)) {
            sb.append(encode(username));
            if (password != null) {
                sb.append(':').append(encode(password));
            }
            sb.append('@');
        }
        sb.append(serverAddress.trim()).append(':').append(port > 0 ? port : DEFAULT_PORT).append('/');
        if (StringUtils.isNotBlank(savePath)) {
            // Backslashes become slashes, and empty segments from leading, trailing or doubled
            // slashes are dropped, so each folder is encoded on its own.
            for (String part : savePath.replace('\\', '/').split("/")) {
                if (part.length() > 0) {
                    sb.append(encode(part)).append('/');
                }
            }
        }
        // The ";type=i" suffix asks the FTP handler for binary transfer.
        return new URL(sb.append(encode(fileName)).append(";type=i").toString());
    }

    private static String encode(String text) throws Exception {
        // URLEncoder writes spaces as "+", and the replace turns them into the "%20" a URL path
        // needs; a literal "+" is already "%2B", so it is untouched.
        return URLEncoder.encode(text, StandardCharsets.UTF_8.name()).replace("+", "%20");
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FTPTransmission)) {
            return false;
        }
        FTPTransmission other = (FTPTransmission) obj;
        // The password and the id are not compared.
        return ComparatorUtils.equals(serverAddress, other.serverAddress) && port == other.port
                && ComparatorUtils.equals(username, other.username) && ComparatorUtils.equals(savePath, other.savePath);
    }

    @Override
    public int hashCode() {
        // Uses only the server and the port, which equals also compares, so equal actions hash
        // alike.
        return serverAddress == null ? port : serverAddress.hashCode() * 31 + port;
    }
}
