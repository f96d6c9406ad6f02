/*
 * Reads result-set columns for the generic dialect through one shared, stateless handler.
 * getTypeHandler ignores its argument and returns HANDLER. HANDLER chooses the ResultSet getter
 * from the column type passed to getValue. INSTANCE is the shared factory, and the protected
 * constructor lets subclasses extend it.
 */
package com.fr.data.core.db.handler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The handlers of the generic dialect: dates and times as java.sql values, character LOBs as
 * strings, binary LOBs as byte arrays and everything else as the driver's object.
 */
public class DefaultSQLTypeHandlerFactory implements SQLTypeHandlerFactory {

    private static final DefaultSQLTypeHandlerFactory INSTANCE = new DefaultSQLTypeHandlerFactory();

    private static final SQLTypeHandler HANDLER = new SQLTypeHandler() {
        public Object getValue(ResultSet rs, int columnType, int index) throws SQLException {
            Object value;
            switch (columnType) {
                case Types.DATE:
                    value = rs.getDate(index);
                    break;
                case Types.TIME:
                    value = rs.getTime(index);
                    break;
                case Types.TIMESTAMP:
                    value = rs.getTimestamp(index);
                    break;
                case Types.CLOB:
                case Types.NCLOB:
                case Types.LONGVARCHAR:
                case Types.LONGNVARCHAR:
                    value = rs.getString(index);
                    break;
                case Types.BLOB:
                case Types.LONGVARBINARY:
                case Types.VARBINARY:
                case Types.BINARY:
                    value = rs.getBytes(index);
                    break;
                default:
                    value = rs.getObject(index);
            }
            // wasNull reports on the column read last, so it must come after the getter. Without
            // this check, a getter that returns a default for SQL NULL would pass that default on
            // instead of null.
            return rs.wasNull() ? null : value;
        }
    };

    protected DefaultSQLTypeHandlerFactory() {
    }

    public static DefaultSQLTypeHandlerFactory getInstance() {
        return INSTANCE;
    }

    public SQLTypeHandler getTypeHandler(int sqlType) {
        return HANDLER;
    }
}
