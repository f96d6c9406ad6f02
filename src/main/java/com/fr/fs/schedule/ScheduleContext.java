/*
 * Gives the schedule one session that keeps its own objects in an HSQLDB file database under the
 * current environment and hands every other class to a platform session. getOperator builds the
 * JDBC operator once per environment path. It makes any missing tables for the built-in schedule
 * mappers and for plugin output actions, and records the classes those mappers hold.
 * createDAOSession wraps a fresh schedule session in ScheduleSession, which looks up those classes
 * to choose where each call goes. The operator, its classes and its path are static and are
 * replaced together under the class lock.
 */
package com.fr.fs.schedule;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.data.dao.DAOException;
import com.fr.data.dao.DataAccessObjectSession;
import com.fr.data.dao.JDBCDataAccessObjectOperator;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.RelationFCMapper;
import com.fr.data.dao.RelationObject;
import com.fr.data.dao.SortInfo;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.fs.dao.FSDAOManager;
import com.fr.general.FRLogger;
import com.fr.schedule.output.ClassOutputFileAction;
import com.fr.schedule.output.EmailNotification;
import com.fr.schedule.output.FTPTransmission;
import com.fr.schedule.output.FileActionList;
import com.fr.schedule.output.OutputFileAction;
import com.fr.schedule.output.PrintRWorkbookAction;
import com.fr.schedule.output.PushOutputFileAction;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.plugin.ExtraPlatformScheduleClassManager;
import com.fr.schedule.plugin.OutputFileActionProvider;
import com.fr.schedule.task.ScheduleTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Access to the platform database for the schedule: its own tables (tasks, outputs, output
 * actions and result links, plugin actions included) live in the platform's HSQLDB database;
 * the platform's entities (the result file entries) go through the platform's sessions.
 */
public class ScheduleContext {

    /**
     * The platform's database, in the environment's folder.
     */
    private static final String DB_FOLDER = "platformdb";
    /**
     * The database files sit at <env path>/platformdb/platform; for an environment at /opt/env the
     * URL names /opt/env/platformdb/platform.
     */
    private static final String DB_NAME = "platform";

    /**
     * These three fields are shared by all sessions; they are written only inside the synchronized
     * getOperator and always as a set.
     */
    private static JDBCDataAccessObjectOperator operator;
    private static Set<Class> mappedClasses;
    /**
     * The environment path the operator was built for; a different current path causes a rebuild.
     */
    private static String operatorPath;

    protected ScheduleContext() {
    }

    /**
     * @return a session on the platform database that stores both the schedule's objects and the
     * platform's entities
     */
    public static DataAccessObjectSession createDAOSession() {
        // Each call starts a new schedule session; the caller must call closeSession, which also
        // closes the platform session if one was opened.
        return new ScheduleSession(getOperator().startSession());
    }

    private static synchronized JDBCDataAccessObjectOperator getOperator() {
        Env env = FRContext.getCurrentEnv();
        // Without an environment path there is no folder for the database, so no session can be
        // made.
        if (env == null || env.getPath() == null) {
            throw new DAOException("No environment to keep the schedule's tables in");
        }
        // Building happens on first use and again whenever the environment path changes; otherwise
        // the cached operator is returned.
        if (operator == null || !env.getPath().equals(operatorPath)) {
            File file = new File(new File(env.getPath(), DB_FOLDER), DB_NAME);
            // write_delay=false makes HSQLDB write each change to its files at once rather than
            // after a delay.
            JDBCDatabaseConnection connection = new JDBCDatabaseConnection("org.hsqldb.jdbc.JDBCDriver",
                    "jdbc:hsqldb:file:" + file.getAbsolutePath() + ";hsqldb.write_delay=false", "sa", "");
            ObjectTableMapper[] mappers = createMappers();
            JDBCDataAccessObjectOperator op = new JDBCDataAccessObjectOperator(connection, mappers);
            try {
                // If table creation fails, the static fields keep their old values, so the next
                // call tries again.
                op.checkTables();
            } catch (Exception e) {
                throw new DAOException("The schedule's tables could not be made: " + e.getMessage(), e);
            }
            // The class set comes from the same mappers as the tables, so routing sends exactly
            // the mapped classes, and their subclasses, to this database.
            Set<Class> classes = new HashSet<Class>();
            for (ObjectTableMapper mapper : mappers) {
                classes.add(mapper.getObjClass());
            }
            // Assigned only after checkTables succeeded, so a half-built operator is never cached.
            operator = op;
            mappedClasses = classes;
            operatorPath = env.getPath();
        }
        return operator;
    }

    private static ObjectTableMapper[] createMappers() {
        List<ObjectTableMapper> mappers = new ArrayList<ObjectTableMapper>(Arrays.asList(
                ScheduleTask.OBJECT_MAPPER,
                ScheduledOutput.OBJECT_MAPPER,
                FileActionList.OBJECT_MAPPER,
                EmailNotification.OBJECT_MAPPER,
                FTPTransmission.OBJECT_MAPPER,
                PrintRWorkbookAction.OBJECT_MAPPER,
                ClassOutputFileAction.OBJECT_MAPPER,
                PushOutputFileAction.OBJECT_MAPPER,
                ScheduleLinkOutput.OBJECT_MAPPER));
        // Each plugin's action class is created through its no-argument constructor only to ask
        // for its mapper; a provider that fails is logged and skipped, and the rest are still
        // added.
        for (OutputFileActionProvider provider : ExtraPlatformScheduleClassManager.getInstance().getOutputFileActionProviders()) {
            try {
                OutputFileAction action = provider.classForOutputFileAction().newInstance();
                if (action.objectTableMapper2Register() != null) {
                    mappers.add(action.objectTableMapper2Register());
                }
            } catch (Exception e) {
                FRLogger.getLogger().info("OutputFileAction of " + provider.getClass().getName() + " init failed");
            }
        }
        return mappers.toArray(new ObjectTableMapper[0]);
    }

