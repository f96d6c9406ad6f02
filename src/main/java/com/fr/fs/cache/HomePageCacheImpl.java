package com.fr.fs.cache;

import com.fr.base.FRContext;
import com.fr.fs.base.entity.HomePage;
import com.fr.fs.dao.FSDAOManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The platform's home pages, read from the platform database when first needed. Sorted, the
 * page with the highest sort index comes first.
 */
public class HomePageCacheImpl {

    private static final HomePageCacheImpl INSTANCE = new HomePageCacheImpl();

    /**
     * Higher sort index first. Equal indexes fall back to ascending id, so the order is fixed.
     * Indexes 9, 5, 5 on ids 1, 3, 2 come out as 1, 2, 3.
     */
    private static final Comparator<HomePage> SORTED = new Comparator<HomePage>() {
        public int compare(HomePage p1, HomePage p2) {
            if (p1.getSortindex() != p2.getSortindex()) {
                return p1.getSortindex() > p2.getSortindex() ? -1 : 1;
            }
            return Long.compare(p1.getId(), p2.getId());
        }
    };

    /**
     * A TreeMap, so values() comes in ascending id order for getAllHomePages.
     */
    private final Map<Long, HomePage> pages = new TreeMap<Long, HomePage>();
    private boolean loaded = false;

    public static HomePageCacheImpl getInstance() {
        return INSTANCE;
    }

    private HomePageCacheImpl() {
    }

    /**
     * Reads the home pages when they are not cached yet.
     */
    public synchronized void initHomePageCache() throws Exception {
        if (loaded) {
            return;
        }
        pages.clear();
        // A read failure throws before loaded is set, so ensureLoaded logs it and the next call
        // tries again.
        for (Object o : FSDAOManager.createSession().list(HomePage.class)) {
            HomePage page = (HomePage) o;
            pages.put(page.getId(), page);
        }
        loaded = true;
    }

    private void ensureLoaded() {
        try {
            initHomePageCache();
        } catch (Exception e) {
            FRContext.getLogger().error("Homepage Data inited failed! :" + e.getMessage(), e);
        }
    }

    /**
     * Reads the home pages again.
     */
    public synchronized void reInit() {
        loaded = false;
        ensureLoaded();
    }

    public synchronized boolean containCache(long id) {
        ensureLoaded();
        return pages.containsKey(id);
    }

    /**
     * @return the home page, or null
     */
    public synchronized HomePage getHomePage(long id) {
        ensureLoaded();
        return pages.get(id);
    }

    public synchronized int getHomePageCount() {
        ensureLoaded();
        return pages.size();
    }

    /**
     * @return the home pages in the order of their ids
     */
    public synchronized List<HomePage> getAllHomePages() {
        ensureLoaded();
        // A new list each time; changes to it don't reach the cache.
        return new ArrayList<HomePage>(pages.values());
    }

    /**
     * @return the home pages, the highest sort index first
     */
    public synchronized HomePage[] getAllHomePagesSorted() {
        ensureLoaded();
        HomePage[] sorted = pages.values().toArray(new HomePage[pages.size()]);
        Arrays.sort(sorted, SORTED);
        return sorted;
    }

    /**
     * @return the JSON of each home page, sorted
     */
    public synchronized JSONArray getAllHomePageInfo() throws JSONException {
        JSONArray array = new JSONArray();
        // Loading happens inside getAllHomePagesSorted.
        for (HomePage page : getAllHomePagesSorted()) {
            array.put(page.createJSONConfig());
        }
        return array;
    }

    /**
     * Caches a new or changed home page.
     */
    public synchronized void cache(HomePage homePage) {
        // Pages with a negative id are never cached.
        if (homePage == null || homePage.getId() < 0) {
            return;
        }
        ensureLoaded();
        pages.put(homePage.getId(), homePage);
    }

    public synchronized void removeCache(long id) {
        ensureLoaded();
        pages.remove(id);
    }
}
