/*
 * Holds the shared message storage logic, which concrete subclasses complete by supplying the
 * entity class, the table and the connection properties. Each operation opens a new session
 * through createSession. That method builds an operator from the subclass's properties and then,
 * by cluster state, either proxies to the main service's session or checks the tables and starts a
 * local session. Queries are field-to-value maps, with the converter supplying the user key,
 * passed to the session's field-value listing. The column and uniqueness definitions are combined
 * into the object-table mapper.
 */
package com.fr.base.platform.msg;

import com.fr.base.FRContext;
import com.fr.cluster.rpc.RPC;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DataAccessObjectSession;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.JDBCDataAccessObjectOperator;
import com.fr.data.dao.JDBCDataAccessObjectProperties;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.file.BaseClusterHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class GeneralMessageDataAccessObject implements MessageDataAccessObject {
    public GeneralMessageDataAccessObject() {
    }

    public long save(Message message) throws Exception {
        return this.createSession().save(message);
    }

    public boolean delete(Message message) throws Exception {
        // A null message returns false without opening a session; otherwise deletion goes by its
        // id, so the negative-id rule below also applies.
        return message == null ? false : this.deleteByID(message.getId());
    }

    public boolean deleteByID(long id) throws Exception {
        // A negative id returns false before any session is opened; zero and positive ids go to
        // the primary-key delete.
        return id < 0L ? false : this.createSession().deleteByPrimaryKey(this.getDBClass(), id);
    }

    public Message findByID(long id) throws Exception {
        return (Message)this.createSession().load(this.getDBClass(), id);
    }

    public List<Message> findAll() throws Exception {
        return this.createSession().list(this.getDBClass());
    }

    public boolean updateToasted(long id) throws Exception {
        if (id < 0L) {
            return false;
        } else {
            // Only the toasted column changes, set to true, on the row with this id.
            HashMap values = new HashMap();
            values.put("toasted", true);
            return this.createSession().update(this.getDBClass(), id, values);
        }
    }

    public List listByFieldValue(String fieldName, Object value) throws Exception {
        return this.createSession().listByFieldValue(this.getDBClass(), fieldName, value);
    }

    public List listByFieldValues(Map fieldValues) throws Exception {
        return this.createSession().listByFieldValues(this.getDBClass(), fieldValues);
    }

    public List<Message> getMessages(long userId) throws Exception {
        HashMap fieldValues = new HashMap();
        fieldValues.putAll(this.converter().convert(userId));
        return this.listByFieldValues(fieldValues);
    }

    public List<Message> getFreshMessages(long userId) throws Exception {
        HashMap fieldValues = new HashMap();
        // Adding toasted=false limits the lookup to untoasted messages; getMessages omits it and
        // matches every message for the user.
        fieldValues.put("toasted", false);
        fieldValues.putAll(this.converter().convert(userId));
        return this.listByFieldValues(fieldValues);
    }

    public List<Message> getMessages(String username) throws Exception {
        HashMap fieldValues = new HashMap();
        fieldValues.putAll(this.converter().convert(username));
        return this.listByFieldValues(fieldValues);
    }

    public List<Message> getFreshMessages(String username) throws Exception {
        HashMap fieldValues = new HashMap();
        fieldValues.put("toasted", false);
        fieldValues.putAll(this.converter().convert(username));
        return this.listByFieldValues(fieldValues);
    }

    public DataAccessObjectSession createSession() {
        JDBCDataAccessObjectProperties properties = this.createDataAccessObjectProperties();
        // A new operator and session are built on each call, so each DAO method runs in its own
        // session and nothing is cached here.
        return this.initSessionCheckCluster(new MessageDataAccessObjectOperator(properties.createDatabaseConnection(), properties.getAllObjTableMappers()));
    }

    // State 0 uses a proxy to the main service's session, state 1 registers its own session for remote use.
    private DataAccessObjectSession initSessionCheckCluster(JDBCDataAccessObjectOperator operator) {
        switch(BaseClusterHelper.getClusterState()) {
            case 0:
                String mainServiceIP = BaseClusterHelper.getMainServiceIP();
                return (DataAccessObjectSession) RPC.getProxy(MessageDAOSession.class, mainServiceIP);
            case 1:
                // A failed table check is only logged, so the session is still started and
                // registered.
                try {
                    operator.checkTables();
                } catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }

                DataAccessObjectSession session = operator.startSession();
                RPC.registerSkeleton(session);
                return session;
            default:
                try {
                    operator.checkTables();
                } catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }

                return operator.startSession();
        }
    }

    public FieldColumnMapper[] messageFieldColumnMapper() {
        // Declares seven stored fields with type codes and column sizes; id is the primary key.
        // The names must match the keys used by the converter and the toasted filters above.
        return new FieldColumnMapper[]{new PrimaryKeyFCMapper("id", -5, new ColumnSize(10)), new CommonFieldColumnMapper("userId", -5, new ColumnSize(10), false), new CommonFieldColumnMapper("username", 12, new ColumnSize(128), false), new CommonFieldColumnMapper("message", 12, new ColumnSize(1024), false), new CommonFieldColumnMapper("toasted", 16, new ColumnSize(1), false), new CommonFieldColumnMapper("datetime", 91, new ColumnSize(10), false), new CommonFieldColumnMapper("url", 12, new ColumnSize(512), false)};
    }

    public String[][] uniqueColumns() {
        // Only id is unique, given as a single one-column group.
        return new String[][]{{"id"}};
    }

    public ObjectTableMapper getObjectTableMapper() {
        return new ObjectTableMapper(this.getDBClass(), this.getTable(), this.messageFieldColumnMapper(), this.uniqueColumns());
    }

    public MessageConverter converter() {
        // Returns a new default converter on each call; overriding it changes which column the
        // user lookups match.
        return new DefaultMessageConverter();
    }
}