    /**
     * Whether the schedule's tables hold the class (or a super class of it).
     */
    private static boolean isScheduleClass(Class c) {
        // Walks up the superclass chain: a class extending FTPTransmission is not in the set
        // itself, but FTPTransmission is, so it goes to the schedule session; interfaces are not
        // checked.
        for (Class k = c; k != null; k = k.getSuperclass()) {
            if (mappedClasses.contains(k)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends each call to the schedule's session or, for other classes, to a platform session.
     */
    private static final class ScheduleSession implements DataAccessObjectSession {

        private final DataAccessObjectSession schedule;
        /**
         * Opened lazily on the first call for a non-schedule class and reused for the rest of this
         * session's life.
         */
        private DataAccessObjectSession platform;

        private ScheduleSession(DataAccessObjectSession schedule) {
            this.schedule = schedule;
        }

        /**
         * Classes that the schedule's tables hold go to the schedule session; every other class
         * goes to the platform session.
         */
        private DataAccessObjectSession of(Class c) {
            if (isScheduleClass(c)) {
                return schedule;
            }
            if (platform == null) {
                platform = FSDAOManager.createSession();
            }
            return platform;
        }

        public long save(Object bean) {
            // Routes by the bean's runtime class, so a subclass of a mapped class is stored with
            // the schedule.
            return of(bean.getClass()).save(bean);
        }

        public boolean saveOrUpdate(Object bean) {
            return of(bean.getClass()).saveOrUpdate(bean);
        }

        public Object load(Class c, long id) {
            return of(c).load(c, id);
        }

        public List list(Class c) {
            return of(c).list(c);
        }

        public List list(Class c, SortInfo sortInfo) {
            return of(c).list(c, sortInfo);
        }

        public List listByFieldValue(Class c, String fieldName, Object value) {
            return of(c).listByFieldValue(c, fieldName, value);
        }

        public List listByFieldValues(Class c, Map fieldValues) {
            return of(c).listByFieldValues(c, fieldValues);
        }

        public List listByFieldValues4MVFilter(Class c, Map fieldValues) {
            return of(c).listByFieldValues4MVFilter(c, fieldValues);
        }

        public boolean update(Class c, long id, Map fieldValues) {
            return of(c).update(c, id, fieldValues);
        }

        public boolean deleteByPrimaryKey(Class c, long id) {
            return of(c).deleteByPrimaryKey(c, id);
        }

        public boolean deleteByFields(Class c, Map fieldValues) {
            return of(c).deleteByFields(c, fieldValues);
        }

        public boolean delete(Class c) {
            return of(c).delete(c);
        }

        public Set listRelation(Class ownerClass, RelationFCMapper mapper, long ownerId, boolean loadObjects) {
            // Relation calls are routed by the owner's class, not by the class of the related
            // value.
            return of(ownerClass).listRelation(ownerClass, mapper, ownerId, loadObjects);
        }

        public long addRelation(Class ownerClass, RelationFCMapper mapper, long ownerId, Object value) {
            return of(ownerClass).addRelation(ownerClass, mapper, ownerId, value);
        }

        public boolean removeRelationValue(Class ownerClass, RelationFCMapper mapper, long ownerId, Object value) {
            return of(ownerClass).removeRelationValue(ownerClass, mapper, ownerId, value);
        }

        public RelationObject getRelation(Class ownerClass, RelationFCMapper mapper, long relationId) {
            return of(ownerClass).getRelation(ownerClass, mapper, relationId);
        }

        public List getRelationByMap(Class ownerClass, RelationFCMapper mapper, Map values) {
            return of(ownerClass).getRelationByMap(ownerClass, mapper, values);
        }

        public boolean removeRelation(Class ownerClass, RelationFCMapper mapper, long relationId) {
            return of(ownerClass).removeRelation(ownerClass, mapper, relationId);
        }

        public boolean updateRelation(Class ownerClass, RelationFCMapper mapper, long relationId, Map values) {
            return of(ownerClass).updateRelation(ownerClass, mapper, relationId, values);
        }

        /**
         * Transactions cover the schedule's tables only.
         */
        public void beginTransaction() {
            // A rollback therefore leaves any platform-entity writes made through this session in
            // place.
            schedule.beginTransaction();
        }

        public void commit() {
            schedule.commit();
        }

        public void rollback() {
            schedule.rollback();
        }

        public void closeTransaction() {
            schedule.closeTransaction();
        }

        public void closeSession() {
            // The schedule session is always closed; the platform one only if a call opened it.
            schedule.closeSession();
            if (platform != null) {
                platform.closeSession();
            }
        }

        public void setForeignKeyChecks(int status) {
            // Only the schedule database's foreign key checks are switched.
            schedule.setForeignKeyChecks(status);
        }
    }
}
