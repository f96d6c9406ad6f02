package com.fr.fs.dao;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.data.dao.DAOException;
import com.fr.data.dao.DataAccessObjectSession;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.JDBCDAOSession;
import com.fr.data.dao.JDBCDataAccessObjectOperator;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.RelationFCMapper;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.fs.PlateFactory;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.EntityDAOConstants;
import com.fr.fs.base.entity.Post;
import com.fr.fs.datainit.PlatformManageModuleDataInitJob;
import com.fr.fs.fun.PlateProvider;
import com.fr.fs.web.FSConstants;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The platform's database: an HSQLDB file database in the folder platformdb of the current
 * environment (WEB-INF), holding the tables of the platform's entities and of the plates'
 * entities. The tables are made on first use, with the marker department and post that stand
 * for "all" and the platform's modules.
 */
public final class FSDAOManager {

    private static final String DB_FOLDER = "platformdb";
    private static final String DB_NAME = "platform";

    /**
     * operator and operatorPath change together, under the class lock. A current path that differs
     * from operatorPath means the environment changed, and a new operator is built for it.
     */
    private static JDBCDataAccessObjectOperator operator;
    private static String operatorPath;

    private FSDAOManager() {
    }

    /**
     * A session on the platform's database. Its save and saveOrUpdate report an object that
     * breaks a unique column (such as a user name taken already) by leaving the object's id as
     * it was and returning -1 and false, instead of throwing.
     */
    public static DataAccessObjectSession createSession() {
        // Every call gives a new session over the shared operator.
        return new PlatformSession(getOperator());
    }

    /**
     * Forgets the tables, so the next session maps them again, with the plates registered now.
     */
    public static synchronized void reset() {
        // With both fields cleared, getOperator builds the mappers from PlateFactory again.
        operator = null;
        operatorPath = null;
    }

    private static synchronized JDBCDataAccessObjectOperator getOperator() {
        Env env = FRContext.getCurrentEnv();
        // With no environment path there is no folder for the database, so this fails with a
        // DAOException before any connection is made.
        if (env == null || env.getPath() == null) {
            throw new DAOException("No environment to keep the platform database in");
        }
        String path = env.getPath();
        if (operator == null || !path.equals(operatorPath)) {
            JDBCDataAccessObjectOperator op = new JDBCDataAccessObjectOperator(createDatabaseConnection(path), createMappers());
            boolean created;
            try {
                // true when the tables were just made. It is passed on to initData.
                created = op.checkTables();
            } catch (Exception e) {
                throw new DAOException("The platform tables could not be made: " + e.getMessage(), e);
            }
            // The fields are set only after the tables check out. A failure leaves them as they
            // were, so the next call tries again.
            operator = op;
            operatorPath = path;
            // This runs inside the lock, after the fields are set. initData only logs its
            // failures, so the operator is returned even when the marker rows or the modules fail.
            initData(op.startSession(), created);
        }
        return operator;
    }

    private static JDBCDatabaseConnection createDatabaseConnection(String envPath) {
        // Example: an environment path of /app/WEB-INF gives
        // jdbc:hsqldb:file:/app/WEB-INF/platformdb/platform. write_delay=false makes HSQLDB write
        // each commit to its log at once.
        File file = new File(new File(envPath, DB_FOLDER), DB_NAME);
        return new JDBCDatabaseConnection("org.hsqldb.jdbc.JDBCDriver",
                "jdbc:hsqldb:file:" + file.getAbsolutePath() + ";hsqldb.write_delay=false", "sa", "");
    }

