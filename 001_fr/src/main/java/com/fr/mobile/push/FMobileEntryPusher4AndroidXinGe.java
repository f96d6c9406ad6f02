/*
 * Sends pushes to Android devices through a single lazily created instance. For a non-empty
 * account list it makes each account device-specific and passes the JSON to the Android send
 * helper, with the credentials the settings manager holds at that moment.
 */
package com.fr.mobile.push;

import com.fr.json.JSONObject;
import com.fr.stable.ArrayUtils;
import com.tencent.xinge.XingeApp;

public class FMobileEntryPusher4AndroidXinGe extends FMobilePusher {
	
	//push服务管理类
	private XingeApp app;

	private static FMobileEntryPusher4AndroidXinGe fMobileEntryPusher;

	private FMobileEntryPusher4AndroidXinGe(){

	}

	public static FMobileEntryPusher4AndroidXinGe getInstance(){
		if(fMobileEntryPusher == null){
			fMobileEntryPusher = new FMobileEntryPusher4AndroidXinGe();
		}
		return fMobileEntryPusher;
	}

	@Override
	public void pushMessage(JSONObject jo, String[] accounts) throws Exception {
		// An empty account list returns without sending anything.
		if(ArrayUtils.getLength(accounts) == 0){
			return;
		}
		String[] newAccounts = initAcounts(accounts);

		// Credentials are read on every push, so settings changed after initPush apply to the next
		// send.
		FMobileEntryPushUtils.sendAndroidMessageByXinGe(FMobilePusherSettingManager.getInstance().getAccessId_android(), FMobilePusherSettingManager.getInstance().getSecretKey_android(), newAccounts, jo);
	}
}
