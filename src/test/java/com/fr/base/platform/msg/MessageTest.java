/*
 * Tests the platform message store through MessageHelper on a test server that is started once
 * before all tests and stopped after them. One test saves messages for two users under the default
 * store's key, then follows one message through listing, the fresh and toasted JSON arrays, lookup
 * and deletion, checking that the other user's message stays. The other test checks that negative
 * ids and a null delete are refused, and that an unregistered key throws NullPointerException.
 */
package com.fr.base.platform.msg;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.ServerTestSupport;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Platform messages: the message store the start registers with MessageHelper.
 */
public class MessageTest {

    private static final String KEY = DefaultMessageDataAccessObject.KEY;
    private static ServerTestSupport server;

    @BeforeClass
    public static void start() throws Exception {
        server = new ServerTestSupport();
        server.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static JSONArray array(JSONObject jo, String key) throws Exception {
        return (JSONArray) jo.get(key);
    }

    @Test
    public void aMessageForAUserIsListedToastedFoundAndDeleted() throws Exception {
        assertTrue(MessageHelper.getMessageDataAccessObject(KEY) instanceof DefaultMessageDataAccessObject);
        // The message is created with id -1; save returns the stored id, which the later calls
        // use.
        long id = MessageHelper.save(KEY, new Message(-1, "anna", "Report sales.cpt is ready"));
        MessageHelper.save(KEY, new Message(-1, "bob", "for bob"));
        assertEquals(1, MessageHelper.getMessages("anna").size());

        JSONObject fresh = MessageHelper.getMessageJSONObject("anna");
        assertEquals(1, array(fresh, "fresh").length());
        assertEquals("Report sales.cpt is ready", array(fresh, "fresh").getJSONObject(0).getString("message"));

        // After toasting, the message leaves the "fresh" array of the JSON and appears in
        // "toasted" with its flag set.
        MessageHelper.updateToasted(KEY, id);
        JSONObject toasted = MessageHelper.getMessageJSONObject("anna");
        assertEquals(0, array(toasted, "fresh").length());
        assertTrue(array(toasted, "toasted").getJSONObject(0).getBoolean("toasted"));
        assertTrue(MessageHelper.findByID(KEY, id).isToasted());

        assertTrue(MessageHelper.deleteByID(KEY, id));
        assertNull(MessageHelper.findByID(KEY, id));
        assertEquals(0, MessageHelper.getMessages("anna").size());
        // Deleting one user's message leaves the other user's message in place.
        assertEquals(1, MessageHelper.getMessages("bob").size());
    }

    @Test
    public void negativeIdsAndUnknownStoresAreRefused() throws Exception {
        MessageDataAccessObject store = MessageHelper.getMessageDataAccessObject(KEY);
        assertFalse(store.deleteByID(-1));
        assertFalse(store.updateToasted(-1));
        assertFalse(store.delete(null));
        try {
            MessageHelper.save("nosuch", new Message(-1, "anna", "lost"));
            fail("no store is registered under the key");
        } catch (NullPointerException expected) {
            // as MessageHelper says: an unregistered key gives no store
        }
    }
}
