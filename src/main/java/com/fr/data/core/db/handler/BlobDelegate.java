package com.fr.data.core.db.handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * Reads the bytes of a database BLOB only when they are first asked for, then keeps them.
 */
public class BlobDelegate {

    private Blob blob;
    private byte[] bytes;

    public BlobDelegate(Blob blob) {
        this.blob = blob;
    }

    /**
     * Returns the BLOB's bytes, or null when it is null or can no longer be read.
     */
    public synchronized byte[] getBytes() {
        // Synchronized, so concurrent callers read the stream only once and all see the same
        // array.
        if (bytes == null && blob != null) {
            try (InputStream in = blob.getBinaryStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                bytes = out.toByteArray();
                // The Blob is let go after a full read; later calls return the cached array.
                blob = null;
            } catch (SQLException | IOException e) {
                // On failure nothing is cached and the Blob is kept, so a later call tries again.
                return null;
            }
        }
        return bytes;
    }
}
