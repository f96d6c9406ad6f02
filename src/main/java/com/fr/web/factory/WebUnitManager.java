package com.fr.web.factory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the client scripts the modules list for the web unit test page.
 */
public class WebUnitManager {

    /**
     * Made when the class is loaded, so getInstance needs no lock.
     */
    private static final WebUnitManager INSTANCE = new WebUnitManager();

    /**
     * A synchronized list, yet both methods also lock it, so the contains-then-add check and the
     * copy see no change in between.
     */
    private final List<String> files = Collections.synchronizedList(new ArrayList<String>());

    private WebUnitManager() {
    }

    /**
     * @return the manager
     */
    public static WebUnitManager getInstance() {
        return INSTANCE;
    }

    /**
     * Adds the files after those already registered; a file already there is not added again.
     *
     * @param files script paths, e.g. "/com/fr/web/core/js/test.jquery.base.js"; may be null
     */
    public void registerFiles4WebUnitTest(String[] files) {
        if (files == null) {
            return;
        }
        synchronized (this.files) {
            for (String file : files) {
                if (file != null && !this.files.contains(file)) {
                    this.files.add(file);
                }
            }
        }
    }

    /**
     * @return the registered files, in order of registration
     */
    public String[] getFiles4WebUnitTest() {
        synchronized (files) {
            // A copy, so callers may change the array without touching the registry.
            return files.toArray(new String[0]);
        }
    }
}
