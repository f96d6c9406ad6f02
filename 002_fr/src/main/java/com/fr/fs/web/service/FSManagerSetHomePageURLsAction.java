/*
 * Saves the pc, pad and phone URLs for several home pages in one request, after checking module
 * privilege 14. UrlList is a JSON object keyed by home page id: key 0 writes the system default
 * URLs into the configuration, and every other key loads that HomePage and saves it. The reply's
 * success flag becomes false on the first failed save or on any exception.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.HomePage;
import com.fr.fs.basic.SystemAttr;
import com.fr.fs.control.HomePageControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 修改设置一堆URL
 */
public class FSManagerSetHomePageURLsAction extends ActionNoSessionCMD {
    @Override
    public String getCMD() {
        return "fs_set_homepage_url";
    }

    @Override
    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
        long currentUID = ServiceUtils.getCurrentUserID(request);

        //判断权限
        if (!UserControl.getInstance().hasModulePrivilege(currentUID, 14L)) {
            throw new NoPrivilegeException();
        }
        String urlList = WebUtils.getHTTPRequestParameter(request, "UrlList");

        JSONObject result = new JSONObject();
        try {
            // A malformed UrlList or a non-numeric key throws, and the catch reports that as
            // success false.
            JSONObject urlListObject = new JSONObject(urlList);
            Iterator keys = urlListObject.keys();
            Boolean success = true;
            while (keys.hasNext()) {
                String id = (String) keys.next();
                JSONObject urlJSONObject = urlListObject.getJSONObject(id);
                String pcUrl = "";
                String padUrl = "";
                String phoneUrl = "";
                // Without an entry object the three URLs stay empty strings and are saved that
                // way.
                if(urlJSONObject != null) {
                	pcUrl = urlJSONObject.getString("pcUrl");
                	padUrl = urlJSONObject.getString("padUrl");
                	phoneUrl = urlJSONObject.getString("phoneUrl");
                }
                long l = Long.parseLong(id);
                // Key "0" means the default; its configuration write does not affect success.
                if(ComparatorUtils.equals(Long.valueOf(l),Long.valueOf(0L))) {
                	//修改默认的URL
                	updateDefaultHomePageAttr(pcUrl,padUrl,phoneUrl);
                } else {
                	HomePage hp = HomePageControl.getInstance().getHomePage(l);
                	hp.setUrl(pcUrl);
                	hp.setUrl4Phone(phoneUrl);
                	hp.setUrl4Pad(padUrl);
                    success &= HomePageControl.getInstance().saveOrUpdateHomePage(hp);
                }
                // Processing stops at the first failed save, and home pages saved before it keep
                // their new URLs.
                if(!success){
                	break;
                }
            }
            result.put("success", success);
        } catch (Exception e) {
            result.put("success", false);
        }
        flushResult(response, result);
    }

    /**
     * Copies the three URLs into the system attributes and writes the configuration back; the
     * result of the write is not returned.
     */
    private void updateDefaultHomePageAttr(String pcUrl,String padUrl,String phoneUrl) throws Exception {
    	SystemAttr sysAttr = FSConfig.getProviderInstance().getSystemAttr();
    	sysAttr.setHomePageURL(pcUrl);
    	sysAttr.setHomePageURL4Phone(phoneUrl);
    	sysAttr.setHomePageURL4Pad(padUrl);
    	FSConfig.getProviderInstance().setSystemAttr(sysAttr);
    	FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());
	}

	/**
	 * Writes the JSON reply and closes the writer, so nothing more can be written to the response
	 * afterwards.
	 */
	private void flushResult(HttpServletResponse response, JSONObject result) throws IOException {
        PrintWriter writer = WebUtils.createPrintWriter(response);
        writer.print(result.toString());
        writer.flush();
        writer.close();
    }
}
