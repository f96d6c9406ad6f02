package com.fr.fs.push;

import com.fr.json.JSONObject;

/**
 * Sends a push message about a platform entry to the mobile devices of some users.
 */
public abstract class EntryPusher {

    /**
     * @param jo       the message: "alert" (the text) and "entryid" (the entry it is about)
     * @param accounts the user names to push to
     */
    public abstract void pushMessage(JSONObject jo, String[] accounts) throws Exception;
}
