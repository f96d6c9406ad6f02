/*
 * Sends pushes to iOS devices through a single lazily created instance. For a non-empty account
 * list it suffixes each account and then sends the same message twice: once with the credentials
 * from the settings manager and once with this class's own enterprise constants.
 */
package com.fr.mobile.push;

import com.fr.json.JSONObject;
import com.fr.stable.ArrayUtils;

public class FMobileEntryPusher4iOSXinGe extends FMobilePusher {

	/**
	 * The enterprise pair is fixed in this class and never read from the settings manager, so
	 * changing settings does not affect the second send.
	 */
	private static final long ACCESS_ID_ENTERPRISE = 0L;//企业版苹果推送
	private static final String SECRET_KEY_ENTERPRISE = "YOUR_XINGE_SECRET_KEY_ENTERPRISE";

	private static FMobileEntryPusher4iOSXinGe fMobileEntryPusher4iOSXinGe;

	private FMobileEntryPusher4iOSXinGe(){}

	public static FMobileEntryPusher4iOSXinGe getInstance(){
		if(fMobileEntryPusher4iOSXinGe == null){
			fMobileEntryPusher4iOSXinGe = new FMobileEntryPusher4iOSXinGe();
		}
		return fMobileEntryPusher4iOSXinGe;
	}

	@Override
	public void pushMessage(JSONObject jo, String[] accounts) throws Exception {
		if(ArrayUtils.getLength(accounts) == 0){
			return;
		}
		// The accounts are converted once and reused, so both sends target identical suffixed ids.
		String[] newAccounts = initAcounts(accounts);
		//发送到正式版
		FMobileEntryPushUtils.sendIOSMessageByXinGe(FMobilePusherSettingManager.getInstance().getAccessId_iOS(), FMobilePusherSettingManager.getInstance().getSecretKey_iOS(), newAccounts, jo);
		//发送到企业版
		FMobileEntryPushUtils.sendIOSMessageByXinGe(ACCESS_ID_ENTERPRISE, SECRET_KEY_ENTERPRISE, newAccounts, jo);
	}

	public static void main(String[] args){

	}
}
