/*
 * Keeps a static, thread-safe registry of message DAOs by key and routes calls to one named DAO or
 * across all of them. Single-key methods look up the DAO and delegate to it. The username queries,
 * deleteAll and the JSON builder loop over every registered DAO and merge the results in key
 * iteration order. A key must be registered before the single-key methods use it.
 */
package com.fr.base.platform.msg;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MessageHelper {
    /**
     * ConcurrentHashMap lets registration run alongside the loops below; its iteration is weakly
     * consistent, so a DAO added mid-loop may or may not be visited.
     */
    private static Map<String, MessageDataAccessObject> map = new ConcurrentHashMap();

    public MessageHelper() {
    }

    public static int getMessageDataAccessObjectCount() {
        return map.size();
    }

    public static void registerMessageDataAccessObject(String key, MessageDataAccessObject dao) {
        // A second registration under the same key replaces the earlier DAO.
        map.put(key, dao);
    }

    public static MessageDataAccessObject getMessageDataAccessObject(String key) {
        return map.get(key);
    }

    public static long save(String key, Message message) throws Exception {
        // The DAO looked up here is used directly, so the key must already be registered.
        MessageDataAccessObject dao = getMessageDataAccessObject(key);
        return dao.save(message);
    }

    public static void updateToasted(String key, long id) throws Exception {
        MessageDataAccessObject dao = getMessageDataAccessObject(key);
        dao.updateToasted(id);
    }

    public static Message findByID(String key, long id) throws Exception {
        MessageDataAccessObject dao = getMessageDataAccessObject(key);
        return dao.findByID(id);
    }

    public static boolean deleteByID(String key, long id) throws Exception {
        MessageDataAccessObject dao = getMessageDataAccessObject(key);
        return dao.deleteByID(id);
    }

    public static void deleteAll(long id) throws Exception {
        Iterator keys = map.keySet().iterator();

        while(keys.hasNext()) {
            String key = (String)keys.next();
            MessageDataAccessObject dao = getMessageDataAccessObject(key);
            if (dao != null) {
                // The same id is deleted in every registered store, and each DAO's boolean result
                // is ignored.
                dao.deleteByID(id);
            }
        }

    }

    public static List<Message> getMessages(String username) throws Exception {
        ArrayList messages = new ArrayList();
        Iterator keys = map.keySet().iterator();

        while(keys.hasNext()) {
            String key = (String)keys.next();
            MessageDataAccessObject dao = getMessageDataAccessObject(key);
            if (dao != null) {
                messages.addAll(dao.getMessages(username));
            }
        }

        return messages;
    }

    public static List<Message> getFreshMessages(String username) throws Exception {
        ArrayList messages = new ArrayList();
        Iterator keys = map.keySet().iterator();

        while(keys.hasNext()) {
            String key = (String)keys.next();
            MessageDataAccessObject dao = getMessageDataAccessObject(key);
            if (dao != null) {
                messages.addAll(dao.getFreshMessages(username));
            }
        }

        return messages;
    }

    public static JSONObject getMessageJSONObject(String username) throws Exception {
        // getMessages has no toasted filter, so untoasted messages appear in both arrays. For
        // example, a user with three messages, one of them untoasted, gets three entries under
        // "toasted" and one under "fresh".
        List messages = getMessages(username);
        List freshMessages = getFreshMessages(username);
        JSONObject result = new JSONObject();
        JSONArray toastedArray = new JSONArray();
        Iterator iterator = messages.iterator();

        Message message;
        while(iterator.hasNext()) {
            message = (Message)iterator.next();
            toastedArray.put(message.createJSONObject());
        }

        result.put("toasted", toastedArray);
        JSONArray freshArray = new JSONArray();
        Iterator freshIterator = freshMessages.iterator();

        while(freshIterator.hasNext()) {
            message = (Message)freshIterator.next();
            freshArray.put(message.createJSONObject());
        }

        result.put("fresh", freshArray);
        return result;
    }
}
