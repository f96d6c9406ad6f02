package com.fr.data.impl.storeproc;

import com.fr.base.Formula;
import com.fr.base.StoreProcedureParameter;
import com.fr.base.TableData;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.impl.Connection;
import com.fr.data.impl.RowValues;
import com.fr.file.CacheManager;
import com.fr.general.FRLogger;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Table data of a stored procedure call, such as {@code {call proc(?, ?)}}: its parameters are
 * bound to the question marks in order (values of IN ones taken from the calculator by name, else
 * their own value), and each result set, cursor and the plain OUT values give one named
 * ProcedureDataModel. A shared procedure keeps its results in the database result cache.
 */
public class StoreProcedure implements TableData {

    private static final long serialVersionUID = 1L;

    private Connection database;
    private String query;
    private StoreProcedureParameter[] parameters = new StoreProcedureParameter[0];
    private ArrayList<String> resultNames = new ArrayList<String>();
    private boolean share = false;

    public StoreProcedure() {
    }

    public StoreProcedure(Connection database, String query, StoreProcedureParameter[] parameters) {
        this.database = database;
        this.query = query;
        this.parameters = parameters == null ? new StoreProcedureParameter[0] : parameters;
    }

    public Connection getDatabase() {
        return database;
    }

    public String getQuery() {
        return query;
    }

    public StoreProcedureParameter[] getParameters() {
        return parameters;
    }

    /**
     * Names given to the results in order; results beyond the list get default names.
     */
    public ArrayList<String> getResultNames() {
        return resultNames;
    }

    /**
     * The first result of the call, or an empty model when there is none.
     */
    public DataModel createDataModel(Calculator calculator) {
        ProcedureDataModel[] models = creatDataModel(calculator);
        return models.length > 0 ? models[0] : DataModel.EMPTY_DATAMODEL;
    }

    /**
     * Runs the call, or takes its results from the cache when the procedure is shared and the
     * same call with the same values ran before.
     *
     * @throws IllegalStateException if the call fails
     */
    public ProcedureDataModel[] creatDataModel(Calculator calculator) {
        if (share && database != null) {
            String key = query + " " + Arrays.deepToString(parameterValues(calculator));
            return (ProcedureDataModel[]) CacheManager.getProviderInstance()
                    .getProcedureDataModel(database, key, this, calculator);
        }
        return creatCacheableDataModel(calculator);
    }

