/*
 * Creates attachments under IDs from the AttachmentIDCreator registered in StableFactory, stores
 * them in AttachmentSource, and looks them up by ID. Byte-array attachments carry their content
 * directly. Blob-backed attachments carry an empty byte array plus a BlobDelegate and are
 * registered through a separate store method. On a local miss in a cluster, the attachment is
 * downloaded over HTTP from the node named by the ID's prefix and then cached locally under the
 * same ID.
 */
package com.fr.data.cache;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.data.core.db.handler.BlobDelegate;
import com.fr.file.BaseClusterHelper;
import com.fr.file.ClusterConfigManager;
import com.fr.general.FRLogger;
import com.fr.general.IOUtils;
import com.fr.general.http.HttpClient;
import com.fr.stable.AttachmentIDCreator;
import com.fr.stable.bridge.StableFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class AttachmentCacheManager {

	/**
	 * 添加附件资源
	 * @param alias      附件别名
	 * @param contetType 类型
	 * @param mapData    数据
	 * @return 附件
	 */
	public static Attachment addAttachment(String alias, String contetType, byte[] mapData) {

		// The short overloads pass 0 for both width and height.
		return addAttachment(alias, contetType, mapData, 0, 0);

	}

	/**
	 * 添加附件资源
	 * @param alias      附件别名
	 * @param contetType 类型
	 * @param delegate   数据
	 * @return 附件
	 */
	public static Attachment addAttachment(String alias, String contetType, BlobDelegate delegate) {
		return addAttachment(alias, contetType, delegate, 0, 0);
	}

	public static Attachment addAttachment(String alias, String contetType, byte[] mapData, int width, int height) {
		// The attachment is stored under this generated ID, which is what getAttachment later
		// needs to find it.
		String id = StableFactory.getMarkedObject("AttachmentIDCreator", AttachmentIDCreator.class).createID();
		Attachment attach = new Attachment(id, alias, contetType, mapData, width, height);
		AttachmentSource.putAttachment(id, attach);

		return attach;

	}


	public static Attachment addAttachment(String alias, String contetType, BlobDelegate delegate, int width, int height) {
		String id = StableFactory.getMarkedObject("AttachmentIDCreator", AttachmentIDCreator.class).createID();
		// Content is an empty byte array because the bytes come from the delegate; the entry goes
		// through putDelegateAttachment, not putAttachment.
		DelegateAttachment attach = new DelegateAttachment(id, alias, contetType, new byte[0], width, height);
		attach.setDelegate(delegate);
		AttachmentSource.putDelegateAttachment(id, attach);

		return attach;

	}


	/**
	 * 根据编号获取附件资源
	 * @param id 附件编号
	 * @return 附件
	 */
	public static Attachment getAttachment(String id) {
		Attachment attach = AttachmentSource.getAttachment(id);
		if (attach != null) {
			return attach;
		}
		// 集群环境下去其他节点取
		if (BaseClusterHelper.getClusterState() != -1) {
			return findAttachmentFormOtherMachine(id);
		}
		return attach;
	}

	private static Attachment findAttachmentFormOtherMachine(String id) {
		// The text before the first underscore picks the node: for ID "n1_42" the service ID is
		// "n1", and ClusterConfigManager supplies that node's URL.
		String[] ids = id.split("_");
		String serviceID = ids.length > 0 ? ids[0] : "";
		String serviceURL = ClusterConfigManager.getServiceURL(serviceID);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		// These request parameters ask the remote node to download the attachment with this exact
		// ID.
		hashMap.put("op", "fr_attach");
		hashMap.put("cmd", "ah_download");
		hashMap.put("id", id);
		HttpClient httpClient = new HttpClient(serviceURL, hashMap);
		InputStream inputStream = httpClient.getResponseStream();
		// With no response stream nothing is cached, so a later call retries the remote node.
		if (inputStream == null) {
			return null;
		}
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		try {
			IOUtils.copyBinaryTo(inputStream, byteArrayOutputStream);
		} catch (IOException e) {
			FRLogger.getLogger().error(e.getMessage());
			return null;
		}
		// If the copy throws, the error is logged and nothing is cached or returned.
		byte[] bs = byteArrayOutputStream.toByteArray();

		// The downloaded bytes are cached under the same ID with alias "image" and the ID as the
		// third argument, so later lookups are served locally.
		Attachment atchment = new Attachment(id, "image", id, bs);
		AttachmentSource.putAttachment(id, atchment);
		return atchment;
	}


}
