/*
 * Tests the data layer against an HSQLDB file database that start creates and fills inside the
 * test webapp before the server starts. start also writes a datasource.xml that names one JDBC
 * connection, "sales", and two table data that query through it. byRegion takes a region parameter
 * and has maxMemRowCount -1; onDisk has maxMemRowCount 0. The tests share that database and its
 * four rows. calculator supplies parameter and cell values to table data and submit jobs. rows
 * reads SALES over a separate JDBC connection to confirm what a write stored. The write tests add
 * and remove ID 5, so the final check still finds four rows.
 */
package com.fr.data;

import com.fr.base.ParameterMapNameSpace;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.CommonCondition.Compare;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.AbstractDialect;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.HSQLDialect;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.DBTableData;
import com.fr.data.load.LazyExecutionException;
import com.fr.data.load.LazyExecutionManager;
import com.fr.file.DatasourceManager;
import com.fr.fs.FSContext;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.Primitive;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.ServerTestSupport;
import com.fr.write.DMLConfigJob;
import com.fr.write.WriteException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.transaction.NotSupportedException;
import java.io.File;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Data: table data on an HSQLDB file database named in datasource.xml, dialects, row
 * filters, lazy jobs and the database writes of a submit.
 */
public class DataTest {

    /**
     * Shared by every test; its webapp folder holds both the database files and
     * WEB-INF/resources/datasource.xml.
     */
    private static ServerTestSupport server;
    /**
     * The same URL goes into datasource.xml and is used by rows and the direct JDBC checks, so the
     * platform and the tests open the same files.
     */
    private static String url;

