/*
 * Loads plugin extension classes named in platform.xml and holds one instance of each kind, or a
 * set of them for plate providers. Each child element's tag picks a setter, which turns the class
 * attribute into an object by reflection; an empty name or a failed load keeps the current value
 * and is logged. The instance is a lazily built singleton that reads the file when created, and an
 * environment change clears it so the next getInstance reads the file again. Nested extra-schedule
 * entries go to a separately registered reader.
 */
package com.fr.fs.plugin;

import com.fr.file.XMLFileManager;
import com.fr.fs.fun.FSConfigCompatibleProcessor;
import com.fr.fs.fun.FSUACompatibleProcessor;
import com.fr.fs.fun.FileSenderProcessor;
import com.fr.fs.fun.LoginUIProcessor;
import com.fr.fs.fun.OutputFormatProcessor;
import com.fr.fs.fun.PlateProvider;
import com.fr.fs.fun.PlatformDBCacheProcessor;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.GeneralUtils;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.plugin.ExtraPlatformClassManagerProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExtraPlatformClassManager extends XMLFileManager implements ExtraPlatformClassManagerProvider {
    /**
     * Guarded by the class lock, since getInstance and envChanged are both static synchronized.
     */
    private static ExtraPlatformClassManager classManager;
    /**
     * Stays null until the first provider is added; getPlateProviders treats null as empty.
     */
    private Set<PlateProvider> plateProviders = null;
    private LoginUIProcessor loginUIProcessor = null;
    /**
     * Holds the class rather than an instance, so getOutputFormatProcessor creates a new object on
     * each call.
     */
    private Class<? extends OutputFormatProcessor> outputFormatProcessorClass = null;
    private FileSenderProcessor fileSenderProcessor = null;
    private FSConfigCompatibleProcessor fsConfigCompatibleProcessor = null;
    private PlatformDBCacheProcessor dbCacheProcessor = null;
    private FSUACompatibleProcessor fsUACompatibleProcessor = null;

    static {
        // Registered once when the class loads, before any instance exists.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            @Override
            public void envChanged() {
                ExtraPlatformClassManager.envChanged();
            }
        });

    }

    /**
     * The file is read only when a new instance is built; later calls return the cached one until
     * envChanged clears it.
     */
    public synchronized static ExtraPlatformClassManager getInstance() {
        if (classManager == null) {
            classManager = new ExtraPlatformClassManager();
            classManager.readXMLFile();
        }
        return classManager;
    }

    /**
     * Drops the cached instance without changing its fields, so code still holding the old
     * reference keeps its loaded processors.
     */
    private synchronized static void envChanged() {
        classManager = null;
    }

    @Override
    public String fileName() {
        return "platform.xml";
    }

    @Override
    public PlateProvider[] getPlateProviders() {
        if (this.plateProviders == null) {
            return new PlateProvider[0];
        }
        // A fresh array is returned on each call, so callers cannot change the set through it; its
        // order follows HashSet iteration.
        return this.plateProviders.toArray(new PlateProvider[this.plateProviders.size()]);
    }

    @Override
    public void addPlateProvider(String name) {
        if (StringUtils.isNotEmpty(name)) {
            if (this.plateProviders == null) {
                plateProviders = new HashSet<PlateProvider>();
            }
            try {
                // Needs an accessible no-argument constructor; any exception, including a failed
                // cast, is logged at info and the provider is skipped.
                PlateProvider creator = (PlateProvider) GeneralUtils.classForName(name).newInstance();
                this.plateProviders.add(creator);
            } catch (Exception ex) {
                FRLogger.getLogger().info("error to load:" + name);
            }
        }
    }

    @Override
    public LoginUIProcessor getLoginUIProcessor() {
        return loginUIProcessor;
    }

    /**
     * As with the other setters, a null or empty name is ignored and a load failure leaves the
     * previous processor in place.
     */
    public void setLoginUIProcessor(String name) {
        if (StringUtils.isNotEmpty(name)) {
            try {
                loginUIProcessor = (LoginUIProcessor) GeneralUtils.classForName(name).newInstance();
            } catch (Exception ex) {
                FRLogger.getLogger().info("error to load:" + name);
            }
        }
    }

    public FSConfigCompatibleProcessor getFsConfigCompatibleProcessor() {
        return fsConfigCompatibleProcessor;
    }

    public void setFsConfigCompatibleProcessor(String name) {
        if (StringUtils.isNotEmpty(name)) {
            try {
                fsConfigCompatibleProcessor = (FSConfigCompatibleProcessor) GeneralUtils.classForName(name).newInstance();
            } catch (Exception ex) {
                FRLogger.getLogger().info("error to load:" + name);
            }
        }
    }


    public PlatformDBCacheProcessor getDbCacheProcessor() {
        return dbCacheProcessor;
    }

    public void setDbCacheProcessor(String name) {
        if (StringUtils.isNotEmpty(name)) {
            try {
                dbCacheProcessor = (PlatformDBCacheProcessor) GeneralUtils.classForName(name).newInstance();
            } catch (Exception ex) {
                FRLogger.getLogger().info("error to load:" + name);
            }
        }
    }

    public OutputFormatProcessor getOutputFormatProcessor() {
        if (outputFormatProcessorClass == null) {
            return null;
        }
        // Returns null, after logging the reason, when the stored class cannot be instantiated.
        try {
            return outputFormatProcessorClass.newInstance();
        } catch (InstantiationException e) {
            FRLogger.getLogger().info(e.getMessage());
        } catch (IllegalAccessException e) {
            FRLogger.getLogger().info(e.getMessage());
        }
        return null;
    }

    public void setOutputFormatProcessor(String name) {
        if (StringUtils.isNotEmpty(name)) {
            try {
                // Only the class is loaded here; no instance is created until
                // getOutputFormatProcessor is called.
                outputFormatProcessorClass = (Class<? extends OutputFormatProcessor>) GeneralUtils.classForName(name);
            } catch (Exception ex) {
                FRLogger.getLogger().info("error to load:" + name);
            }
        }
    }

    public FileSenderProcessor getFileSenderProcessor() {
        return this.fileSenderProcessor;
    }

    public void setFileSenderProcessor(String name) {
        if (StringUtils.isNotEmpty(name)) {
            try {
                this.fileSenderProcessor = (FileSenderProcessor) GeneralUtils.classForName(name).newInstance();
            } catch (Exception ex) {
                FRLogger.getLogger().info("error to load:" + name);
            }
        }
    }

    @Override
    public FSUACompatibleProcessor getFSUACompatibleProcessor() {
        return fsUACompatibleProcessor;
    }

    @Override
    public void setFSUACompatibleProcessor(String name) {
        if (StringUtils.isNotEmpty(name)) {
            try {
                this.fsUACompatibleProcessor = (FSUACompatibleProcessor) GeneralUtils.classForName(name).newInstance();
            } catch (Exception ex) {
                FRLogger.getLogger().info("error to load:" + name);
            }
        }
    }

    @Override
    public void readXML(XMLableReader reader) {
        readXML(reader, null);
    }

    /**
     * Called for each child element. When loadID is given, it collects every child tag name seen,
     * handled or not. Unknown tags are ignored, and a repeated tag replaces the earlier processor,
     * except PlateProvider, which adds to the set.
     */
    public void readXML(XMLableReader reader, List<String> loadID) {
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if (loadID != null) {
            loadID.add(tagName);
        }
        if (tagName.equals("PlateProvider")) {
            // A missing class attribute yields the empty string, which the setter ignores.
            addPlateProvider(reader.getAttrAsString("class", ""));
        } else if (tagName.equals("LoginUIProcessor")) {
            setLoginUIProcessor(reader.getAttrAsString("class", ""));
        } else if (tagName.equals("OutputFormatProcessor")) {
            setOutputFormatProcessor(reader.getAttrAsString("class", ""));
        } else if (tagName.equals("FileSenderProcessor")) {
            setFileSenderProcessor(reader.getAttrAsString("class", ""));
        } else if ("extra-schedule".equals(tagName)) {
            readExtraSchedule(reader);
        } else if (tagName.equals("FSConfigCompatibleProcessor")) {
            setFsConfigCompatibleProcessor(reader.getAttrAsString("class", ""));
        } else if (tagName.equals("PlatformDBCacheProcessor")) {
            setDbCacheProcessor(reader.getAttrAsString("class", ""));
        } else if (tagName.equals(FSUACompatibleProcessor.XML_TAG)) {
            setFSUACompatibleProcessor(reader.getAttrAsString("class", ""));
        }

    }

    /**
     * Each nested child of extra-schedule is handed to the object registered under
     * ExtraPlatformScheduleClassManagerProvider; when none is registered, the children are
     * skipped.
     */
    private void readExtraSchedule(XMLableReader reader) {
        reader.readXMLObject(new XMLReadable() {
            @Override
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    // Looked up again for every child node rather than once per section.
                    XMLReadable pro = (XMLReadable) StableFactory.getStaticMarkedInstanceObjectFromClass("ExtraPlatformScheduleClassManagerProvider", XMLReadable.class);
                    if (pro != null) {
                        pro.readXML(reader);
                    }
                }
            }
        });
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
    }
}
