package com.fr.print;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.web.core.service.SetPrinterOffsetService;

import java.io.Serializable;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A link that lets a client (the child IP) use the printer offset setting another IP saved
 * (the mother setting's id).
 */
public class OffsetIPRelativeAction implements Serializable {

    public static final String TABLE_NAME = "SET_OFFSET_IP_RELATIVE";

    private long id = -1;
    /**
     * The mapper below names these fields as written, so renaming them breaks the mapping.
     */
    private long MOTHERID = -1;
    private String CHILDIP;

    /**
     * @param motherId the id of a printer offset setting
     * @param ip       a child IP
     * @return the links of the IP to that setting
     */
    public List getRelativeList(long motherId, String ip) {
        // Both must match, so only links of this IP to this one setting are listed.
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("MOTHERID", motherId);
        fields.put("CHILDIP", ip);
        return SetPrinterOffsetService.createDAOSession().listByFieldValues(OffsetIPRelativeAction.class, fields);
    }

    public long getId() {
        return id;
    }

    /**
     * @return the id of the printer offset setting the child IP uses
     */
    public long getMotherId() {
        return MOTHERID;
    }

    /**
     * Field names here must match the Java fields exactly. CHILDIP holds at most 20 characters,
     * and the id is the table's primary key.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(
            OffsetIPRelativeAction.class,
            new Table(TABLE_NAME),
            new FieldColumnMapper[]{new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true),
                    new CommonFieldColumnMapper("MOTHERID", Types.BIGINT, "MOTHERID", new ColumnSize(20), true),
                    new CommonFieldColumnMapper("CHILDIP", Types.VARCHAR, "CHILDIP", new ColumnSize(20), true)});
}
