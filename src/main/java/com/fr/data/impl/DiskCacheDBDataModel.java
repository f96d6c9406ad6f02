/*
 * Keeps each row a query reads as its own serialized record in a temporary file and reads it back
 * on demand, holding in memory only each record's start offset, the file length and one decoded
 * row. addRow appends records and grows the offset table, getKeptRow finds a record's byte range
 * from neighbouring offsets, and clearRows closes and deletes the file and resets every field so
 * the next addRow starts a new file.
 */
package com.fr.data.impl;

import com.fr.general.data.TableDataException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * The data model of a database query that keeps the rows it reads in a temporary file, for results
 * too large to keep in memory. Only the file position of each row stays in memory.
 */
public class DiskCacheDBDataModel extends AbstractDBDataModel {

    private File cacheFile;
    private RandomAccessFile cache;
    private long cacheLength;
    /**
     * Start offset of each record by row index; cacheLength is both where the next record goes and
     * where the last one ends.
     */
    private long[] rowStarts = new long[64];
    private int rowCount;

    private int lastRowIndex = -1;
    private Object[] lastRow;

    public DiskCacheDBDataModel(Connection database, String sql) {
        super(database, sql);
    }

    protected void addRow(Object[] row) throws TableDataException {
        try {
            // A fresh ObjectOutputStream per row gives each record its own stream header, so
            // getKeptRow can decode one record alone.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(RowValues.detach(row));
            out.close();
            // The file is created on the first row only, so a query without rows creates no file.
            if (cache == null) {
                cacheFile = File.createTempFile("dbdatamodel", ".rows");
                cacheFile.deleteOnExit();
                cache = new RandomAccessFile(cacheFile, "rw");
                cacheLength = 0;
            }
            cache.seek(cacheLength);
            cache.write(bytes.toByteArray());
            // Doubles the offset table when full: its 64 slots become 128 when the 65th row
            // arrives.
            if (rowCount == rowStarts.length) {
                rowStarts = Arrays.copyOf(rowStarts, rowCount * 2);
            }
            // The offset is stored only after the write succeeds, so a failed write leaves
            // rowCount unchanged.
            rowStarts[rowCount++] = cacheLength;
            cacheLength += bytes.size();
        } catch (IOException e) {
            throw new TableDataException("Writing a row to the disk cache failed: " + e.getMessage(), e);
        }
    }

    protected int getKeptRowCount() {
        return rowCount;
    }

    protected Object[] getKeptRow(int rowIndex) throws TableDataException {
        // A repeated read of the same row returns the last decoded array without touching the
        // file.
        if (rowIndex == lastRowIndex) {
            return lastRow;
        }
        long start = rowStarts[rowIndex];
        // A record ends where the next begins, and the last one ends at cacheLength: with starts
        // 0, 120 and 250 and a length of 400, row 2 spans bytes 250 to 400.
        long end = rowIndex + 1 < rowCount ? rowStarts[rowIndex + 1] : cacheLength;
        try {
            byte[] bytes = new byte[(int) (end - start)];
            cache.seek(start);
            cache.readFully(bytes);
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            Object[] row = (Object[]) in.readObject();
            in.close();
            lastRowIndex = rowIndex;
            lastRow = row;
            return row;
        } catch (IOException | ClassNotFoundException e) {
            throw new TableDataException("Reading row " + rowIndex + " from the disk cache failed: " + e.getMessage(), e);
        }
    }

    protected void clearRows() {
        if (cache != null) {
            try {
                cache.close();
            } catch (IOException ignored) {
                // the file is deleted anyway
            }
            cacheFile.delete();
        }
        cache = null;
        cacheFile = null;
        cacheLength = 0;
        rowStarts = new long[64];
        rowCount = 0;
        lastRowIndex = -1;
        lastRow = null;
    }
}
