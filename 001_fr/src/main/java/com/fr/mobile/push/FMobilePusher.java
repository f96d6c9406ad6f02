/*
 * Provides helpers shared by the mobile pushers: one makes account names specific to this machine,
 * and one builds a reduced push payload.
 */
package com.fr.mobile.push;

import com.fr.fs.push.EntryPusher;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.json.JSONObject;

/**
 * Pushers.
 */
public abstract class FMobilePusher extends EntryPusher {
	/**
	 * 标识用户的唯一性：每个账号后追加本机的mac地址
	 */
	protected String[] initAcounts(String[] arr)throws Exception{
		// A null array yields an empty array instead of an exception.
		if(arr == null){
			return new String[0];
		}
		String[] newAccounts = new String[arr.length];
		String macAddress = GeneralUtils.getMacAddress();
		for(int i = 0, len = arr.length; i < len; i++){
			// The MAC address is fetched once, outside the loop. For example, "alice" with MAC M
			// becomes "alice-M".
			newAccounts[i] = arr[i] + "-" + macAddress;
		}
		return newAccounts;
	}

	protected JSONObject initPushJSON(JSONObject jo) throws Exception {
		// The payload is a new object with a localised title. Only "alert" (as a string) and
		// "entryid" are copied, and only when present; every other key is dropped.
		JSONObject pushJSON = new JSONObject();
		pushJSON.put("title", Inter.getLocText("FS-Generic-M_Data_Analysis"));
		if(jo.has("alert")){
			pushJSON.put("alert", jo.getString("alert"));
		}
		if(jo.has("entryid")){
			pushJSON.put("entryid", jo.get("entryid"));
		}
		return pushJSON;
	}
}
