package com.fr.mobile.push;

import com.fr.general.Inter;
import com.fr.json.JSONObject;
import com.tencent.xinge.Message;
import com.tencent.xinge.MessageIOS;
import com.tencent.xinge.XingeApp;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends entry push messages through the Xinge push service, to Android or iOS devices.
 */
public class FMobileEntryPushUtils {

    private FMobileEntryPushUtils() {
    }

    /**
     * Pushes the message ("alert", "entryid") as an Android notification to the accounts.
     */
    public static void sendAndroidMessageByXinGe(long accessId, String secretKey, String[] accounts, JSONObject jo) throws Exception {
        Message message = new Message();
        message.setTitle(Inter.getLocText("FS-Generic-M_Data_Analysis"));
        // A missing "alert" gives empty content.
        message.setContent(jo.optString("alert", ""));
        message.setCustom(custom(jo));
        // Arrays.asList throws NullPointerException on a null accounts array before anything is
        // sent.
        check(new XingeApp(accessId, secretKey).pushAccountList(XingeApp.DEVICE_ALL, Arrays.asList(accounts), message));
    }

    /**
     * Pushes the message ("alert", "entryid") as an iOS notification to the accounts, in the
     * production environment.
     */
    public static void sendIOSMessageByXinGe(long accessId, String secretKey, String[] accounts, JSONObject jo) throws Exception {
        MessageIOS message = new MessageIOS();
        message.setAlert(jo.optString("alert", ""));
        message.setCustom(custom(jo));
        check(new XingeApp(accessId, secretKey).pushAccountList(XingeApp.DEVICE_ALL, Arrays.asList(accounts), message, XingeApp.IOSENV_PROD));
    }

    private static Map<String, Object> custom(JSONObject jo) {
        Map<String, Object> custom = new HashMap<String, Object>();
        // Only a present key is passed on; a stored JSON null passes on JSONObject.NULL.
        if (jo.has("entryid")) {
            custom.put("entryid", jo.opt("entryid"));
        }
        return custom;
    }

    private static void check(int code) throws Exception {
        // Zero is success; any other code throws with the code in the message.
        if (code != 0) {
            throw new Exception("Push service answered " + code);
        }
    }
}
