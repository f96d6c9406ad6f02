/*
 * Loads extension classes named in an XML configuration file and keeps one ready instance of each
 * for the rest of the program to query. A lazily created shared instance reads the file on first
 * access. For each child node, readXML passes the tag name through a chain of category readers,
 * and a matching tag's "class" attribute goes to a setter or adder that loads the class by name
 * and calls its no-argument constructor. Single-slot setters replace the previous instance; adders
 * collect into sets or a list created on first use. An environment-change listener drops the
 * shared instance so the next access reads the file again.
 */
package com.fr.plugin;

import com.fr.base.DefaultExcelExportProcessor;
import com.fr.base.FRContext;
import com.fr.data.core.db.tableObject.TableObject;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.file.XMLFileManager;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.general.data.DataModelFilterProcessor;
import com.fr.record.FunctionRecorderManager;
import com.fr.report.fun.ReportFitProcessor;
import com.fr.report.fun.VerticalTextProcessor;
import com.fr.report.fun.impl.DefaultVerticalTextProcessor;
import com.fr.stable.ArrayUtils;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.file.XMLFileManagerProvider;
import com.fr.stable.fun.AttachmentDownloader;
import com.fr.stable.fun.CellValueProcessor;
import com.fr.stable.fun.CssFileHandler;
import com.fr.stable.fun.CustomPasswordCryptProcessor;
import com.fr.stable.fun.CustomRegProvider;
import com.fr.stable.fun.DebugLogProvider;
import com.fr.stable.fun.DialectCreator;
import com.fr.stable.fun.EmailProcessor;
import com.fr.stable.fun.ExcelExportCellValueProvider;
import com.fr.stable.fun.ExcelExportProcessor;
import com.fr.stable.fun.FunctionProcessor;
import com.fr.stable.fun.HttpAuthProcessor;
import com.fr.stable.fun.ImageLayoutDescriptionProcessor;
import com.fr.stable.fun.JDBCSaveUpdateProcessor;
import com.fr.stable.fun.JavaScriptFileHandler;
import com.fr.stable.fun.LocaleFinder;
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
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.script.FunctionDef;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.ActionCMD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 此类主要是为fr增加扩展点提供方便，对应的配置文件为extra.xml。
 */
public class ExtraClassManager extends XMLFileManager implements ExtraClassManagerProvider {

    /**
     * Shared instance. It is null until getInstance first runs, and null again after envChanged
     * clears it.
     */
    private static ExtraClassManager classManager = null;

