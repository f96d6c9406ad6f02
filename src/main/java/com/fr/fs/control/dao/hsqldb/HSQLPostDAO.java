/*
 * Keeps posts in the built-in database, as one shared instance. Finding by id loads the post
 * directly. Finding by name takes the first match. Deletion runs in its own transaction.
 */
package com.fr.fs.control.dao.hsqldb;

import com.fr.data.dao.DataAccessObjectSession;
import com.fr.fs.base.entity.Post;
import com.fr.fs.control.dao.PostDAO;
import com.fr.fs.dao.PlatformDataAccessObject;

import java.util.List;

/**
 * The posts in the platform's built-in database.
 */
public class HSQLPostDAO extends PlatformDataAccessObject implements PostDAO {

    /**
     * The post entity's name field, used as the key for lookups by name.
     */
    private static final String FIELD_POSTNAME = "postname";

    private static final HSQLPostDAO INSTANCE = new HSQLPostDAO();

    public static HSQLPostDAO getInstance() {
        return INSTANCE;
    }

    private HSQLPostDAO() {
    }

    public void save(Post post) throws Exception {
        createSession().save(post);
    }

    /**
     * Deletes the post. The jobs users hold with it stay: the user cache takes out only the
     * post's jobs and roles (PostControl.deletePost).
     */
    public boolean deleteByID(long id) throws Exception {
        // A negative id returns false before a session is created.
        if (id < 0) {
            return false;
        }
        DataAccessObjectSession session = null;
        try {
            session = createSession();
            // A failure is rolled back through rollbackSession and rethrown, and the session is
            // closed either way.
            session.beginTransaction();
            boolean result = session.deleteByPrimaryKey(Post.class, id);
            session.commit();
            return result;
        } catch (Exception e) {
            rollbackSession(session);
            throw e;
        } finally {
            closeSession(session);
        }
    }

    public Post findByID(long id) throws Exception {
        return (Post) createSession().load(Post.class, id);
    }

    public Post findByPostName(String postname) throws Exception {
        // When more than one post has the name, the first listed wins. No match gives null.
        List list = createSession().listByFieldValue(Post.class, FIELD_POSTNAME, postname);
        return list.isEmpty() ? null : (Post) list.get(0);
    }

    public List findAll() throws Exception {
        return createSession().list(Post.class);
    }
}
