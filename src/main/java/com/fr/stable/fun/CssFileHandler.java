package com.fr.stable.fun;

/**
 * Extension point that lists style sheet files a plugin adds to the pages the server sends.
 */
public interface CssFileHandler {

    /**
     * @return the class-path paths of the style sheet files to add
     */
    String[] pathsForFiles();
}
