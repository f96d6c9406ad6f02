/*
 * A JDBC message session that adds nothing to its parent; its class is the type requested from
 * RPC.getProxy for cluster sessions.
 */
package com.fr.base.platform.msg;

import com.fr.data.dao.DataAccessObjectSession;
import com.fr.data.dao.JDBCDAOSession;
import com.fr.data.dao.JDBCDataAccessObjectOperator;

public class MessageDAOSession extends JDBCDAOSession implements DataAccessObjectSession {
    public MessageDAOSession(JDBCDataAccessObjectOperator operator) {
        super(operator);
    }
}
