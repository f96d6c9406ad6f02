package com.fr.stable.fun;

/**
 * Extension point that lists script files a plugin adds to the pages the server sends.
 */
public interface JavaScriptFileHandler {

    /**
     * @return the class-path paths of the script files to add
     */
    String[] pathsForFiles();
}
