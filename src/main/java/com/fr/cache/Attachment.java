package com.fr.cache;

import java.io.Serializable;

/**
 * An uploaded file or image kept by id: its bytes, type, file name and, for images, its size.
 */
public class Attachment implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final String type;
    private final String filename;
    private final byte[] bytes;
    private final int width;
    private final int height;

    public Attachment(String id, String type, String filename, byte[] bytes) {
        this(id, type, filename, bytes, 0, 0);
    }

    /**
     * A width and height of 0 mean that no size is known.
     */
    public Attachment(String id, String type, String filename, byte[] bytes, int width, int height) {
        this.id = id;
        this.type = type;
        this.filename = filename;
        this.bytes = bytes;
        this.width = width;
        this.height = height;
    }

    public String getID() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getFilename() {
        return filename;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String toString() {
        return "Attachment[" + id + ", " + type + ", " + filename + "]";
    }
}
