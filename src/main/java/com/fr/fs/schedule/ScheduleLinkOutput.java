/*
 * Maps one row of fr_schedule_link_output to a bean that pairs a scheduled output id with a file
 * entry id. OBJECT_MAPPER ties each field to a BIGINT column, and ScheduleLinkOutputDAO reads
 * these rows and orders them by id.
 */
package com.fr.fs.schedule;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.io.Serializable;
import java.sql.Types;

/**
 * Links a scheduled output to a result file entry it produced (a .cpr in the history folder).
 */
public class ScheduleLinkOutput implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "fr_schedule_link_output";

    /**
     * Each column has the name of its field, so id, outputId and fileEntryId map to the same-named
     * columns; id is the primary key.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(ScheduleLinkOutput.class,
            new Table(TABLE_NAME), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(20), false, true),
            new CommonFieldColumnMapper("outputId", Types.BIGINT, "outputId", new ColumnSize(20), false),
            new CommonFieldColumnMapper("fileEntryId", Types.BIGINT, "fileEntryId", new ColumnSize(20), false),
    });

    /**
     * -1 until an id is set; the DAO sorts links by ascending id to give oldest first.
     */
    private long id = -1L;
    private long outputId;
    private long fileEntryId;

    public ScheduleLinkOutput() {
    }

    /**
     * Leaves id at -1.
     */
    public ScheduleLinkOutput(long outputId, long fileEntryId) {
        this.outputId = outputId;
        this.fileEntryId = fileEntryId;
    }

    public long getId() {
        return id;
    }

    public long getFileEntryId() {
        return fileEntryId;
    }
}
