/*
 * Serves attachments from two static maps: a disk-backed cache of ready attachments and an
 * in-memory map of delegates waiting to be resolved. A lookup checks the cache first. On a miss it
 * takes the delegate, adjusts its filename, stores the resulting attachment in the cache and drops
 * the delegate, so later lookups of that id hit the cache.
 */
package com.fr.cache;

import com.fr.general.ComparatorUtils;
import com.fr.stable.StableUtils;

import java.util.HashMap;
import java.util.Map;

public class AttachmentSource {
    private static Map attachmentMap = new DiskCacheMap();
    private static Map delegateAttachMap = new HashMap();

    public AttachmentSource() {
    }

    public static void putAttachment(String id, Attachment attachment) {
        attachmentMap.put(id, attachment);
    }

    public static int removeAllAttach() {
        // The sizes are summed before clearing, so an id present in both maps counts twice; for
        // example, 3 cached entries and 2 delegates return 5.
        int count = attachmentMap.size() + delegateAttachMap.size();
        attachmentMap.clear();
        delegateAttachMap.clear();
        return count;
    }

    public static Attachment getAttachment(String id) {
        Attachment attachment;
        if ((attachment = (Attachment)attachmentMap.get(id)) == null) {
            Attachment delegate;
            if ((delegate = (Attachment)delegateAttachMap.get(id)) == null) {
                return null;
            } else {
                byte[] bytes = delegate.getBytes();
                String filename = delegate.getFilename();
                // Without a real extension, derive the file type from the content
                if ((ComparatorUtils.equals(filename, "Download") || filename.indexOf(".") == -1) && bytes != null) {
                    filename = filename + StableUtils.getFileTypeFromBytes(bytes);
                }

                // The resolved copy keeps the delegate's id, type, bytes and dimensions, and only
                // the filename may differ. For example, "report" with non-null bytes gains the
                // suffix derived from those bytes, while "a.pdf" stays as it is.
                Attachment resolved = new Attachment(delegate.getID(), delegate.getType(), filename, bytes, delegate.getWidth(), delegate.getHeight());
                putAttachment(delegate.getID(), resolved);
                removeDelegateAttachment(delegate.getID());
                return resolved;
            }
        } else {
            return attachment;
        }
    }

    public static void removeAttachment(String id) {
        attachmentMap.remove(id);
    }

    public static void putDelegateAttachment(String id, Attachment attachment) {
        delegateAttachMap.put(id, attachment);
    }

    public static Attachment getDelegateAttachment(String id) {
        return (Attachment)delegateAttachMap.get(id);
    }

    public static void removeDelegateAttachment(String id) {
        delegateAttachMap.remove(id);
    }
}
