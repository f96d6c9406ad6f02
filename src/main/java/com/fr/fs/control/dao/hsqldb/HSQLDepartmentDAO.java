/*
 * Keeps departments in the built-in database through sessions from PlatformDataAccessObject, as
 * one shared instance. Lookups and renames pass maps of field names to values to the session.
 * Deletion runs in its own transaction. The job listing reads the users' job relations for one
 * department and rebuilds each as a user and post pair, either as ids or as loaded objects.
 */
package com.fr.fs.control.dao.hsqldb;

import com.fr.data.dao.ClassArrayKey;
import com.fr.data.dao.DataAccessObjectSession;
import com.fr.data.dao.RelationObject;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.EntityDAOConstants;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.dao.DepartmentDAO;
import com.fr.fs.dao.PlatformDataAccessObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The departments in the platform's built-in database.
 */
public class HSQLDepartmentDAO extends PlatformDataAccessObject implements DepartmentDAO {

    /**
     * These keys must match Department's field names, since the session uses them to pick the
     * fields to match or set.
     */
    private static final String FIELD_NAME = "name";
    private static final String FIELD_PID = "pid";

    /**
     * The constructor is private, so getInstance is the only way to reach this one instance.
     */
    private static final HSQLDepartmentDAO INSTANCE = new HSQLDepartmentDAO();

    public static HSQLDepartmentDAO getInstance() {
        return INSTANCE;
    }

    private HSQLDepartmentDAO() {
    }

    public void save(Department department) throws Exception {
        createSession().save(department);
    }

    public List findAll() throws Exception {
        return createSession().list(Department.class);
    }

    public Department findByNameAndPid(String name, long pid) throws Exception {
        Map map = new HashMap();
        map.put(FIELD_NAME, name);
        map.put(FIELD_PID, pid);
        // Name and parent id must both match. When several rows match, the first listed is
        // returned, and an empty list gives null.
        List list = createSession().listByFieldValues(Department.class, map);
        return list.isEmpty() ? null : (Department) list.get(0);
    }

    public boolean updateDepartmentName(long id, String name) throws Exception {
        // A negative id returns false before any session is created.
        if (id < 0) {
            return false;
        }
        Map map = new HashMap();
        map.put(FIELD_NAME, name);
        return createSession().update(Department.class, id, map);
    }

    /**
     * Deletes the department. The jobs users hold in it stay: the user cache takes out only the
     * department's jobs and roles (DepartmentControl.deleteDepartment).
     */
    public boolean deleteByID(long id) throws Exception {
        if (id < 0) {
            return false;
        }
        DataAccessObjectSession session = null;
        try {
            session = createSession();
            // A failure is rolled back through rollbackSession and rethrown, and the finally block
            // closes the session either way.
            session.beginTransaction();
            boolean result = session.deleteByPrimaryKey(Department.class, id);
            session.commit();
            return result;
        } catch (Exception e) {
            rollbackSession(session);
            throw e;
        } finally {
            closeSession(session);
        }
    }

    public Iterator getUserAndPostIterator(long departmentId, boolean highStyle) throws Exception {
        DataAccessObjectSession session = createSession();
        List result = new ArrayList();
        // Every relation built below shares this key, so its values always run user first, then
        // post.
        ClassArrayKey key = ClassArrayKey.getInstance(new Class[]{User.class, Post.class});
        for (Object o : jobsOf(session, departmentId)) {
            RelationObject job = (RelationObject) o;
            Long userId = (Long) job.getValue(User.class);
            Long postId = (Long) job.getValue(Post.class);
            // A job missing either id is skipped rather than returned half filled.
            if (userId == null || postId == null) {
                continue;
            }
            Object[] values;
            if (highStyle) {
                Object user = session.load(User.class, userId);
                Object post = session.load(Post.class, postId);
                // In high style a job is dropped when its user or post can't be loaded, so the
                // result may hold fewer jobs than the low-style call.
                if (user == null || post == null) {
                    continue;
                }
                values = new Object[]{user, post};
            } else {
                values = new Object[]{userId, postId};
            }
            // The relation keeps the job's own id, so it still names the stored job row.
            result.add(RelationObject.getInstance(job.getId(), key, values, highStyle));
        }
        return result.iterator();
    }

    private static List jobsOf(DataAccessObjectSession session, long departmentId) {
        Map map = new HashMap();
        // Only job relations whose department id equals the given one are listed.
        map.put(Department.class, departmentId);
        return session.getRelationByMap(User.class, EntityDAOConstants.USER.RELATION_JOB, map);
    }
}
