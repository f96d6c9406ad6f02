package com.fr.report.fun.impl;

import com.fr.general.VT4FR;
import com.fr.report.fun.ExportExtensionProcessor;

/**
 * Base class for export extensions; knows whether the licence allows offline-write export.
 */
public abstract class AbstractExportExtension implements ExportExtensionProcessor {

    /**
     * Whether offline-write export is allowed, read from the licence when the extension is made.
     */
    protected boolean offlineWriteAble = VT4FR.OFFLINE_WRITE.support();
}
