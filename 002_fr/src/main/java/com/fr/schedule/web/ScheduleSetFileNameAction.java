/*
 * Handles the "se_setfilename" command. After a privilege check, it parses a file entry from a
 * JSON request parameter and copies its fields onto each stored file entry reached through the
 * schedule link outputs for that entry's id. Each copy keeps the target's own id and path. The
 * response is the parsed entry echoed as JSON, or an error object when no links exist.
 */
package com.fr.schedule.web;

import com.fr.fs.cache.EntryCacheImpl;
import com.fr.fs.control.EntryControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.dao.FileEntryDAO;
import com.fr.fs.schedule.ScheduleLinkOutput;
import com.fr.fs.schedule.ScheduleLinkOutputDAO;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.platform.entry.FileEntry;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.json.JSONObject;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ScheduleSetFileNameAction extends ActionNoSessionCMD {

	/**
	 * 设置调度文件名.
	 */
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		long uid = ServiceUtils.getCurrentUserID(req);
		Authentication authentication = AuthenticationFactory.exAuth4CommonAccess(req);
		//没有调度模块权限且不是超级管理员时抛出无权限异常
		if (!UserControl.getInstance().hasModulePrivilege(uid, 2L) && !(authentication != null && authentication.isRoot())) {
			throw new NoPrivilegeException();
		}
		PrintWriter pw = WebUtils.createPrintWriter(res);
		// The response body is either the echoed request entry or the error JSON.
		pw.print(this.setScheduledFileEntry(WebUtils.getHTTPRequestParameter(req, "setScheduleFileName")).toString());
		pw.flush();
		pw.close();
	}

	@Override
	public String getCMD() {
		return "se_setfilename";
	}

	/**
	 * 转换从fs传回来的json，修改entry去ox，但要拿ox的id设置。
	 * 
	 * @param jsonStr
	 *            json
	 * @return 返回原json
	 * @throws Exception
	 *             异常
	 */
	private JSONObject setScheduledFileEntry(String jsonStr) throws Exception {
		JSONObject json = new JSONObject(jsonStr);
		FileEntry entry = new FileEntry();
		entry.parseJSON(json);
		// The clone is taken before the loop overwrites the id and path, so the reply carries the
		// request's values rather than those of the last linked entry.
		FileEntry result = (FileEntry) entry.clone();

		// This lookup uses the request's id, which is read before any overwrite.
		List<ScheduleLinkOutput> list = (ScheduleLinkOutputDAO.getInstance().findListByFileEntryId(entry.getId()));
		if (list.isEmpty()) {
			return new JSONObject("{'error':'can not find the output file, maybe has deleted by other user, please refresh the page'}");

		}
		for (int i = 0; i < list.size(); i++) {
			FileEntry oxfile = FileEntryDAO.getInstance().findByID(list.get(i).getFileEntryId());
			// Links whose entry is no longer found are skipped. If every link is stale, nothing is
			// saved, yet the unchanged clone is still returned.
			if (oxfile != null) {
				entry.setId(oxfile.getId());
				entry.setPath(oxfile.getPath());
				EntryControl.getInstance().saveOrUpdateEntry(entry);
				// Caching after the save keeps the cache matching the stored entry.
				EntryCacheImpl.getInstance().cache(entry);
			}
		}

		return result.createJSONConfig();
	}
}
