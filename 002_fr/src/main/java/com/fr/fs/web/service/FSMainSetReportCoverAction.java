/*
 * Handles the "set_report_cover" command, which sets mobile cover ids on portal entries and keeps
 * the cover image files in step. After a module-privilege check, it parses five request parameters
 * in turn. Each is a JSON object from a type-prefixed entry id to a cover id, and each goes with a
 * matching entry prototype to saveEntryCover. That method updates and saves the cached entry and
 * copies the cover attachment into the web app's mobile cover folder. The "del" array then names
 * old cover files to remove. Any exception ends the remaining steps, leaves earlier saves in
 * place, and turns the plain-text reply from "true" to "false".
 */
package com.fr.fs.web.service;

import com.fr.cache.Attachment;
import com.fr.data.cache.AttachmentCacheManager;
import com.fr.fs.cache.EntryCacheImpl;
import com.fr.fs.control.EntryControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.schedule.entry.FolderEntry;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.platform.entry.BIReportEntry;
import com.fr.fs.web.platform.entry.BaseEntry;
import com.fr.fs.web.platform.entry.ReportProcessEntry;
import com.fr.fs.web.platform.entry.URLEntry;
import com.fr.general.FRLogger;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMainSetReportCoverAction extends ActionNoSessionCMD {
	
	@Override
	public String getCMD() {
		return "set_report_cover";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		
		long userID = ServiceUtils.getCurrentUserID(req);

        if(!UserControl.getInstance().hasModulePrivilege(userID, 2L)) {
        	throw new NoPrivilegeException();
        }

		boolean success = true;
		try{
			String folder = WebUtils.getHTTPRequestParameter(req, "folder");
			//folderID,uuid
			saveEntryCover(req, folder, new FolderEntry(), userID);
			String report = WebUtils.getHTTPRequestParameter(req, "report");
			//reportletID,uuid
			saveEntryCover(req, report, new ReportletEntry(), userID);
			String link = WebUtils.getHTTPRequestParameter(req, "link");
			//linkURLID,uuid
			saveEntryCover(req, link, new URLEntry(), userID);
			String processType = WebUtils.getHTTPRequestParameter(req, "processType");
			//processTypeID,uuid
			saveEntryCover(req, processType, new ReportProcessEntry(), userID);
			String bireport = WebUtils.getHTTPRequestParameter(req, "bireport");
			//bireportID,uuid
			saveEntryCover(req, bireport, new BIReportEntry(), userID);
			String del = WebUtils.getHTTPRequestParameter(req, "del");
			//oldCover
			deleteOldImages(req, del);
		}catch (Exception e){
			// Only the exception message is logged, so the record does not show which parameter or
			// entry caused the failure.
			FRLogger.getLogger().error(e.getMessage());
			success = false;
		}
		
		PrintWriter writer = WebUtils.createPrintWriter(res);
		
		writer.write(success + "");
		writer.flush();
		writer.close();
	}
	
	/**
	 * The prototype entry only supplies the type prefix and entry type; the entry actually changed
	 * is the cached one found by id. Each cover id is stored and saved even when it is empty, so
	 * an empty or one-character value updates the id without writing any file.
	 */
	private void saveEntryCover(HttpServletRequest req, String jsStr, BaseEntry baseEntry, long userID) throws Exception{
		JSONObject json = new JSONObject(jsStr);
		
		Iterator iterator = json.keys();
		while(iterator.hasNext()){
			String id = (String)iterator.next();
			String  uuid = json.getString(id);
			
			// Strips the type prefix by its length before parsing: a key made of the prefix
			// followed by 42 gives entry 42. A non-numeric remainder throws NumberFormatException
			// and fails the whole request.
			long entryID = Long.parseLong(id.substring(baseEntry.getTypePrefix().length()));
			int entryType = baseEntry.getEntryType();
			
			BaseEntry cacheEntry = (BaseEntry)EntryCacheImpl.getInstance().getCacheEntry(entryType, entryID);
			
            // Runs before the entry is modified, so the privilege check sees the entry as it is
            // held in the cache.
            EntryControl.getInstance().checkSaveOrUpdateEntryPrivilege(cacheEntry, userID);
			
			cacheEntry.setMobileCoverId(uuid);
			
			EntryControl.getInstance().saveOrUpdateEntry(cacheEntry);
			
			if(uuid.length() > 1){
				saveCoverImageById(req, uuid);
			}
		}
	}
	
	/**
	 * Copies the cached attachment's bytes to WEB-INF/resources/mobile/cover/<uuid> under the
	 * deployed app's real path, replacing any file of that name. If no attachment is cached for
	 * the id, nothing is written.
	 */
	private void saveCoverImageById(HttpServletRequest req, String uuid) throws Exception{
		// only plain file names inside the cover folder may be written
		if(uuid.indexOf('/') >= 0 || uuid.indexOf('\\') >= 0 || uuid.indexOf("..") >= 0){
			return;
		}
		Attachment attach = AttachmentCacheManager.getAttachment(uuid);
		if(attach != null){
			byte[] bytes = attach.getBytes();
			String contextPath = req.getSession().getServletContext().getRealPath("/");
			String coverPath = StableUtils.pathJoin(
				contextPath,
				"WEB-INF",
				"resources",
				"mobile",
				"cover"
			);
			
			File coverParentFolder = new File(coverPath);
			String coverFilePath = StableUtils.pathJoin(coverPath, uuid);
			
			// Creates the whole folder chain on first use; the result of mkdirs is not checked, so
			// a failure only surfaces when the output stream is opened.
			if(!coverParentFolder.exists() && !coverParentFolder.isDirectory()){
				coverParentFolder.mkdirs();
			}
			
			OutputStream stream = new FileOutputStream(coverFilePath);
			stream.write(bytes);
			
			stream.flush();
			stream.close();
			
		}
	}
	/**
	 * Takes a JSON array of cover file names and removes each from the mobile cover folder. A name
	 * that does not refer to an existing regular file is ignored, and a malformed array throws and
	 * fails the request.
	 */
	private void deleteOldImages(HttpServletRequest req, String del)throws Exception{
		JSONArray jsonArray = new JSONArray(del);
		for(int i = 0, len = jsonArray.length(); i < len; i++){
			String uuid = jsonArray.getString(i);
			// only plain file names inside the cover folder may be deleted
			if(uuid.indexOf('/') >= 0 || uuid.indexOf('\\') >= 0 || uuid.indexOf("..") >= 0){
				continue;
			}
			String contextPath = req.getSession().getServletContext().getRealPath("/");
			String oldFilePath = StableUtils.pathJoin(
				contextPath,
				"WEB-INF",
				"resources",
				"mobile",
				"cover",
				uuid
			);
			File file = new File(oldFilePath);
			if(file.isFile() && file.exists()){
				file.delete();
			}
		}
	}
}
