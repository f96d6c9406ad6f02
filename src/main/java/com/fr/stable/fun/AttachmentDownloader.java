package com.fr.stable.fun;

/**
 * Extension point for a plugin class that downloads attachments; loaded from the AttachmentDownloader tag of extra.xml.
 */
public interface AttachmentDownloader {
}