    /**
     * Runs the call on a new JDBC connection and reads all results.
     *
     * @throws IllegalStateException if the call fails
     */
    public ProcedureDataModel[] creatCacheableDataModel(CalculatorProvider cal) {
        if (database == null || query == null || query.trim().isEmpty()) {
            return new ProcedureDataModel[0];
        }
        Object[] values = parameterValues(cal);
        java.sql.Connection conn = null;
        try {
            conn = database.createConnection();
            try (CallableStatement cs = conn.prepareCall(query)) {
                bind(cs, values);
                List<ProcedureDataModel> models = new ArrayList<ProcedureDataModel>();
                boolean isResultSet = cs.execute();
                while (true) {
                    if (isResultSet) {
                        try (ResultSet rs = cs.getResultSet()) {
                            models.add(toModel(resultName(models.size(), null), rs));
                        }
                    } else if (cs.getUpdateCount() == -1) {
                        break;
                    }
                    isResultSet = cs.getMoreResults();
                }
                readOutParameters(cs, models);
                return models.toArray(new ProcedureDataModel[models.size()]);
            }
        } catch (Exception e) {
            FRLogger.getLogger().error("Stored procedure failed: " + query + ": " + e.getMessage(), e);
            throw new IllegalStateException("Stored procedure failed: " + e.getMessage(), e);
        } finally {
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException ignored) {
                    // closing anyway
                }
            }
        }
    }

    /**
     * The value of each IN or INOUT parameter, null for OUT ones.
     */
    private Object[] parameterValues(CalculatorProvider cal) {
        Object[] values = new Object[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            StoreProcedureParameter p = parameters[i];
            if (p.getSchema() == StoreProcedureParameter.OUT) {
                continue;
            }
            Object value = null;
            if (cal != null && p.getName() != null) {
                try {
                    value = cal.evalValue(p.getName());
                } catch (Exception e) {
                    value = null;
                }
            }
            if (value == null) {
                value = p.getValue();
                if (value instanceof Formula && cal != null) {
                    try {
                        value = cal.evalValue(((Formula) value).getContent());
                    } catch (Exception e) {
                        value = null;
                    }
                }
            }
            values[i] = value;
        }
        return values;
    }

    private void bind(CallableStatement cs, Object[] values) throws SQLException {
        for (int i = 0; i < parameters.length; i++) {
            StoreProcedureParameter p = parameters[i];
            if (p.getSchema() != StoreProcedureParameter.OUT) {
                if (values[i] == null) {
                    cs.setNull(i + 1, p.getType());
                } else {
                    cs.setObject(i + 1, values[i]);
                }
            }
            if (p.getSchema() == StoreProcedureParameter.OUT || p.getSchema() == StoreProcedureParameter.INOUT) {
                cs.registerOutParameter(i + 1, p.getType());
            }
        }
    }

    /**
     * A cursor parameter gives a model of its own; the other OUT values together give one model
     * of a single row, a column per parameter.
     */
    private void readOutParameters(CallableStatement cs, List<ProcedureDataModel> models) throws SQLException {
        List<String> names = new ArrayList<String>();
        List<Object> values = new ArrayList<Object>();
        for (int i = 0; i < parameters.length; i++) {
            StoreProcedureParameter p = parameters[i];
            if (p.getSchema() != StoreProcedureParameter.OUT && p.getSchema() != StoreProcedureParameter.INOUT) {
                continue;
            }
            Object value = RowValues.readLargeObject(cs.getObject(i + 1));
            if (value instanceof ResultSet) {
                try (ResultSet rs = (ResultSet) value) {
                    models.add(toModel(resultName(models.size(), p.getName()), rs));
                }
            } else {
                names.add(p.getName());
                values.add(value);
            }
        }
        if (!names.isEmpty()) {
            List<Object[]> rows = new ArrayList<Object[]>();
            rows.add(values.toArray());
            models.add(new ProcedureDataModel(resultName(models.size(), null),
                    names.toArray(new String[names.size()]), rows));
        }
    }

    private String resultName(int index, String defaultName) {
        if (index < resultNames.size() && resultNames.get(index) != null && !resultNames.get(index).isEmpty()) {
            return resultNames.get(index);
        }
        return defaultName != null ? defaultName : "Table" + (index + 1);
    }

    private static ProcedureDataModel toModel(String name, ResultSet rs) throws SQLException {
        ResultSetMetaData meta = rs.getMetaData();
        String[] columnNames = new String[meta.getColumnCount()];
        for (int i = 0; i < columnNames.length; i++) {
            columnNames[i] = meta.getColumnLabel(i + 1);
        }
        List<Object[]> rows = new ArrayList<Object[]>();
        while (rs.next()) {
            Object[] row = new Object[columnNames.length];
            for (int i = 0; i < row.length; i++) {
                row[i] = RowValues.readLargeObject(rs.getObject(i + 1));
            }
            rows.add(row);
        }
        return new ProcedureDataModel(name, columnNames, rows);
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("Attributes".equals(tagName)) {
            share = reader.getAttrAsBoolean("share", false);
        } else if ("Connection".equals(tagName)) {
            database = DataCoreXmlUtils.readXMLConnection(reader);
        } else if ("Query".equals(tagName)) {
            query = reader.getElementValue();
        } else if ("Parameters".equals(tagName)) {
            final List<StoreProcedureParameter> list = new ArrayList<StoreProcedureParameter>();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "Parameter".equals(r.getTagName())) {
                        list.add(r.readXMLObject(new StoreProcedureParameter()));
                    }
                }
            });
            parameters = list.toArray(new StoreProcedureParameter[list.size()]);
        } else if ("ResultNames".equals(tagName)) {
            final ArrayList<String> names = new ArrayList<String>();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "Name".equals(r.getTagName())) {
                        String name = r.getElementValue();
                        names.add(name == null ? "" : name);
                    }
                }
            });
            resultNames = names;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Attributes").attr("share", share).end();
        if (database != null) {
            DataCoreXmlUtils.writeXMLConnection(writer, database);
        }
        if (query != null) {
            writer.startTAG("Query").textNode(query).end();
        }
        if (parameters.length > 0) {
            writer.startTAG("Parameters");
            for (StoreProcedureParameter p : parameters) {
                writer.startTAG("Parameter");
                p.writeXML(writer);
                writer.end();
            }
            writer.end();
        }
        if (!resultNames.isEmpty()) {
            writer.startTAG("ResultNames");
            for (String name : resultNames) {
                writer.startTAG("Name").textNode(name).end();
            }
            writer.end();
        }
    }

    /**
     * The copy shares the connection but has its own parameter and result name lists.
     */
    public Object clone() throws CloneNotSupportedException {
        StoreProcedure cloned = (StoreProcedure) super.clone();
        StoreProcedureParameter[] copies = new StoreProcedureParameter[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            copies[i] = (StoreProcedureParameter) parameters[i].clone();
        }
        cloned.parameters = copies;
        cloned.resultNames = new ArrayList<String>(resultNames);
        return cloned;
    }

    public String toString() {
        return "StoreProcedure[" + query + "]";
    }
}
