/*
 * Sets out what a message store must do: save, delete and find by id, mark a message toasted, and
 * list all or only untoasted messages by user id or name. Implementations also expose the entity
 * class, the table, the column mapping, the unique columns and the converter that build their
 * storage mapping and sessions.
 */
package com.fr.base.platform.msg;

import com.fr.data.core.db.dml.Table;
import com.fr.data.dao.DataAccessObjectSession;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.JDBCDataAccessObjectProperties;

import java.util.List;

public interface MessageDataAccessObject {
    long save(Message message) throws Exception;

    boolean delete(Message message) throws Exception;

    boolean deleteByID(long id) throws Exception;

    Message findByID(long id) throws Exception;

    List<Message> findAll() throws Exception;

    boolean updateToasted(long id) throws Exception;

    JDBCDataAccessObjectProperties createDataAccessObjectProperties();

    List<Message> getMessages(long userId) throws Exception;

    List<Message> getMessages(String username) throws Exception;

    List<Message> getFreshMessages(long userId) throws Exception;

    List<Message> getFreshMessages(String username) throws Exception;

    DataAccessObjectSession createSession();

    Class getDBClass();

    Table getTable();

    FieldColumnMapper[] messageFieldColumnMapper();

    String[][] uniqueColumns();

    MessageConverter converter();
}
