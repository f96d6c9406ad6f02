package com.fr.performance.dao;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.stable.ProductConstants;
import com.fr.stable.StableUtils;

import java.io.File;

/**
 * Where the performance records are saved.
 */
public class FileManager {

    private FileManager() {
    }

    /**
     * @return the record file, performance/report.info in the working folder of the current
     * environment (in the product's home folder when there is no environment)
     */
    public static File getInfoSaveFile() {
        Env env = FRContext.getCurrentEnv();
        // Falls back to the product home when there is no environment, or when it has no path.
        String home = env == null || env.getPath() == null ? ProductConstants.getEnvHome() : env.getPath();
        // Only a path. The file and its folder may not exist yet.
        return new File(StableUtils.pathJoin(home, "performance", "report.info"));
    }
}
