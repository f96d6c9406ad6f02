package com.fr.stable;

/**
 * Makes the IDs that attachments are stored under.
 */
public interface AttachmentIDCreator {

    /**
     * @return a new ID, different from every one given before
     */
    String createID();
}
