package com.fr.data.core.db;

import com.fr.data.core.db.dialect.Dialect;

import java.io.Serializable;

/**
 * A table, view or stored procedure of a database, as listed from its metadata.
 */
public class TableProcedure implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String schema;
    private final String name;
    private final String type;
    /**
     * The dialect is not serialized, so after deserialization getDialect returns null.
     */
    private final transient Dialect dialect;

    /**
     * @param schema  the schema, null when the database has none
     * @param name    the name
     * @param type    "TABLE", "VIEW", "PROCEDURE" or another type the metadata gives
     * @param dialect the dialect of the database, may be null
     */
    public TableProcedure(String schema, String name, String type, Dialect dialect) {
        this.schema = schema;
        this.name = name;
        this.type = type;
        this.dialect = dialect;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public Dialect getDialect() {
        return dialect;
    }

    /**
     * "schema.name", or the name alone without a schema.
     */
    public String toString() {
        // A blank schema counts as none: ("", "T") gives "T" and ("S", "T") gives "S.T".
        return schema == null || schema.trim().length() == 0 ? name : schema + "." + name;
    }
}
