package com.fr.schedule.output;

import com.fr.fs.fun.FileSenderProcessor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the mail attachments among a run's files when no plugin does: all but the report
 * result (.cpr) and the preview image (.png), which goes into the mail body.
 */
public class DefaultFileSenderProcessor implements FileSenderProcessor {

    /**
     * Never returns null. A null array gives an empty one, and null entries are dropped.
     */
    @Override
    public File[] filterFiles(File[] files) {
        if (files == null) {
            return new File[0];
        }
        List<File> attachments = new ArrayList<File>();
        for (File file : files) {
            if (file == null) {
                continue;
            }
            // Lower-cased so that ".PNG" or ".Cpr" are kept out as well.
            String name = file.getName().toLowerCase();
            if (!name.endsWith(".cpr") && !name.endsWith(".png")) {
                attachments.add(file);
            }
        }
        return attachments.toArray(new File[0]);
    }
}
