package com.fr.fs.fun;

import java.io.File;

/**
 * Plugin hook that chooses which of a scheduled run's generated files are mailed.
 */
public interface FileSenderProcessor {

    /**
     * @param files the files the run generated
     * @return the files to attach to the mail
     */
    File[] filterFiles(File[] files);
}
