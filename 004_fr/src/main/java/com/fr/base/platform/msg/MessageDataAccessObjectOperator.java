/*
 * Gives the message DAO a JDBC operator whose startSession returns a MessageDAOSession, so local
 * sessions have that concrete type.
 */
package com.fr.base.platform.msg;

import com.fr.data.dao.DataAccessObjectSession;
import com.fr.data.dao.JDBCDataAccessObjectOperator;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.impl.JDBCDatabaseConnection;

public class MessageDataAccessObjectOperator extends JDBCDataAccessObjectOperator {
    public MessageDataAccessObjectOperator(JDBCDatabaseConnection connection, ObjectTableMapper[] mappers) {
        super(connection, mappers);
    }

    @Override
    public DataAccessObjectSession startSession() {
        return new MessageDAOSession(this);
    }
}
