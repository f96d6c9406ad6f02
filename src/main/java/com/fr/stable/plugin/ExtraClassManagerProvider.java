/*
 * The read side of the core plugin registry, with one getter per extension point. Most getters
 * hand out a single processor. The services and debug log providers come as arrays, next to the
 * script and style sheet file names that plugins add. Several getter names differ from the types
 * they return, so trace uses by type.
 */
package com.fr.stable.plugin;

import com.fr.report.fun.ReportFitProcessor;
import com.fr.report.fun.VerticalTextProcessor;
import com.fr.stable.fun.AttachmentDownloader;
import com.fr.stable.fun.CellValueProcessor;
import com.fr.stable.fun.CustomPasswordCryptProcessor;
import com.fr.stable.fun.CustomRegProvider;
import com.fr.stable.fun.DebugLogProvider;
import com.fr.stable.fun.DialectCreator;
import com.fr.stable.fun.EmailProcessor;
import com.fr.stable.fun.ExcelExportCellValueProvider;
import com.fr.stable.fun.ExcelExportProcessor;
import com.fr.stable.fun.FilterProcessor;
import com.fr.stable.fun.FunctionProcessor;
import com.fr.stable.fun.HttpAuthProcessor;
import com.fr.stable.fun.ImageLayoutDescriptionProcessor;
import com.fr.stable.fun.JDBCSaveUpdateProcessor;
import com.fr.stable.fun.LogDBRecordProcessor;
import com.fr.stable.fun.PrintCellValueProvider;
import com.fr.stable.fun.RequestParameterCollector;
import com.fr.stable.fun.RequestParameterHandler;
import com.fr.stable.fun.ResourceProcessor;
import com.fr.stable.fun.Service;
import com.fr.stable.fun.SessionManageProcessor;
import com.fr.stable.fun.SystemEncodeProcessor;
import com.fr.stable.fun.TableDataProcessor;
import com.fr.stable.fun.TemplateControlFilterProcessor;
import com.fr.stable.fun.WidgetSwitcher;

/**
 * Registry of the core plugin extensions, filled from extra.xml and the plugins; each getter gives null when none is set.
 */
public interface ExtraClassManagerProvider {

    /**
     * Spelled getAttachmentDownLoader with a capital L, while the type is AttachmentDownloader;
     * implementations and callers must match this spelling.
     */
    AttachmentDownloader getAttachmentDownLoader();

    EmailProcessor getEmailProcessor();

    ExcelExportCellValueProvider getExportCellValueProvider();

    PrintCellValueProvider getPrintCellValueProvider();

    RequestParameterHandler getRequestParameterHandler();

    RequestParameterCollector getRequestParameterCollector();

    /**
     * @return the web services plugins add
     */
    Service[] getServices();

    DialectCreator getDialectCreator();

    WidgetSwitcher getWidgetSwitcher();

    /**
     * @return the script files plugins add
     */
    String[] getJavaScriptFiles();

    /**
     * @return the style sheet files plugins add
     */
    String[] getCssFiles();

    /**
     * A processor built on AbstractHttpAuthProcessor refuses every password change unless it
     * overrides changePassword.
     */
    HttpAuthProcessor getHttpAuthProcessor();

    CellValueProcessor getCellValueProcessor();

    ResourceProcessor getResourceProcessor();

    VerticalTextProcessor getVerticalTextProcessor();

    /**
     * A processor extending AbstractFunctionProcessor records nothing until it overrides
     * recordFunction(int), and its own getId gives -1.
     */
    FunctionProcessor getFunctionProcessor();

    LogDBRecordProcessor getLogRecordProcessor();

    ReportFitProcessor getReportFitProcessor();

    CustomRegProvider getCustomRegProvider();

    /**
     * Its processTableDataSQL returns the query text that runs in place of the data set's own.
     */
    TableDataProcessor getTableDataProcessor();

    ImageLayoutDescriptionProcessor getLayoutDescriptionProcessor();

    /**
     * Named getControlFilterProcessor but returns a TemplateControlFilterProcessor, whose filter
     * may give null to leave the decision to the server.
     */
    TemplateControlFilterProcessor getControlFilterProcessor();

    FilterProcessor getDataModelFilterProcessor();

    ExcelExportProcessor getExcelExportProcessor();

    CustomPasswordCryptProcessor getCustomPasswordCryptProcessor();

    SessionManageProcessor getSessionManageProcessor();

    JDBCSaveUpdateProcessor getJdbcSaveUpdateProcessor();

    /**
     * Named getEncodeProcessor; the processor it returns names the charset of command-line program
     * output.
     */
    SystemEncodeProcessor getEncodeProcessor();

    DebugLogProvider[] getDebugLogProviders();
}
