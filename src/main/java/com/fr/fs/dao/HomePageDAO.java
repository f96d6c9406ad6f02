package com.fr.fs.dao;

import com.fr.data.dao.DataAccessObjectSession;
import com.fr.fs.base.entity.CompanyRoleHomePagePrivilege;
import com.fr.fs.base.entity.CustomRoleHomePagePrivilege;
import com.fr.fs.base.entity.HomePage;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The DAO of home pages. Deleting a home page also deletes the roles' privileges on it.
 */
public class HomePageDAO extends PlatformDataAccessObject {

    private static final HomePageDAO INSTANCE = new HomePageDAO();

    private HomePageDAO() {
    }

    public static HomePageDAO getInstance() {
        return INSTANCE;
    }

    /**
     * Stores the home page; a new one gets its id, which stays negative when it could not be
     * stored.
     */
    public void save(HomePage homePage) {
        // A single save with no transaction of its own.
        createSession().save(homePage);
    }

    public boolean saveOrUpdate(HomePage homePage) {
        return homePage != null && createSession().saveOrUpdate(homePage);
    }

    /**
     * Writes the fields of a stored home page; false when no home page has its id.
     */
    public boolean update(HomePage homePage) {
        // A negative id marks a home page never stored.
        if (homePage == null || homePage.getId() < 0) {
            return false;
        }
        // Only these six fields are written. The keys are HomePage's field names.
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("name", homePage.getName());
        fields.put("description", homePage.getDescription());
        fields.put("url", homePage.getUrl());
        fields.put("url4Pad", homePage.getUrl4Pad());
        fields.put("url4Phone", homePage.getUrl4Phone());
        fields.put("sortindex", homePage.getSortindex());
        return createSession().update(HomePage.class, homePage.getId(), fields);
    }

    public boolean delete(HomePage homePage) {
        if (homePage == null || homePage.getId() < 0) {
            return false;
        }
        DataAccessObjectSession session = createSession();
        try {
            // The privileges and the page are deleted in one transaction and rolled back together
            // on a RuntimeException.
            session.beginTransaction();
            Map<String, Object> byHomePage = Collections.<String, Object>singletonMap("homePageId", homePage.getId());
            session.deleteByFields(CompanyRoleHomePagePrivilege.class, byHomePage);
            session.deleteByFields(CustomRoleHomePagePrivilege.class, byHomePage);
            // The result says only whether the page row existed. The privileges naming its id are
            // deleted either way.
            boolean deleted = session.deleteByPrimaryKey(HomePage.class, homePage.getId());
            session.commit();
            return deleted;
        } catch (RuntimeException e) {
            rollbackSession(session);
            throw e;
        } finally {
            closeSession(session);
        }
    }
}
