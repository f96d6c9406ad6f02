package com.fr.stable.fun.impl;

import com.fr.stable.fun.ExcelExportProcessor;

/**
 * Base class for Excel export processors.
 */
public abstract class AbstractExcelExportProcessor implements ExcelExportProcessor {
}