    /**
     * The entities' mappers with the plates' columns, relations and own tables.
     */
    private static ObjectTableMapper[] createMappers() {
        List<FieldColumnMapper> company = new ArrayList<FieldColumnMapper>();
        List<FieldColumnMapper> custom = new ArrayList<FieldColumnMapper>();
        List<ObjectTableMapper> plateMappers = new ArrayList<ObjectTableMapper>();
        // Plates are taken in PlateFactory order. Their columns go into the platform's company and
        // custom role mappers, and their own tables come after the platform's tables.
        for (PlateProvider plate : PlateFactory.getAllPlates()) {
            addAll(company, plate.columnMappers4Company());
            addAll(custom, plate.columnMappers4Custom());
            addRelation(company, plate.getRelationFCMapper4Company());
            addRelation(custom, plate.getRelationFCMapper4Custom());
            // A null array is skipped, here and in addAll.
            if (plate.mappers4Register() != null) {
                plateMappers.addAll(Arrays.asList(plate.mappers4Register()));
            }
        }
        List<ObjectTableMapper> all = new ArrayList<ObjectTableMapper>(Arrays.asList(EntityDAOConstants.createObjTableMappers(
                company.toArray(new FieldColumnMapper[company.size()]), custom.toArray(new FieldColumnMapper[custom.size()]))));
        all.addAll(plateMappers);
        return all.toArray(new ObjectTableMapper[all.size()]);
    }

    private static void addAll(List<FieldColumnMapper> list, FieldColumnMapper[] mappers) {
        if (mappers != null) {
            list.addAll(Arrays.asList(mappers));
        }
    }

    /**
     * Adds a plate's relation unless one for the same field is there already.
     */
    private static void addRelation(List<FieldColumnMapper> list, RelationFCMapper relation) {
        // The first mapper for a field wins. A relation for a field that is already there, from an
        // earlier plate or a column mapper, is dropped.
        if (relation == null) {
            return;
        }
        for (FieldColumnMapper mapper : list) {
            if (mapper.getFieldName().equals(relation.getFieldName())) {
                return;
            }
        }
        list.add(relation);
    }

    /**
     * The rows the platform needs: the department (under parent -2) and the post that stand for
     * "all", and the modules of the platform and its plates.
     */
    private static void initData(DataAccessObjectSession session, boolean created) {
        try {
            Map<String, Object> department = new HashMap<String, Object>();
            department.put("name", FSConstants.COMPANYROLE.DEPARTMENT_ALL_NAME);
            // pid -2 marks the "all" department. Looking it up by name and pid first means it is
            // made only once across startups.
            department.put("pid", -2L);
            if (session.listByFieldValues(Department.class, department).isEmpty()) {
                session.save(new Department(FSConstants.COMPANYROLE.DEPARTMENT_ALL_NAME, "", -2L));
            }
            // The "all" post is looked up by its name before it is saved, so it is made only once.
            if (session.listByFieldValue(Post.class, "postname", FSConstants.COMPANYROLE.POST_ALL_NAME).isEmpty()) {
                session.save(new Post(FSConstants.COMPANYROLE.POST_ALL_NAME, ""));
            }
        } catch (Exception e) {
            // The failure is only logged, so the module rows below are still made.
            FRContext.getLogger().error("The platform's marker department and post could not be made: " + e.getMessage(), e);
        }
        PlatformManageModuleDataInitJob job = PlatformManageModuleDataInitJob.getInstance();
        try {
            // created tells the job whether the tables were just made.
            job.initData(session, created);
        } catch (Exception e) {
            FRContext.getLogger().error(job.errorMessage() + " " + e.getMessage(), e);
        }
    }

    /**
     * Whether the failure is an object breaking a unique column or key of its table.
     */
    private static boolean isConstraintViolation(Throwable e) {
        // The SQLException usually sits inside a DAOException, so the whole cause chain is
        // searched.
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof SQLException && ((SQLException) t).getSQLState() != null
                    && ((SQLException) t).getSQLState().startsWith("23")) {
                return true;
            }
        }
        return false;
    }

    /**
     * A session that reports an object breaking a unique column by its id, not by an exception.
     */
    private static final class PlatformSession extends JDBCDAOSession {

        private PlatformSession(JDBCDataAccessObjectOperator operator) {
            super(operator);
        }

        public long save(Object bean) {
            try {
                return super.save(bean);
            } catch (DAOException e) {
                if (!isConstraintViolation(e)) {
                    // Any other failure is thrown as before.
                    throw e;
                }
                FRContext.getLogger().info("Not saved, a unique value is taken: " + bean);
                return -1;
            }
        }

        public boolean saveOrUpdate(Object bean) {
            // This goes through the save above, so a taken unique value gives false here instead
            // of an exception.
            return save(bean) >= 0;
        }
    }
}
