/*
 * Holds an ordered map from user name to that user's result file path, filled by addPath or by
 * readXML. writeXML stores it as one ScheduleUserAndCPRFile tag with a User child for each entry.
 */
package com.fr.fs.schedule;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Which result file a scheduled task produced for each user, written as usercpr.xml into the
 * run's folder.
 */
public class ScheduleUserAndCPRFile implements XMLable {

    private static final String XML_TAG = "ScheduleUserAndCPRFile";

    /**
     * Insertion order is the order the User tags are written; adding a user again replaces the
     * path but keeps the user's first position.
     */
    private LinkedHashMap<String, String> userPaths = new LinkedHashMap<String, String>();

    public void addPath(String username, String path) {
        userPaths.put(username, path);
    }

    /**
     * @return the path of the user's file, null when the user has none
     */
    public String getPath(String username) {
        // Also null when the stored path itself is null, as a User tag without a path attribute
        // gives; hasUser tells the two cases apart.
        return userPaths.get(username);
    }

    public boolean hasUser(String username) {
        return userPaths.containsKey(username);
    }

    public boolean isEmpty() {
        return userPaths.isEmpty();
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Called for each node; only User children add an entry, and a missing name attribute
        // defaults to the empty string as the key.
        if (reader.isChildNode() && "User".equals(reader.getTagName())) {
            userPaths.put(reader.getAttrAsString("name", ""), reader.getAttrAsString("path", null));
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        for (Map.Entry<String, String> entry : userPaths.entrySet()) {
            writer.startTAG("User").attr("name", entry.getKey()).attr("path", entry.getValue()).end();
        }
        writer.end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        ScheduleUserAndCPRFile cloned = (ScheduleUserAndCPRFile) super.clone();
        // The map is copied, so adding users to the clone leaves the original unchanged.
        cloned.userPaths = new LinkedHashMap<String, String>(userPaths);
        return cloned;
    }
}
