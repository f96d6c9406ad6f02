package com.fr.fs.push;

import com.fr.general.FRLogger;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Pushes messages about platform entries to users' mobile devices through the pushers set for
 * iOS and Android.
 */
public class EntryPushManager {

    private static final EntryPushManager INSTANCE = new EntryPushManager();

    private EntryPusher iOSEntryPusher;
    private EntryPusher androidEntryPusher;
    private List<EntryPusher> pushers = new ArrayList<EntryPusher>();

    private EntryPushManager() {
    }

    public static EntryPushManager getInstance() {
        return INSTANCE;
    }

    public EntryPusher getiOSEntryPusher() {
        return iOSEntryPusher;
    }

    public void setiOSEntryPusher(EntryPusher pusher) {
        this.iOSEntryPusher = pusher;
    }

    public EntryPusher getAndroidEntryPusher() {
        return androidEntryPusher;
    }

    public void setAndroidEntryPusher(EntryPusher pusher) {
        this.androidEntryPusher = pusher;
    }

    /**
     * Makes the pushers set so far the ones push uses.
     */
    public synchronized void initEntryPusher() {
        List<EntryPusher> list = new ArrayList<EntryPusher>();
        if (iOSEntryPusher != null) {
            list.add(iOSEntryPusher);
        }
        // A pusher set for both platforms is added once, so users are not pushed the same message
        // twice.
        if (androidEntryPusher != null && androidEntryPusher != iOSEntryPusher) {
            list.add(androidEntryPusher);
        }
        // A new list replaces the old one instead of being changed in place. The setters take
        // effect only after this is called.
        pushers = list;
    }

    /**
     * Pushes the message to the users through every pusher; a pusher that fails is logged and
     * the others still push.
     */
    public void push(JSONObject jo, String[] users) {
        List<EntryPusher> current;
        synchronized (this) {
            // Only the reference is read under the lock. Pushing runs outside it, so a slow pusher
            // never blocks initEntryPusher.
            current = pushers;
        }
        for (EntryPusher pusher : current) {
            try {
                pusher.pushMessage(jo, users);
            } catch (Exception e) {
                FRLogger.getLogger().error("Push failed: " + e.getMessage(), e);
            }
        }
    }
}
