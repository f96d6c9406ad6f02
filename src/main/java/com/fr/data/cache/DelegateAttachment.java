package com.fr.data.cache;

import com.fr.cache.Attachment;
import com.fr.data.core.db.handler.BlobDelegate;

/**
 * An attachment whose bytes come from a database BLOB, read when first asked for.
 */
public class DelegateAttachment extends Attachment {

    private static final long serialVersionUID = 1L;

    /**
     * Transient, so it is not serialized; a deserialized copy falls back to the bytes given at
     * construction.
     */
    private transient BlobDelegate delegate;

    public DelegateAttachment(String id, String type, String filename, byte[] bytes, int width, int height) {
        super(id, type, filename, bytes, width, height);
    }

    public void setDelegate(BlobDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * The delegate's bytes when a delegate is set, else the bytes given at construction.
     */
    public byte[] getBytes() {
        // Each call asks the delegate again; nothing is kept here.
        return delegate == null ? super.getBytes() : delegate.getBytes();
    }
}
