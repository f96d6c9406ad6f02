package com.fr.web.core.process.reportprocess;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;

/**
 * A task of a report process: a report sent through the nodes of its process, and the node it
 * stands at.
 */
public class ProcessTaskImpl {

    /**
     * -1 and TASK_STATE_NONE mark a task that has no stored values yet.
     */
    private long id = -1;
    private String name;
    private int currentNodeIdx = -1;
    private int state = ProcessConstant.TASK_STATE_NONE;

    /**
     * The mapper names fields by text ("id", "currentNodeIdx", "state"), so renaming one of them
     * breaks the table mapping without a compile error.
     */
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(
            ProcessTaskImpl.class,
            new Table("FR_PROCESS_TASK_IMPL"),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(ProcessConstant.ID_LEN)),
                    new CommonFieldColumnMapper(ProcessConstant.NAME, Types.VARCHAR, new ColumnSize(ProcessConstant.NAME_LEN), true),
                    new CommonFieldColumnMapper("currentNodeIdx", Types.INTEGER, new ColumnSize(ProcessConstant.INT_LEN), false),
                    new CommonFieldColumnMapper("state", Types.INTEGER, new ColumnSize(ProcessConstant.INT_LEN), false),
            });

    public ProcessTaskImpl() {
    }

    public long getId() {
        return id;
    }

    /**
     * @return the index of the node the task stands at, -1 before the first
     */
    public int getCurrentNodeIdx() {
        return currentNodeIdx;
    }
}