    static {
        // Registered once, when the class is initialized. Every later environment change clears
        // the cached instance, so the next getInstance call builds and reads a new one for the new
        // environment.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                ExtraClassManager.envChanged();
            }
        });
    }

    /**
     * 获取实例
     *
     * @return ExtraClassManager实例
     */
    public static synchronized ExtraClassManager getInstance() {
        // This method and envChanged both synchronize on the class, so a reset cannot interleave
        // with construction. The field is assigned before readXMLFile runs, so a call back into
        // getInstance from the same thread during reading gets the instance being filled instead
        // of starting another read.
        if (classManager == null) {
            classManager = new ExtraClassManager();
            // The file is read once per instance. Later calls return the already filled object
            // until envChanged clears the field.
            classManager.readXMLFile();
        }

        return classManager;
    }

    /**
     * Only the static reference is cleared. Instances already handed out keep the extensions they
     * loaded, so callers holding an old reference do not see the new configuration.
     */
    private static synchronized void envChanged() {
        classManager = null;
    }

    /**
     * Every extension slot starts empty. Each getter below returns null, a default, or an empty
     * array until a matching tag has loaded successfully.
     */
    private AttachmentDownloader attachmentDownLoader = null;

    private EmailProcessor emailProcessor = null;

    private ExcelExportCellValueProvider exportCellValueProvider = null;
    private PrintCellValueProvider printCellValueProvider = null;
    private RequestParameterHandler requestParameterHandler = null;
    private RequestParameterCollector requestParameterCollector = null;
    /**
     * Unlike the other collections, this set is created up front, so getServices needs no null
     * check.
     */
    private Set<Service> services = new HashSet<Service>();
    private DialectCreator dialectCreator = null;
    private WidgetSwitcher widgetSwitcher = null;

    /**
     * Holds the file paths returned by JavaScriptFileHandler instances, not class names. It stays
     * null until the first JavaScriptFileHandler tag is processed.
     */
    private Set<String> javaScriptFileHandlers = null;
    /**
     * Same scheme as the JavaScript set, but filled from CssFileHandler instances.
     */
    private Set<String> cssFileHandlers = null;
    private Set<XMLFileManagerProvider> xmlFileManagers = null;
    private Set<TableObject> tableObjects = null;
    private Set<ObjectTableMapper> objectTableMappers = null;
    private HttpAuthProcessor httpAuthProcessor;
    private CellValueProcessor cellValueProcessor = null;
    private ResourceProcessor resourceProcessor = null;
    private VerticalTextProcessor verticalTextProcessor = null;
    private FunctionProcessor functionProcessor = null;
    private LogDBRecordProcessor logRecordProcessor = null;
    private ReportFitProcessor reportFitProcessor = null;
    private CustomRegProvider customRegProvider = null;
    private TableDataProcessor tableDataProcessor = null;
    private ImageLayoutDescriptionProcessor layoutDescriptionProcessor = null;
    /**
     * Two-level lookup: the op string maps to a map from cmd string to one ActionCMD instance.
     * Filled by addHackActionCMD and read by getActionCMD.
     */
    private Map<String, Map<String, ActionCMD>> hackActionMap = null;
    private TemplateControlFilterProcessor controlFilterProcessor = null;
    /**
     * Stores definitions built from name, description and class-name strings; no class is loaded
     * when a definition is added.
     */
    private Set<FunctionDef> functions = null;
    private DataModelFilterProcessor dataModelFilterProcessor = null;
	/**
	 * The public fields can be assigned directly, bypassing the string-based setters and their
	 * loading and logging.
	 */
	public ExcelExportProcessor excelExportProcessor;
    public CustomPasswordCryptProcessor customPasswordCryptProcessor = null;
    public SessionManageProcessor sessionManageProcessor = null;
    public JDBCSaveUpdateProcessor jdbcSaveUpdateProcessor = null;
    private SystemEncodeProcessor encodeProcessor = null;
    /**
     * A list rather than a set, so providers keep registration order and a class listed twice
     * yields two instances.
     */
    private List<DebugLogProvider> debugLogProviders;

    public CustomPasswordCryptProcessor getCustomPasswordCryptProcessor() {
        return customPasswordCryptProcessor;
    }

    /**
     * Uses isNotEmpty, so unlike the isNotBlank setters a whitespace-only name is passed on to
     * class loading. An empty value leaves the current processor unchanged.
     */
    public void setCustomPasswordEncodeProcessor(String custom_password_encode_processor) {
        if (StringUtils.isNotEmpty(custom_password_encode_processor)) {
            try {
                // newInstance needs an accessible no-argument constructor. Failures that are
                // Exceptions are caught below and logged with the class name. Errors such as a
                // failed static initializer are not caught and escape the reader.
                Class c = GeneralUtils.classForName(custom_password_encode_processor);
                // If the loaded class does not implement the interface, the cast throws
                // ClassCastException. It is caught, logged, and the field keeps its previous
                // value.
                customPasswordCryptProcessor = (CustomPasswordCryptProcessor)c.newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().info("error to load:" + custom_password_encode_processor);
            }
        }
    }

    /**
     * 获取extra.xml中配置的自定义处理后台字节数据的处理器
     * @return SystemEncodeProcessor类的实例对象
     */
    public SystemEncodeProcessor getEncodeProcessor() {
        // Null unless a CustomEncodeProcessor tag loaded a class successfully, so callers must
        // handle null.
        return encodeProcessor;
    }

    public void setEncodeProcessor(String encodeProcessorName) {
        if (StringUtils.isNotBlank(encodeProcessorName)) {
            try {
                // Resolves the name with Class.forName instead of GeneralUtils.classForName. A
                // failure is logged at error level with the stack trace, not at info with the
                // class name like most setters.
                encodeProcessor = (SystemEncodeProcessor) Class.forName(encodeProcessorName).newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public SessionManageProcessor getSessionManageProcessor() {
        // Null unless a SessionManageProcessor tag loaded successfully.
        return sessionManageProcessor;
    }

    public void setSessionManageProcessor(String session_manage_processor) {
        if(StringUtils.isNotEmpty(session_manage_processor)) {
            try {
                Class c = GeneralUtils.classForName(session_manage_processor);
                sessionManageProcessor = (SessionManageProcessor) c.newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().info("error to load:" + session_manage_processor);
            }
        }
    }

    public DataModelFilterProcessor getDataModelFilterProcessor() {
        return dataModelFilterProcessor;
    }

    public void setDataModelFilterProcessor(String clsName) {
        if (StringUtils.isNotBlank(clsName)) {
            try {
                // Also loaded through Class.forName. A failure leaves any earlier processor in
                // place.
                dataModelFilterProcessor = (DataModelFilterProcessor) Class.forName(clsName).newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().info("error to load:" + clsName);
            }
        }
    }

    /**
     * 获取报表导出为Excel时的导出处理器，未配置时使用默认处理器。
     * @return ExcelExportProcessor
     */
    public ExcelExportProcessor getExcelExportProcessor(){
        // The default is created on first request and cached in the public field. A later
        // successful setExcelExportProcessor replaces it. If the field is set back to null
        // directly, the next call creates a new default.
        if(excelExportProcessor == null){
            excelExportProcessor = new DefaultExcelExportProcessor();
        }
        return excelExportProcessor;
    }

    /**
     * 设置 ExcelExportProcessor
     *
     * @param excelExportProcessor ExcelExportProcessor类名
     */
    public void setExcelExportProcessor(String excelExportProcessor){
        if (StringUtils.isNotBlank(excelExportProcessor)) {
            try {
                // The parameter shadows the field, so "this." is required here. Without it the
                // assignment would target the String parameter and would not compile.
                this.excelExportProcessor = (ExcelExportProcessor) Class.forName(excelExportProcessor).newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().info("error to load:" + excelExportProcessor);
            }
        }
    }

    /**
     * 获得AttachmentDownLoader
     *
     * @return AttachmentDownloader
     */
    public AttachmentDownloader getAttachmentDownLoader() {
        // Null unless an AttachmentDownloader tag loaded successfully.
        return this.attachmentDownLoader;
    }

    /**
     * 设置 WidgetSwitcher
     *
     * @param widgetSwitcher 类名
     */
    public void setWidgetSwitcher(String widgetSwitcher) {
        if (StringUtils.isNotBlank(widgetSwitcher)) {
            try {
                // Blank names are skipped. A failed load keeps whatever switcher was set before,
                // so with repeated tags the last one that loads successfully wins.
                this.widgetSwitcher = (WidgetSwitcher) GeneralUtils.classForName(widgetSwitcher).newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().info("error to load:" + widgetSwitcher);
            }
        }
    }

    /**
     * 获取WidgetSwitcher
     *
     * @return WidgetSwitcher
     */
    public WidgetSwitcher getWidgetSwitcher() {
        // Null when no WidgetSwitcher tag loaded successfully.
        return widgetSwitcher;
    }

    /**
     * 获取报表数据获取处理方式
     * @return TableDataProcessor
     */
    public TableDataProcessor getTableDataProcessor() {
        return tableDataProcessor;
    }

    /**
     * 设置报表数据获取处理方式
     * @param className TableDataProcessor类名
     */
    public void setTableDataProcessor(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                // Another of the setters that resolve through Class.forName rather than
                // GeneralUtils.classForName.
                this.tableDataProcessor = (TableDataProcessor) Class.forName(className).newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().info("error to load:" + className);
            }
        }
    }

    /**
     * 获取图片布局信息描述处理器
     * @return ImageLayoutDescriptionProcessor
     */
    public ImageLayoutDescriptionProcessor getLayoutDescriptionProcessor() {
        // Null unless an ImageLayoutDescriptionProcessor tag loaded successfully.
        return layoutDescriptionProcessor;
    }

    /**
     * 设置图片布局描述处理器
     * @param className ImageLayoutDescriptionProcessor类名
     */
    public void setLayoutDescriptionProcessor(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                layoutDescriptionProcessor = (ImageLayoutDescriptionProcessor)Class.forName(className).newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().info("error to load:" + className);

            }
        }
    }

    /**
     * 获得TemplateControlFilterProcessor
     *
     * @return TemplateControlFilterProcessor
     */
    public TemplateControlFilterProcessor getControlFilterProcessor() {
        // Null unless a TemplateControlFilterProcessor tag loaded successfully. The tag is read in
        // the privilege-related group.
        return controlFilterProcessor;
    }

    /**
     * 设置 TemplateControlFilterProcessor
     *
     * @param clazz TemplateControlFilterProcessor类名
     */
    public void setControlFilterProcessor(String clazz) {
        if (StringUtils.isNotBlank(clazz)) {
            try {
                controlFilterProcessor = (TemplateControlFilterProcessor) Class.forName(clazz).newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().info("error to load:" + clazz);
            }
        }
    }

    /**
     * 设置 ReportFitProcessor
     *
     * @param processorName ReportFitProcessor类名
     */
    public void setReportFitProcessor(String processorName) {
        if (StringUtils.isNotBlank(processorName)) {
            try {
                // Reached from the ReportFitProcessor tag in readOtherAttr. A failed load leaves
                // the getter returning the earlier value or null.
                reportFitProcessor = (ReportFitProcessor) GeneralUtils.classForName(processorName).newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().info("error to load:" + processorName);
            }
        }
    }

    /**
     * 获得CustomRegProvider
     *
     * @return CustomRegProvider
     */
    public CustomRegProvider getCustomRegProvider() {
        // Null when no CustomRegProvider tag loaded successfully.
        return customRegProvider;
    }

    /**
     * 设置 CustomRegProvider
     *
     * @param customRegProvider CustomRegProvider类名
     */
    public void setCustomRegProvider(String customRegProvider) {
        if (StringUtils.isNotBlank(customRegProvider)) {
            try {
                // The parameter shadows the field, so the assignment needs "this.".
                this.customRegProvider = (CustomRegProvider) GeneralUtils.classForName(customRegProvider).newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().info("error to load:" + customRegProvider);
            }
        }
    }

    /**
     * 获取 ReportFitProcessor
     *
     * @return ReportFitProcessor
     */
    public ReportFitProcessor getReportFitProcessor() {
        // Returns null when nothing was configured; unlike the vertical-text and Excel export
        // getters, no default is supplied.
        return reportFitProcessor;
    }

    /**
     * 设置AttachmentDownLoader
     *
     * @param className AttachmentDownLoader类名
     */
    public void setAttachmentDownLoader(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                // The tag is spelled AttachmentDownloader in the file, while the setter and field
                // use "DownLoader".
                this.attachmentDownLoader = (AttachmentDownloader) GeneralUtils.classForName(className).newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().info("error to load:" + className);
            }
        }
    }

    /**
     * 获取JDBCSaveUpdateProcessor
     *
     * @return JDBCSaveUpdateProcessor
     */
    public JDBCSaveUpdateProcessor getJdbcSaveUpdateProcessor() {
        // Public field behind a getter; it may also have been assigned directly.
        return jdbcSaveUpdateProcessor;
    }

    /**
     * 设置一个JDBCSaveUpdateProcessor
     *
     * @param className JDBCSaveUpdateProcessor类名
     */
    public void setJdbcSaveUpdateProcessor(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                this.jdbcSaveUpdateProcessor = (JDBCSaveUpdateProcessor) GeneralUtils.classForName(className).newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().info("error to load:" + className);
            }
        }
    }


    /**
     * 获得EmailProcessor
     *
     * @return EmailProcessor
     */
    public EmailProcessor getEmailProcessor() {
        // Null unless an EmailProcessor tag loaded successfully.
        return this.emailProcessor;
    }

    /**
     * 设置EmailProcessor
     *
     * @param className EmailProcessor类名
     */
    public void setEmailProcessor(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                this.emailProcessor = (EmailProcessor) GeneralUtils.classForName(className).newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().info("error to load:" + className);
            }
        }
    }

    /**
     * 获得ExcelExportCellValueProvider
     *
     * @return ExcelExportCellValueProvider
     */
    public ExcelExportCellValueProvider getExportCellValueProvider() {
        // Null when no ExcelExportCellValueProvider tag loaded successfully.
        return this.exportCellValueProvider;
    }

    /**
     * 设置ExcelExportCellValueProvider
     *
     * @param className ExcelExportCellValueProvider类名
     */
    public void setExportCellValueProvider(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                this.exportCellValueProvider = (ExcelExportCellValueProvider) GeneralUtils.classForName(className).newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().info("error to load:" + className);
            }
        }
    }

    /**
     * 获得PrintCellValueProvider
     *
     * @return PrintCellValueProvider
     */
    public PrintCellValueProvider getPrintCellValueProvider() {
        // Null when no PrintCellValueProvider tag loaded successfully.
        return printCellValueProvider;
    }

    /**
     * 设置 PrintCellValueProvider
     *
     * @param className PrintCellValueProvider类名
     */
    public void setPrintCellValueProvider(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                this.printCellValueProvider = (PrintCellValueProvider) GeneralUtils.classForName(className).newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().info("error to load:" + className);
            }
        }
    }

    /**
     * 获得RequestParameterHandler
     *
     * @return RequestParameterHandler
     */
    public RequestParameterHandler getRequestParameterHandler() {
        // Null when no RequestParameterHandler tag loaded successfully.
        return this.requestParameterHandler;
    }

    /**
     * 设置 RequestParameterHandler
     *
     * @param className RequestParameterHandler类名
     */
    public void setRequestParameterHandler(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                this.requestParameterHandler = (RequestParameterHandler) GeneralUtils.classForName(className).newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().info("error to load:" + className);
            }
        }
    }

    /**
     * 获得 RequestParameterCollector
     *
     * @return RequestParameterCollector
     */
    public RequestParameterCollector getRequestParameterCollector() {
        // Null when no RequestParameterCollector tag loaded successfully.
        return requestParameterCollector;
    }

    /**
     * 设置 RequestParameterCollector
     *
     * @param className RequestParameterCollector类名
     */
    public void setRequestParameterCollector(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                this.requestParameterCollector = (RequestParameterCollector) GeneralUtils.classForName(className).newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().info("error to load:" + className);
            }
        }
    }

    /**
     * 获取所有的服务
     *
     * @return 所有的服务
     */
    public Service[] getServices() {
        // Returns a new array each call, so callers cannot change the set through it. Order
        // follows HashSet iteration, not file order. Service instances fall back to identity
        // equality unless they override equals, so listing one class twice yields two services.
        return services.toArray(new Service[services.size()]);
    }

    /**
     * Private; reached only from the WebService tag in readOtherAttr. Each call adds a new
     * instance instead of replacing one.
     */
    private void addService(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                Class clazz = GeneralUtils.classForName(className);
                services.add((Service) clazz.newInstance());
            } catch (Exception e) {
                FRLogger.getLogger().info("error to load:" + className);
            }
        }
    }

    /**
     * 获取DialectCreator
     *
     * @return DialectCreator
     */
    public DialectCreator getDialectCreator() {
        // Null unless a DialectCreator tag loaded successfully.
        return this.dialectCreator;
    }

    /**
     * 设置 DialectCreator
     *
     * @param className DialectCreator类名
     */
    public void setDialectCreator(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                this.dialectCreator = (DialectCreator) GeneralUtils.classForName(className).newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().info("error to load:" + className);
            }
        }
    }

    /**
     * 获取JavaScriptFiles
     *
     * @return JavaScriptFiles
     */
    public String[] getJavaScriptFiles() {
        // A null set means no JavaScriptFileHandler tag was processed. The shared empty constant
        // is returned instead of allocating.
        if (javaScriptFileHandlers == null) {
            return ArrayUtils.EMPTY_STRING_ARRAY;
        } else {
            return javaScriptFileHandlers.toArray(new String[javaScriptFileHandlers.size()]);
        }
    }

    private void addJavaScriptFileHandler(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                // The set is created before the handler is loaded. After a failed load it
                // therefore exists but is empty, and the getter returns an empty array either way.
                if (javaScriptFileHandlers == null) {
                    javaScriptFileHandlers = new HashSet<String>();
                }
                // The handler instance is used only to ask for its paths and is then discarded.
                // Paths are deduplicated by string equality: two handlers that both return "/a.js"
                // leave one entry. A null result makes the loop throw NullPointerException, which
                // the catch below logs.
                String[] files = ((JavaScriptFileHandler) GeneralUtils.classForName(className).newInstance()).pathsForFiles();
                // If an exception occurs partway through, paths already added stay in the set.
                for (String file : files) {
                    javaScriptFileHandlers.add(file);
                }
            } catch (Exception e) {
                FRLogger.getLogger().info("error to load:" + className);
            }
        }
    }

    /**
     * 获取CssFiles
     *
     * @return CssFiles
     */
    public String[] getCssFiles() {
        // Mirrors getJavaScriptFiles: the shared empty constant when no CssFileHandler tag was
        // processed, otherwise a new array in HashSet order.
        if (cssFileHandlers == null) {
            return ArrayUtils.EMPTY_STRING_ARRAY;
        } else {
            return cssFileHandlers.toArray(new String[cssFileHandlers.size()]);
        }
    }

    private void addCssFileHandler(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                if (cssFileHandlers == null) {
                    cssFileHandlers = new HashSet<String>();
                }
                // Same flow as the JavaScript handler: instantiate, collect the paths, discard the
                // handler. Duplicate paths from different handlers are stored once.
                String[] files = ((CssFileHandler) GeneralUtils.classForName(className).newInstance()).pathsForFiles();
                for (String file : files) {
                    cssFileHandlers.add(file);
                }
            } catch (Exception e) {
                FRLogger.getLogger().info("error to load:" + className);
            }
        }
    }

    /**
     * 获取数据库TableObjects
     *
     * @return 数据库TableObjects
     */
    public TableObject[] getTableObjects() {
        // Allocates a new zero-length array when no TableObject tag was processed, and a new copy
        // of the set otherwise.
        return tableObjects == null ? new TableObject[0] : tableObjects.toArray(new TableObject[tableObjects.size()]);
    }

    /**
     * 添加数据库TableObject
     *
     * @param className TableObject类名
     */
    public void addTableObject(String className) {
        if (StringUtils.isNotBlank(className)) {
            // The set is created before the class is loaded, so a failed TableObject tag still
            // leaves an empty, non-null set.
            if (tableObjects == null) {
                tableObjects = new HashSet<TableObject>();
            }
            try {
                TableObject tableObject = (TableObject) GeneralUtils.classForName(className).newInstance();
                tableObjects.add(tableObject);
            } catch (Exception e) {
                FRLogger.getLogger().info("error to load:" + className);
            }
        }
    }

    /**
     * 获取对象和表映射关系
     *
     * @return 对象和表映射关系
     */
    public ObjectTableMapper[] getObjectTableMappers() {
        // Same null-to-empty rule as getTableObjects, for ObjectTableMapper instances.
        return objectTableMappers == null ? new ObjectTableMapper[0] : objectTableMappers.toArray(new ObjectTableMapper[objectTableMappers.size()]);
    }

    /**
     * 添加用户自定义对象和表映射关系
     *
     * @param className ObjectTableMapper类名
     */
    public void addObjectTableMapper(String className) {
        if (StringUtils.isNotBlank(className)) {
            if (objectTableMappers == null) {
                // As with table objects, the set exists even if every mapper failed to load.
                objectTableMappers = new HashSet<ObjectTableMapper>();
            }
            try {
                ObjectTableMapper objectTableMapper = (ObjectTableMapper) GeneralUtils.classForName(className).newInstance();
                objectTableMappers.add(objectTableMapper);
            } catch (Exception e) {
                FRLogger.getLogger().info("error to load:" + className);
            }
        }
    }

    public XMLFileManagerProvider[] getXmlFileManagers() {
        // Returns an empty array until an XMLFileManagerProvider tag has been processed, and a new
        // copy of the set after that.
        return xmlFileManagers == null ? new XMLFileManagerProvider[0] :
                xmlFileManagers.toArray(new XMLFileManagerProvider[xmlFileManagers.size()]);
    }

    /**
     * LogDBRecordProcessor
     */

    public LogDBRecordProcessor getLogRecordProcessor() {
        // Null unless a LogDBRecordProcessor tag loaded successfully.
        return logRecordProcessor;
    }

    /**
     * 设置 LogDBRecordProcessor
     *
     * @param className LogDBRecordProcessor类名
     */
    public void setLogRecordProcessor(String className) {
        // Checks with isNotEmpty, not isNotBlank, so whitespace-only names reach the loader.
        if (StringUtils.isNotEmpty(className)) {
            try {
                this.logRecordProcessor = (LogDBRecordProcessor) GeneralUtils.classForName(className).newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().info("error to load:" + className);
            }
        }
    }


    /**
     * 添加持久化类manager
     *
     * @param className XMLFileManagerProvider类名
     */
    public void addXMLFileManager(String className) {
        if (StringUtils.isNotBlank(className)) {
            if (xmlFileManagers == null) {
                xmlFileManagers = new HashSet<XMLFileManagerProvider>();
            }
            try {

                // The instance comes from StableUtils.getInstance with the loaded class, not from
                // newInstance as in the other adders. Any exception it throws is caught and logged
                // below.
                XMLFileManagerProvider indexTablePool =
                        (XMLFileManagerProvider) StableUtils.getInstance(GeneralUtils.classForName(className));
                xmlFileManagers.add(indexTablePool);
            } catch (Exception e) {
                FRLogger.getLogger().info("error to load:" + className);
            }
        }
    }

    public HttpAuthProcessor getHttpAuthProcessor() {
        // Null unless an HttpAuthProcessor tag loaded successfully.
        return httpAuthProcessor;
    }

    public void setHttpAuthProcessor(String httpAuthProcessor) {
        if (StringUtils.isNotBlank(httpAuthProcessor)) {
            try {
                // The parameter shadows the field, hence "this.". A failed load keeps the earlier
                // processor.
                this.httpAuthProcessor = (HttpAuthProcessor) GeneralUtils.classForName(httpAuthProcessor).newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().info("error to load:" + httpAuthProcessor);
            }
        }
    }

    /**
     * get VerticalTextProcessor
     */
    public VerticalTextProcessor getVerticalTextProcessor() {
        // A DefaultVerticalTextProcessor is created once and cached, so every later call returns
        // the same instance until a VerticalText tag replaces it.
        if (verticalTextProcessor == null) {
            verticalTextProcessor = new DefaultVerticalTextProcessor();
        }
        return verticalTextProcessor;
    }

    public void setVerticalTextProcessor(String clazz) {
        if (StringUtils.isNotBlank(clazz)) {
            try {
                verticalTextProcessor = (VerticalTextProcessor) GeneralUtils.classForName(clazz).newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().info("error to load:" + clazz);
            }
        }
    }

    public FunctionProcessor getFunctionProcessor() {
        // The fallback is not stored. When nothing is configured, each call asks
        // FunctionRecorderManager.getInstance again, so this getter never returns null unless that
        // call does.
        return this.functionProcessor == null ? FunctionRecorderManager.getInstance() : this.functionProcessor;
    }

    public void setFunctionProcessor(String functionProcessor) {
        if (StringUtils.isNotBlank(functionProcessor)) {
            try {
                // The parameter shadows the field; "this." makes the assignment target the field.
                this.functionProcessor = (FunctionProcessor) GeneralUtils.classForName(functionProcessor).newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().info("error to load:" + functionProcessor);
            }
        }
    }

    /**
     * get CellValueProcessor
     *
     * @return CellValueProcessor
     */
    public CellValueProcessor getCellValueProcessor() {
        // Null unless a CellValueProcessor tag loaded successfully.
        return cellValueProcessor;
    }

    /**
     * 设置 CellValueProcessor
     *
     * @param processorName CellValueProcessor类名
     */
    public void setCellValueProcessor(String processorName) {
        if (StringUtils.isNotBlank(processorName)) {
            try {
                this.cellValueProcessor = (CellValueProcessor) GeneralUtils.classForName(processorName).newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().info("error to load:" + processorName);
            }
        }
    }

    /**
     * 获取资源文件存储类
     *
     * @return ResourceProcessor
     */
    public ResourceProcessor getResourceProcessor() {
        // Null unless a ResourceProcessor tag loaded successfully.
        return resourceProcessor;
    }

    /**
     * 设置资源文件存储类
     *
     * @param clazz ResourceProcessor类名
     */
    public void setResourceProcessor(String clazz) {
        if (StringUtils.isNotBlank(clazz)) {
            try {
                resourceProcessor = (ResourceProcessor) GeneralUtils.classForName(clazz).newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().info("error to load:" + clazz);
            }
        }
    }

    /**
     * 添加本地化查找类
     *
     * @param localFinder 本地化查找类类名
     */
    public void addLocaleFinder(String localFinder) {
        if (StringUtils.isNotBlank(localFinder)) {
            try {
                // Nothing is stored on this object. The finder's effects happen right away, so
                // they are not undone when envChanged clears the shared instance.
                LocaleFinder finder = (LocaleFinder) GeneralUtils.classForName(localFinder).newInstance();
                // Runs before the registration below. If it throws, find() is never registered and
                // the failure is logged with the class name.
                Inter.loadLanguageFromPlugin(finder);
                // Registers exactly one path, the value find() returns, as a single-element array.
                StableFactory.registerLocaleFile(new String[]{finder.find()});
            } catch (Exception e) {
                FRLogger.getLogger().info("error to load:" + localFinder);
            }
        }
    }

    /**
     * 获取op和cmd对应的ActionCMD
     *
     * @param op  op
     * @param cmd cmd
     * @return ActionCMD
     */
    public ActionCMD getActionCMD(String op, String cmd) {
        return this.getActionCMD(op, cmd, ActionCMD.class);
    }


    /**
     * 获取op和cmd对应的T extends ActionCMD
     *
     * @param op  op
     * @param cmd cmd
     * @return ActionCMD
     */
    @SuppressWarnings("unchecked")
    public <T extends ActionCMD> T getActionCMD(String op, String cmd, Class<T> classOfT) {
        // Returns null for a blank op or cmd, no registrations, an unknown op, an unknown cmd, or
        // an instance of the wrong type. For example, a map holding op "a" with cmd "b" gives null
        // for ("a", "c").
        if (StringUtils.isBlank(op) || StringUtils.isBlank(cmd)) {
            return null;
        }
        if (hackActionMap == null) {
            return null;
        }
        Map<String, ActionCMD> cmdMap = hackActionMap.get(op);
        if (cmdMap == null) {
            return null;
        }
        ActionCMD actionCMD = cmdMap.get(cmd);
        if (actionCMD == null) {
            return null;
        }
        Class<? extends ActionCMD> actionClass = actionCMD.getClass();
        // Type check on the stored instance's runtime class. The unchecked cast below depends on
        // it, so a caller asking for a narrower subtype gets null instead of a ClassCastException.
        if (StableUtils.classInstanceOf(actionClass, classOfT)){
            return (T)actionCMD;
        }
        return null;
    }

    /**
     * 设置op和cmd对应的ActionCMD
     *
     * @param op        op
     * @param cmd       cmd
     * @param clsString ActionCMD类名
     */
    public void addHackActionCMD(String op, String cmd, String clsString) {
        // A blank op or cmd drops the whole entry, and no map is created for it.
        if (StringUtils.isBlank(op) || StringUtils.isBlank(cmd)) {
            return;
        }
        if (hackActionMap == null) {
            hackActionMap = new HashMap<String, Map<String, ActionCMD>>();
        }
        Map<String, ActionCMD> cmdMap = hackActionMap.get(op);
        // The inner map is created and stored before the class is loaded. A blank or failing class
        // name therefore still leaves an empty map for that op, and lookups for the cmd return
        // null.
        if (cmdMap == null) {
            cmdMap = new HashMap<String, ActionCMD>();
            hackActionMap.put(op, cmdMap);
        }
        if (StringUtils.isNotBlank(clsString)) {
            try {
                // A second tag with the same op and cmd replaces the earlier instance. If the
                // second load fails, the earlier mapping stays.
                cmdMap.put(cmd, (ActionCMD) GeneralUtils.classForName(clsString).newInstance());
            } catch (Exception e) {
                FRLogger.getLogger().info("error to load:" + clsString);
            }
        }


    }

    /**
     * 获取所有函数定义
     *
     * @return 所有函数定义
     */
    public FunctionDef[] getFunctionDef() {
        // Returns an empty array when no FunctionDefineProvider tag has added a definition,
        // otherwise a new copy of the set.
        if (functions == null) {
            return new FunctionDef[0];
        } else {
            return functions.toArray(new FunctionDef[functions.size()]);
        }
    }


    /**
     * 添加函数定义
     *
     * @param name        函数名字
     * @param description 函数描述
     * @param providerCls 函数类名
     */
    public void addFunctionDef(String name, String description, String providerCls) {
        // Both name and class name must be non-blank; description may be empty. Whether identical
        // definitions collapse depends on FunctionDef's equals and hashCode.
        if (StringUtils.isNotBlank(name) && StringUtils.isNotBlank(providerCls)) {
            if (functions == null) {
                functions = new HashSet<FunctionDef>();
            }
            functions.add(new FunctionDef(name, description, providerCls));
        }
    }

    /**
     * 添加调试日志接口
     *
     * @param className DebugLogProvider类名
     */
    public void addDebugLogProvider(String className) {
        if (StringUtils.isNotBlank(className)) {
            // The list is created before loading, so a failing DebugLogProvider tag still leaves
            // it non-null and empty.
            if (debugLogProviders == null) {
                debugLogProviders = new ArrayList<DebugLogProvider>();
            }
            try {
                DebugLogProvider debugLogProvider = (DebugLogProvider) GeneralUtils.classForName(className).newInstance();
                debugLogProviders.add(debugLogProvider);
            } catch (Exception e) {
                // Logged through FRContext's logger at error level with the exception, not through
                // FRLogger with the class name.
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * 获取调试日志接口
     */
    public DebugLogProvider[] getDebugLogProviders() {
        // An empty array when no DebugLogProvider tag was processed; otherwise a new array in
        // registration order.
        if (debugLogProviders == null) {
            return new DebugLogProvider[0];
        } else {
            return debugLogProviders.toArray(new DebugLogProvider[debugLogProviders.size()]);
        }
    }

    /**
     * 发送调试日志
     *
     * @param log 日志内容
     */
    public void sendDebugLog(String log) {
        // Works on an array copy, so a provider added during the loop is not called. With no
        // providers the loop does nothing. An exception from one provider's addLog escapes and
        // skips the providers after it.
        DebugLogProvider[] providers = getDebugLogProviders();
        for (DebugLogProvider provider : providers) {
            provider.addLog(log);
        }
    }

    /**
     * 文件名字
     *
     * @return 文件名字
     */
    public String fileName() {
        // Name of the configuration file this manager reads.
        return "extra.xml";
    }

    /**
     * 读入XML
     *
     * @param reader, XMLableReader
     */
    public void readXML(XMLableReader reader) {
        // Same as the two-argument form, without recording tag names.
        this.readXML(reader, null);
    }

    /**
     * 读入XML，并记录读入的tag
     *
     * @param reader  XMLableReader
     * @param tagList, 用于记录已读入的xml节点
     */
    public void readXML(XMLableReader reader, List<String> tagList) {
        // Only child nodes are handled, so the root element itself produces no extension.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // A child with an empty tag name is skipped before it is recorded or dispatched.
            if (StringUtils.isEmpty(tagName)) {
                return;
            }
            if (tagList != null) {
                // Every non-empty child tag is recorded, even one that no category reader
                // recognizes.
                tagList.add(tagName);
            }
            //和数据库相关的xml
            readDataBaseRelated(tagName, reader);
            //文件相关的XML
            readIOFileRelated(tagName, reader);
            //参数相关的XML
            readParameterRelated(tagName, reader);
            //cell value相关的XML
            readCellValueRelated(tagName, reader);
            //widget相关的XML
            readWidgetRelated(tagName, reader);
            //权限相关的XML
            readPrivilegeRelated(tagName, reader);
            //其他
            readOtherAttr(tagName, reader);
        }
    }

    /**
     * Each category reader compares the same tag name, and every tag appears in exactly one
     * reader, so at most one setter or adder runs per node. A missing "class" attribute becomes
     * the empty string, which every loader ignores.
     */
    private void readDataBaseRelated(String tagName, XMLableReader reader) {
        if (tagName.equals("DialectCreator")) {
            setDialectCreator(reader.getAttrAsString("class", StringUtils.EMPTY));
        } else if (tagName.equals("TableObject")) {
            addTableObject(reader.getAttrAsString("class", StringUtils.EMPTY));
        } else if (tagName.equals("ObjectTableMapper")) {
            addObjectTableMapper(reader.getAttrAsString("class", StringUtils.EMPTY));
        } else if (tagName.equals("LogDBRecordProcessor")) {
            this.setLogRecordProcessor(reader.getAttrAsString("class", StringUtils.EMPTY));
        } else if (reader.getTagName().equals("TableDataProcessor")) {
            setTableDataProcessor(reader.getAttrAsString("class", StringUtils.EMPTY));
        } else if (reader.getTagName().equals("JDBCSaveUpdateProcessor")) {

            setJdbcSaveUpdateProcessor(reader.getAttrAsString("class", StringUtils.EMPTY));
        }
    }

    private void readIOFileRelated(String tagName, XMLableReader reader) {
        if (tagName.equals("AttachmentDownloader")) {
            setAttachmentDownLoader(reader.getAttrAsString("class", StringUtils.EMPTY));
        } else if (tagName.equals("JavaScriptFileHandler")) {
            // A JavaScriptFileHandler or CssFileHandler tag contributes file paths, not a handler
            // object, and repeated tags add up.
            addJavaScriptFileHandler(reader.getAttrAsString("class", StringUtils.EMPTY));
        } else if (tagName.equals("CssFileHandler")) {
            addCssFileHandler(reader.getAttrAsString("class", StringUtils.EMPTY));
        } else if (tagName.equals("XMLFileManagerProvider")) {
            addXMLFileManager(reader.getAttrAsString("class", StringUtils.EMPTY));
        } else if (tagName.equals("ResourceProcessor")) {
            setResourceProcessor(reader.getAttrAsString("class", StringUtils.EMPTY));
        } else if (reader.getTagName().equals("ImageLayoutDescriptionProcessor")) {
            setLayoutDescriptionProcessor(reader.getAttrAsString("class", StringUtils.EMPTY));
        } else if (reader.getTagName().equals("ExcelExportProcessor")) {
            // The ExcelExportProcessor tag replaces the lazily created default, but only if the
            // class loads.
            setExcelExportProcessor(reader.getAttrAsString("class", StringUtils.EMPTY));
        } else if(reader.getTagName().equals("CustomEncodeProcessor")){
            // The CustomEncodeProcessor tag fills the SystemEncodeProcessor slot.
            setEncodeProcessor(reader.getAttrAsString("class", StringUtils.EMPTY));
        }
    }

    private void readParameterRelated(String tagName, XMLableReader reader) {
        if (tagName.equals("RequestParameterHandler")) {
            // A later tag of either kind replaces the earlier instance; these are single slots,
            // not collections.
            setRequestParameterHandler(reader.getAttrAsString("class", StringUtils.EMPTY));
        } else if (tagName.equals("RequestParameterCollector")) {
            setRequestParameterCollector(reader.getAttrAsString("class", StringUtils.EMPTY));
        }
    }

    private void readCellValueRelated(String tagName, XMLableReader reader) {
        if (tagName.equals("ExcelExportCellValueProvider")) {
            setExportCellValueProvider(reader.getAttrAsString("class", StringUtils.EMPTY));
        } else if (tagName.equals("PrintCellValueProvider")) {
            setPrintCellValueProvider(reader.getAttrAsString("class", StringUtils.EMPTY));
        } else if (tagName.equals("CellValueProcessor")) {
            setCellValueProcessor(reader.getAttrAsString("class", StringUtils.EMPTY));
        } else if (reader.getTagName().equals("VerticalText")) {
            // The tag is named VerticalText but fills the VerticalTextProcessor slot.
            setVerticalTextProcessor(reader.getAttrAsString("class", StringUtils.EMPTY));
        } else if (reader.getTagName().equals("DataModelFilterProcessor")) {
            setDataModelFilterProcessor(reader.getAttrAsString("class", StringUtils.EMPTY));
        }
    }

    private void readWidgetRelated(String tagName, XMLableReader reader) {
        if (tagName.equals("WidgetSwitcher")) {
            // Widget-related tags both fill single slots, so the last one that loads successfully
            // wins.
            setWidgetSwitcher(reader.getAttrAsString("class", StringUtils.EMPTY));
        } else if (tagName.equals("CustomRegProvider")) {
            setCustomRegProvider(reader.getAttrAsString("class", StringUtils.EMPTY));
        }
    }

    private void readPrivilegeRelated(String tagName, XMLableReader reader) {
        if (tagName.equals("HttpAuthProcessor")) {
            // Both privilege-related tags fill single slots.
            setHttpAuthProcessor(reader.getAttrAsString("class", StringUtils.EMPTY));
        } else if (tagName.equals("TemplateControlFilterProcessor")) {
            setControlFilterProcessor(reader.getAttrAsString("class", StringUtils.EMPTY));
        }
    }

    private void readOtherAttr(String tagName, XMLableReader reader) {
        if (tagName.equals("EmailProcessor")) {
            setEmailProcessor(reader.getAttrAsString("class", StringUtils.EMPTY));
        } else if (tagName.equals("WebService")) {
            // The WebService tag adds another Service; it never replaces existing ones.
            addService(reader.getAttrAsString("class", StringUtils.EMPTY));
        } else if (tagName.equals("FunctionProcessor")) {
            setFunctionProcessor(reader.getAttrAsString("class", StringUtils.EMPTY));
        } else if (tagName.equals("LocaleFinder")) {
            addLocaleFinder(reader.getAttrAsString("class", StringUtils.EMPTY));
        } else if (tagName.equals("ReportFitProcessor")) {
            setReportFitProcessor(reader.getAttrAsString("class", StringUtils.EMPTY));
        } else if (tagName.equals("CustomPasswordCryptProcessor")) {
            // The CustomPasswordCryptProcessor tag goes to setCustomPasswordEncodeProcessor, which
            // accepts any non-empty name.
            setCustomPasswordEncodeProcessor(reader.getAttrAsString("class", StringUtils.EMPTY));
        } else if (tagName.equals("ActionCMD")) {
            // An ActionCMD tag needs three attributes: class, op and cmd. A missing op or cmd
            // drops the entry, while a missing class still creates an empty map for the op.
            String clsString = reader.getAttrAsString("class", StringUtils.EMPTY);
            String op = reader.getAttrAsString("op", StringUtils.EMPTY);
            String cmd = reader.getAttrAsString("cmd", StringUtils.EMPTY);
            addHackActionCMD(op, cmd, clsString);
        } else if (tagName.equals("FunctionDefineProvider")) {
            // Arguments are passed as name, description, class. A blank name or class drops the
            // definition.
            addFunctionDef(reader.getAttrAsString("name", StringUtils.EMPTY),
                    reader.getAttrAsString("description", StringUtils.EMPTY), reader.getAttrAsString("class", StringUtils.EMPTY));
        } else if (tagName.equals("SessionManageProcessor")){
            this.setSessionManageProcessor(reader.getAttrAsString("class", StringUtils.EMPTY));
        } else if(tagName.equals("DebugLogProvider")){
            addDebugLogProvider(reader.getAttrAsString("class", StringUtils.EMPTY));
        }
    }

    /**
     * 生成XML
     *
     * @param writer, XMLPrintWriter
     */
    public void writeXML(XMLPrintWriter writer) {
        // Writes only the ExtraClassManager element with no attributes or children. None of the
        // loaded class names are written out.
        writer.startTAG("ExtraClassManager");


        // Closes the element opened by startTAG above.
        writer.end();
    }

}