    @BeforeClass
    public static void start() throws Exception {
        // The table and the config must exist before server.start at the end of this method, so
        // the started platform finds them when it reads its resources.
        server = new ServerTestSupport();
        // A file URL, so HSQLDB creates salesdb/sales under the webapp on the first connection and
        // keeps the data across connections.
        url = "jdbc:hsqldb:file:" + new File(server.webapp, "salesdb/sales").getAbsolutePath();
        try (Connection c = DriverManager.getConnection(url, "SA", ""); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE SALES (ID INT PRIMARY KEY, REGION VARCHAR(20), AMOUNT DECIMAL(10,2))");
            // IDs 1 and 3 are north. Row 4 has a NULL amount, which later shows up as
            // Primitive.NULL and never passes the AMOUNT > 15 filter.
            s.execute("INSERT INTO SALES VALUES (1, 'north', 10.5), (2, 'south', 20), (3, 'north', 30), (4, 'west', NULL)");
        }
        // Both table data refer to the connection by its name, so they share the single JDBC
        // connection "sales" declared in the ConnectionMap.
        String connection = "<Connection class=\"com.fr.data.impl.NameDatabaseConnection\"><DatabaseName>sales</DatabaseName></Connection>";
        File datasource = new File(server.webInf(), "resources/datasource.xml");
        datasource.getParentFile().mkdirs();
        // The byRegion query keeps the ${region} placeholder, which the calculator's region
        // parameter fills when a data model is created. onDisk has no parameters and always reads
        // all four rows in ID order.
        Files.write(datasource.toPath(), ("<DatasourceManager xmlVersion=\"20170715\"><ConnectionMap>"
                + "<Connection name=\"sales\" class=\"com.fr.data.impl.JDBCDatabaseConnection\">"
                + "<JDBCDatabaseAttr driver=\"org.hsqldb.jdbcDriver\" url=\"" + url + "\" user=\"SA\" password=\"___\"/>"
                + "</Connection></ConnectionMap><TableDataMap>"
                + "<TableData name=\"byRegion\" class=\"com.fr.data.impl.DBTableData\"><Attributes maxMemRowCount=\"-1\"/>" + connection
                + "<Query>SELECT * FROM SALES WHERE REGION = '${region}' ORDER BY ID</Query></TableData>"
                + "<TableData name=\"onDisk\" class=\"com.fr.data.impl.DBTableData\"><Attributes maxMemRowCount=\"0\"/>" + connection
                + "<Query>SELECT * FROM SALES ORDER BY ID</Query></TableData>"
                + "</TableDataMap></DatasourceManager>").getBytes(StandardCharsets.UTF_8));
        server.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    /**
     * Takes name/value pairs, so an odd number of arguments fails on the last name with an index
     * error. For example, calculator("region", "north") yields a namespace holding region=north;
     * submit jobs resolve cell names such as A1 in the same way.
     */
    private static Calculator calculator(String... namesAndValues) {
        Map<String, Object> values = new HashMap<String, Object>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            values.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        Calculator c = Calculator.createCalculator();
        c.pushNameSpace(ParameterMapNameSpace.create(values));
        return c;
    }

    private static List<String> rows(String sql) throws Exception {
        List<String> rows = new ArrayList<String>();
        // Uses its own connection, so a check sees only what the write job committed to the
        // database.
        try (Connection c = DriverManager.getConnection(url, "SA", ""); Statement s = c.createStatement();
             ResultSet rs = s.executeQuery(sql)) {
            while (rs.next()) {
                // Each row becomes "ID REGION AMOUNT"; for example, ID 5 written with 44.5 reads
                // "5 east 44.50", and a NULL amount prints as "null".
                rows.add(rs.getObject(1) + " " + rs.getObject(2) + " " + rs.getObject(3));
            }
        }
        return rows;
    }

    @Test
    public void tableDataRunsItsQueryWithParametersAndDataCoreUtilsReadsColumnsAndTypes() throws Exception {
        DBTableData tableData = (DBTableData) DatasourceManager.getInstance().getTableData("byRegion");
        // With region north the model holds IDs 1 and 3, so row index 1 is ID 3. Its DECIMAL(10,2)
        // amount of 30 comes back as 30.00.
        DataModel model = tableData.createDataModel(calculator("region", "north"));
        assertEquals(2, model.getRowCount());
        // The lookup ignores case: "amount" finds column 2.
        int amount = DataCoreUtils.getColumnIndexByName(model, "amount");
        assertEquals(new BigDecimal("30.00"), model.getValueAt(1, amount));
        // The stored query keeps its placeholder; the parameter is applied only when the model is
        // created.
        assertEquals("SELECT * FROM SALES WHERE REGION = '${region}' ORDER BY ID", tableData.getQuery());
        // Each name maps to its column index, so "AMOUNT" gives 2 and "id" gives 0, and a name
        // with no column gives -1.
        assertArrayEquals(new int[]{2, 0, -1}, DataCoreUtils.getColumnIndics(model, new String[]{"AMOUNT", "id", "nosuch"}));

        com.fr.data.impl.Connection sales = DatasourceManager.getInstance().getConnection("sales");
        assertTrue(Arrays.asList(DataCoreUtils.getDatabaseSchema(sales)).contains("PUBLIC"));
        // HSQLDB puts tables created without a schema in PUBLIC, and the table comes back
        // qualified by that schema.
        assertEquals("PUBLIC.SALES", DataCoreUtils.getTables(sales, "TABLE", "PUBLIC", false)[0].toString());
        try (Connection c = sales.createConnection(); Statement s = c.createStatement();
             ResultSet rs = s.executeQuery("SELECT ID, AMOUNT FROM SALES WHERE ID = 4")) {
            Dialect dialect = DBUtils.getDialect(c);
            // The column information shows the precision HSQLDB reports, 32 for INTEGER and 10 for
            // the DECIMAL column.
            assertEquals("[ID INTEGER(32), AMOUNT DECIMAL(10)]", Arrays.toString(dialect.getColumnInformation(c, rs, null, null, "SALES")));
            // Moves to row 4, ID 4, whose AMOUNT is SQL NULL.
            rs.next();
            AbstractDialect generic = (AbstractDialect) dialect;
            assertEquals(4, DataCoreUtils.getResultSetObject(rs, 1, Types.INTEGER, null, null, dialect,
                    generic.buildSQLTypeHandlerFactory().getTypeHandler(Types.INTEGER), false));
            // A SQL NULL is read as Primitive.NULL, not as a Java null.
            assertEquals(Primitive.NULL, DataCoreUtils.getResultSetObject(rs, 2, Types.DECIMAL, null, null, dialect,
                    generic.buildSQLTypeHandlerFactory().getTypeHandler(Types.DECIMAL), false));
        }
    }

    /**
     * HSQLDB's dialect comes from its connection and its SQL runs there; PostgreSQL (and
     * MariaDB) get the generic AbstractDialect, whose SQL text is shown without a server.
     */
    @Test
    public void dialectsGiveTheSqlFormsOfTheirDatabase() throws Exception {
        // Because the table carries a schema, the generated SQL names it as PUBLIC.SALES.
        Table sales = new Table("PUBLIC", "SALES");
        try (Connection c = DriverManager.getConnection(url, "SA", ""); Statement s = c.createStatement()) {
            Dialect hsql = DBUtils.getDialect(c);
            assertTrue(hsql instanceof HSQLDialect);
            String select = DataCoreUtils.createSelectSQL(sales, new String[]{"ID", "REGION"}, hsql);
            assertEquals("SELECT ID, REGION FROM PUBLIC.SALES", select);
            // With no length given, HSQLDB's dialect uses VARCHAR(255).
            assertEquals("VARCHAR(255)", hsql.columnType2SQL(Types.VARCHAR, null));
            // An offset of 1 and a row count of 2 become LIMIT 2 OFFSET 1. With ORDER BY ID, the
            // first row returned is ID 2, as the query below confirms.
            String page = hsql.getLimitString(select + " ORDER BY ID", 1, 2);
            assertEquals("SELECT ID, REGION FROM PUBLIC.SALES ORDER BY ID LIMIT 2 OFFSET 1", page);
            try (ResultSet rs = s.executeQuery(page)) {
                rs.next();
                assertEquals(2, rs.getInt(1));
            }
        }

        // The proxy connection reaches no server; the dialect is chosen from the product name its
        // metadata returns.
        Dialect postgres = DBUtils.getDialect(connectionOf("PostgreSQL"));
        assertEquals(AbstractDialect.class, postgres.getClass());
        assertEquals("SELECT ID, REGION FROM PUBLIC.SALES", DataCoreUtils.createSelectSQL(sales, new String[]{"ID", "REGION"}, postgres));
        // The generic dialect drops the given length "20" and answers plain VARCHAR.
        assertEquals("VARCHAR", postgres.columnType2SQL(Types.VARCHAR, "20"));
        // The count query wraps the given SQL as a subquery aliased t.
        assertEquals("SELECT COUNT(*) AS rowcount FROM (SELECT * FROM SALES) t", postgres.getCountSql("SELECT * FROM SALES"));
        try {
            postgres.getLimitString("SELECT * FROM SALES", 0, 10);
            fail("the generic dialect has no paged query");
        } catch (UnsupportedOperationException expected) {
            assertEquals("paged queries not supported", expected.getMessage());
        }
        try {
            postgres.createLimitSQL("SELECT * FROM SALES", new String[]{"ID"}, 10);
            fail("the generic dialect has no limit SQL");
        } catch (NotSupportedException expected) {
            // refused, as the dialect says
        }
    }

    /**
     * A JDBC connection whose metadata names the database product, for the dialect lookup.
     */
    private static Connection connectionOf(String product) {
        ClassLoader loader = DataTest.class.getClassLoader();
        // Every metadata method returns the product string, and every Connection method returns
        // the metadata proxy. The dialect lookup therefore has to call only getMetaData and then a
        // String-returning metadata method; any other return type fails with a ClassCastException.
        Object metaData = Proxy.newProxyInstance(loader, new Class[]{DatabaseMetaData.class}, (p, m, a) -> product);
        return (Connection) Proxy.newProxyInstance(loader, new Class[]{Connection.class}, (p, m, a) -> metaData);
    }

    @Test
    public void conditionsFilterTheRowsOfADataModel() throws Exception {
        // The formula =wanted reads "north" from this calculator. onDisk ignores parameters, so
        // the same calculator serves both.
        Calculator c = calculator("wanted", "north");
        DataModel inMemory = DatasourceManager.getInstance().getTableData("byRegion").createDataModel(calculator("region", "north"));
        DataModel onDisk = DatasourceManager.getInstance().getTableData("onDisk").createDataModel(c);
        CommonCondition north = new CommonCondition("REGION", new Compare(Compare.EQUALS, new com.fr.base.Formula("=wanted")));
        // onDisk holds all four rows, so the north rows sit at indexes 0 and 2. inMemory holds
        // only IDs 1 and 3, so they sit at 0 and 1.
        assertArrayEquals(new int[]{0, 2}, north.evalTableData(onDisk, null, 0, c));
        assertArrayEquals(new int[]{0, 1}, north.evalTableData(inMemory, null, 0, c));
        // Only amounts 20 and 30, at indexes 1 and 2, exceed 15. The 10.5 row and the NULL row are
        // left out.
        assertArrayEquals(new int[]{1, 2}, new CommonCondition("AMOUNT", new Compare(Compare.GREATER, 15)).evalTableData(onDisk, null, 0, c));
        assertArrayEquals(new int[0], new CommonCondition("REGION", new Compare(Compare.EQUALS, "east")).evalTableData(inMemory, null, 0, c));
        // An unknown column yields an empty match rather than an exception.
        assertArrayEquals(new int[0], new CommonCondition("NOSUCH", new Compare(Compare.EQUALS, "north")).evalTableData(onDisk, null, 0, c));
    }

    @Test
    public void lazyJobsRunWhenTheQueueIsExecuted() throws Exception {
        // Resetting and re-initialising the data state starts the test from a known point,
        // whatever earlier tests did.
        FSContext.resetDataOn();
        FSContext.initData();
        assertFalse("the platform's data job waits while the system password is not set", FSContext.isDataOn());
        List<String> ran = new ArrayList<String>();
        // The second argument decides whether a job waits: true queues it, and false runs it
        // inside addJob, which is why only "now" has run before the queue executes.
        LazyExecutionManager.addJob(() -> ran.add("later"), () -> true);
        LazyExecutionManager.addJob(() -> ran.add("now"), () -> false);
        assertEquals(Arrays.asList("now"), ran);

        // Running the queue runs both the queued job and the platform's waiting data job, which
        // turns data on.
        LazyExecutionManager.executeJobQueue();
        assertEquals(Arrays.asList("now", "later"), ran);
        assertTrue(FSContext.isDataOn());
    }

    @Test
    public void aFailingJobGivesLazyExecutionException() throws Exception {
        // A one-element array serves as a counter the lambda can change.
        int[] runs = {0};
        LazyExecutionManager.addJob(() -> {
            if (runs[0]++ == 0) {
                throw new LazyExecutionException("first run fails");
            }
        }, () -> true);
        try {
            // The first run throws and the exception reaches the caller, but the job stays queued.
            // The second executeJobQueue runs it again, so runs reaches 2.
            LazyExecutionManager.executeJobQueue();
            fail("the failing job's exception is passed on");
        } catch (LazyExecutionException expected) {
            assertEquals("first run fails", expected.getMessage());
        }
        LazyExecutionManager.executeJobQueue();
        assertEquals("the queue kept the job that failed", 2, runs[0]);

        // A job that runs at once and throws must not throw out of addJob, or this test would fail
        // here.
        LazyExecutionManager.addJob(() -> {
            throw new LazyExecutionException("run at once, only logged");
        }, () -> false);
    }

    private static DMLConfigJob submitJob(String dmlConfig) throws Exception {
        // Wraps the given DMLConfig element in a Submit element and reads it into a new
        // DMLConfigJob.
        return XMLableReader.createXMLableReader("<Submit class=\"com.fr.write.DMLConfigJob\">" + dmlConfig + "</Submit>")
                .readXMLObject(new DMLConfigJob());
    }

    @Test
    public void submittedFormsInsertUpdateAndDeleteRows() throws Exception {
        // The closing DMLConfig tag is part of columns, so each caller opens the element with its
        // own attributes. ID is the key, taken from cell A1.
        String columns = "<Column column=\"ID\" key=\"true\" ColumnRow=\"A1\"/><Column column=\"REGION\" ColumnRow=\"B1\"/>"
                + "<Column column=\"AMOUNT\" ColumnRow=\"C1\"/></DMLConfig>";
        DMLConfigJob write = submitJob("<DMLConfig dsName=\"sales\" tableName=\"SALES\">" + columns);
        // No type attribute is given. With the new key 5 the job inserts one row; the same job run
        // again with the same key updates it.
        write.doJob(calculator("A1", "5", "B1", "east", "C1", "44.5"));
        assertEquals(1, write.getFeedback().getUpdateCount());
        assertTrue("NULLCallBackRecorder reads nothing back", write.getFeedback().getRecord().isEmpty());
        assertEquals(Arrays.asList("5 east 44.50"), rows("SELECT * FROM SALES WHERE ID = 5"));

        // C1 is empty text, which is stored as NULL, so AMOUNT reads back as null.
        write.doJob(calculator("A1", "5", "B1", "east", "C1", ""));
        assertEquals(1, write.getFeedback().getUpdateCount());
        assertEquals("an existing key updates; empty text is NULL", Arrays.asList("5 east null"), rows("SELECT * FROM SALES WHERE ID = 5"));

        // A delete needs only the key column to find the row.
        DMLConfigJob delete = submitJob("<DMLConfig dsName=\"sales\" tableName=\"SALES\" type=\"delete\"><Column column=\"ID\" key=\"true\" ColumnRow=\"A1\"/></DMLConfig>");
        delete.doJob(calculator("A1", "5"));
        assertEquals(1, delete.getFeedback().getUpdateCount());
        assertEquals(0, rows("SELECT * FROM SALES WHERE ID = 5").size());
    }

    @Test
    public void writesThatCantRunAreRefusedAndKeepNothing() throws Exception {
        // Each pair holds a config and the exact WriteException message expected: an unknown
        // connection name, no table name, and an update without a key column.
        String[][] refused = {
                {"<DMLConfig dsName=\"nosuch\" tableName=\"SALES\"><Column column=\"ID\" ColumnRow=\"A1\"/></DMLConfig>", "No database connection named nosuch"},
                {"<DMLConfig dsName=\"sales\"><Column column=\"ID\" ColumnRow=\"A1\"/></DMLConfig>", "The DML config names no table"},
                {"<DMLConfig dsName=\"sales\" tableName=\"SALES\" type=\"update\"><Column column=\"REGION\" ColumnRow=\"B1\"/></DMLConfig>",
                        "Can't update rows of SALES without key columns"}};
        for (String[] job : refused) {
            try {
                submitJob(job[0]).doJob(calculator("A1", "6", "B1", "east"));
                fail(job[1]);
            } catch (WriteException expected) {
                assertEquals(job[1], expected.getMessage());
            }
        }
        // An insert with the existing key 1 is rejected by the database with an SQLException. Row
        // 1 keeps its values and the table still has four rows.
        DMLConfigJob duplicate = submitJob("<DMLConfig dsName=\"sales\" tableName=\"SALES\" type=\"insert\">"
                + "<Column column=\"ID\" ColumnRow=\"A1\"/><Column column=\"REGION\" ColumnRow=\"B1\"/></DMLConfig>");
        try {
            duplicate.doJob(calculator("A1", "1", "B1", "east"));
            fail("the key is taken");
        } catch (java.sql.SQLException expected) {
            assertEquals(Arrays.asList("1 north 10.50"), rows("SELECT * FROM SALES WHERE ID = 1"));
        }
        assertEquals(4, rows("SELECT * FROM SALES").size());
    }
}
