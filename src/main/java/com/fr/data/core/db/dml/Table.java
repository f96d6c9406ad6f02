package com.fr.data.core.db.dml;

import java.io.Serializable;
import java.util.Objects;

/**
 * A database table named by an optional schema and a table name.
 */
public class Table implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String schema;
    private final String name;

    public Table(String name) {
        this(null, name);
    }

    public Table(String schema, String name) {
        this.schema = schema;
        this.name = name;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    /**
     * Compares schema and name exactly, so a null schema and a blank one are unequal even though
     * toString writes both as just the name.
     */
    public boolean equals(Object obj) {
        return obj instanceof Table
                && Objects.equals(schema, ((Table) obj).schema)
                && Objects.equals(name, ((Table) obj).name);
    }

    public int hashCode() {
        return Objects.hash(schema, name);
    }

    /**
     * The name as written in SQL without quotes: "schema.name", or just the name without a schema.
     */
    public String toString() {
        // A null or blank schema is dropped: Table(" ", "t") gives "t" and Table("s", "t") gives
        // "s.t".
        return schema == null || schema.trim().length() == 0 ? name : schema + "." + name;
    }
}
