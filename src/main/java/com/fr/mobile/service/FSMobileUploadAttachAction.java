/*
 * Receives a file from a logged-in mobile user and stores it twice: in the attachment cache under
 * the id the cache gives it, and as a file of that id in the environment's attach folder.
 * readAttach reads it back, cache first, for the launch image action. readAll bounds every read to
 * MAX_SIZE bytes. A raw body and a multipart request take different paths only until the bytes and
 * the file name are known.
 */
package com.fr.mobile.service;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.cache.Attachment;
import com.fr.data.cache.AttachmentCacheManager;
import com.fr.fs.privilege.auth.FSAuthenticationManager;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

/**
 * Takes a file a logged-in mobile user uploads (the request body, or the first file part of a
 * multipart request; its name in "filename"), keeps it as an attachment and saves it under
 * resources/mobile/attach of the environment, and answers {"attach_id", "filename"}.
 */
public class FSMobileUploadAttachAction extends ActionNoSessionCMD {

    /**
     * Folder of the saved uploads, relative to the environment's folder.
     */
    static final String ATTACH_FOLDER = StableUtils.pathJoin(Env.RESOURCES, "mobile", "attach");
    /**
     * This is 20 MiB, that is 20,971,520 bytes. A file of exactly this size is accepted, and one
     * more byte fails.
     */
    private static final int MAX_SIZE = 20 * 1024 * 1024;

    @Override
    public String getCMD() {
        return "upload_attach";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // A caller who is not logged in gets NoPrivilegeException before the body is read.
        if (FSAuthenticationManager.exAuth4FineServer(req) == null) {
            throw new NoPrivilegeException();
        }
        String filename = WebUtils.getHTTPRequestParameter(req, "filename");
        byte[] bytes;
        String contentType = req.getContentType();
        // The request is treated as multipart only when its Content-Type starts with "multipart/",
        // in any letter case. Any other or missing type reads the whole body as the file.
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) {
            Part part = firstFilePart(req);
            if (part == null) {
                throw new IOException("No file uploaded");
            }
            // An explicit "filename" parameter wins over the part's own file name.
            if (StringUtils.isBlank(filename)) {
                filename = part.getSubmittedFileName();
            }
            // The part's own type replaces the request's multipart type, which names no file
            // format.
            contentType = part.getContentType();
            bytes = readAll(part.getInputStream());
        } else {
            bytes = readAll(req.getInputStream());
        }
        if (StringUtils.isBlank(filename)) {
            // With no name from the request or the part, the name is "attach" plus the file type
            // read from the bytes.
            filename = "attach" + StableUtils.getFileTypeFromBytes(bytes);
        }
        Attachment attachment = AttachmentCacheManager.addAttachment(filename, contentType, bytes);
        // The file is saved under the cache's id so readAttach can still find it when the cache
        // has none. The stream is closed even when the write fails.
        OutputStream out = FRContext.getCurrentEnv().writeBean(attachment.getID(), ATTACH_FOLDER);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
        JSONObject jo = new JSONObject();
        jo.put("attach_id", attachment.getID());
        jo.put("filename", filename);
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(jo);
        writer.flush();
        writer.close();
    }

    /**
     * @return the bytes of an uploaded attachment: from the attachment cache, else from its saved
     * file; null when there is none
     */
    static byte[] readAttach(String id) throws Exception {
        // Ids with a path separator or ".." never reach the cache or the environment, so lookups
        // stay inside the attach folder. A blank id also gives null.
        if (StringUtils.isBlank(id) || id.contains("/") || id.contains("\\") || id.contains("..")) {
            return null;
        }
        Attachment attachment = AttachmentCacheManager.getAttachment(id);
        // A cached attachment with no bytes or empty bytes falls through to the saved file.
        if (attachment != null && attachment.getBytes() != null && attachment.getBytes().length > 0) {
            return attachment.getBytes();
        }
        InputStream in = FRContext.getCurrentEnv().readBean(id, ATTACH_FOLDER);
        return in == null ? null : readAll(in);
    }

    private static Part firstFilePart(HttpServletRequest req) throws Exception {
        for (Part part : req.getParts()) {
            // Parts with a submitted file name are files. Plain form fields have none and are
            // skipped.
            if (part.getSubmittedFileName() != null) {
                return part;
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // The loop stops on a read of 0 or -1. The check before each write keeps the buffer
            // within MAX_SIZE: a 20 MiB plus one byte upload fails on the chunk that holds the
            // extra byte.
            while ((n = in.read(buffer)) > 0) {
                if (out.size() + n > MAX_SIZE) {
                    throw new IOException("The upload is larger than " + MAX_SIZE + " bytes");
                }
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The input is closed whether the read ends, fails or passes the limit.
            in.close();
        }
    }
}
