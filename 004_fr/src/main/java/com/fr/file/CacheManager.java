/*
 * Keeps one process-wide cache manager that stores SQL results and stored-procedure data models
 * keyed by connection and query text, and reads and writes its settings from cache.xml.
 * getProviderInstance builds it lazily: a cluster member gets an RPC proxy to the leader's
 * manager, while a leader or a standalone node makes a local instance and loads its XML; a leader
 * also registers that instance for RPC. Environment changes drop the instance so the next call
 * rebuilds it. A JVM shutdown hook, or an explicit shutdown, disposes the cache and deletes the
 * cache directory.
 */
package com.fr.file;

import com.fr.base.FRContext;
import com.fr.cache.CacheConfiguration;
import com.fr.cache.CacheEventAdapter;
import com.fr.cache.CacheException;
import com.fr.cache.CacheProvider;
import com.fr.cache.FRCache;
import com.fr.cache.MemoryStore;
import com.fr.cache.Status;
import com.fr.cache.Unity;
import com.fr.cluster.rpc.RPC;
import com.fr.data.impl.AbstractDBDataModel;
import com.fr.data.impl.Connection;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.storeproc.ProcedureDataModel;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.Inter;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.EnvSignOutListener;
import com.fr.stable.ProductConstants;
import com.fr.stable.StableUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.io.InputStream;

public class CacheManager extends XMLFileManager implements CacheProvider, CacheManagerProvider {

    /**
     * Shared singleton, either a local CacheManager or an RPC proxy; every static access is
     * synchronized on the class, and null means it must be rebuilt.
     */
    private static CacheManagerProvider cacheManager = null;

    static {
        // Registered once when the class loads: an environment change only clears the singleton,
        // while a sign-out resolves the current instance, rebuilding it if needed, before deleting
        // its ServerSvgs folder.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                CacheManager.envChanged();
            }
        });
        GeneralContext.addEnvSignOutListener(new EnvSignOutListener() {
            public void envExited() {
                getProviderInstance().doWhenSignOutEnv();
            }
        });
    }

    public static synchronized CacheManager getInstance() {
        return (CacheManager) getProviderInstance();
    }

    /**
     * On first use isClusterMember fills the field as a side effect; a true result means the field
     * holds a proxy, returned without reading any XML, while false means a fresh local instance
     * that now loads cache.xml via readXMLFile.
     */
    public static synchronized CacheManagerProvider getProviderInstance() {
        if (cacheManager == null) {
            if (isClusterMember()) {
                return cacheManager;
            }
            cacheManager.readXMLFile();
        }
        return cacheManager;
    }

    /**
     * Chooses and stores the singleton by cluster state: a member proxies to the main service's
     * IP, a leader creates a local instance and registers it as an RPC skeleton, and any other
     * state creates a plain local instance. Returns true only in the member case.
     */
    private static synchronized boolean isClusterMember() {
        switch (BaseClusterHelper.getClusterState()) {
            case BaseClusterHelper.CLUSTER_MEMBER://只要不是集群或者是集群主，底下是相同的
                String mainIP = BaseClusterHelper.getMainServiceIP();
                cacheManager = (CacheManagerProvider) RPC.getProxy(CacheManager.class, mainIP);
                return true;
            case BaseClusterHelper.CLUSTER_LEADER: {
                cacheManager = new CacheManager();
                RPC.registerSkeleton(cacheManager);
                return false;
            }
            default: {
                cacheManager = new CacheManager();
                return false;
            }
        }
    }

    /**
     * Replaces the singleton with one read from the stream and then persists it through the
     * environment provider; if parsing throws, the old singleton is kept, because the field is
     * assigned only after reading.
     */
    public static synchronized void readInputStream(InputStream in) throws Exception {
        CacheManager cm = new CacheManager();

        XMLTools.readInputStreamXML(cm, in);
        cacheManager = cm;
        GeneralContext.getEnvProvider().writeResource(cacheManager);
    }

    private static synchronized void envChanged() {
        cacheManager = null;
    }

    /**
     * Registers a JVM shutdown hook that shuts this manager down only while it is still alive, and
     * keeps a reference so removeShutdownHook can unregister it later.
     */
    private void addShutdownHookIfRequired() {
        final Thread hook = new Thread() {
            @Override
            public void run() {
                synchronized (this) {
                    if (ComparatorUtils.equals(CacheManager.this.status, Status.STATUS_ALIVE)) {
                        // Cleared before shutdown() so removeShutdownHook skips unregistering a
                        // hook that is already running, which the runtime rejects during VM
                        // shutdown.
                        shutdownHook = null;
                        shutdown();
                    }
                }
            }
        };

        Runtime.getRuntime().addShutdownHook(hook);
        shutdownHook = hook;
    }

    /**
     * Removes the shutdownHook
     */
    private void removeShutdownHook() {
        if (shutdownHook != null) {
            try {
                Runtime.getRuntime().removeShutdownHook(shutdownHook);
            } catch (IllegalStateException e) {
                FRLogger.getLogger().error("IllegalStateException due to attempt to remove a shutdownhook" +
                        " while the VM is actually shutting down.", e);
            }
            // Cleared even after a failed removal, so repeated calls do nothing.
            shutdownHook = null;
        }
    }

    /**
     * Cache key pairing a connection with the SQL text; the row limit is not part of it, so two
     * calls differing only in rowLimit share one entry.
     */
    private static class DBKey implements PoolKey {

        private Connection database;
        private String query;

        public DBKey(Connection d, String q) {
            this.database = d;
            this.query = q;
        }

        /**
         * Needs both database and query non-null; equal keys give equal sums, consistent with
         * equals.
         */
        public int hashCode() {
            return database.hashCode() + query.hashCode();
        }

        public boolean equals(Object obj) {
            return ((obj instanceof DBKey)
                    && ComparatorUtils.equals(((DBKey) obj).database, database)
                    && ComparatorUtils.equals(((DBKey) obj).query, query));
        }

    }

    private CacheManager() {
        this.status = Status.STATUS_UNINITIALISED;
        this.status = Status.STATUS_ALIVE;
        addShutdownHookIfRequired();
        // Field initializers have already run, so the cache is built from the default dbConfig
        // object, the same object readXML later fills in place.
        db_cache = createDBCache();
    }

    /**
     * Deletes only the ServerSvgs subfolder; calling getCacheDirectory here may first create the
     * default cache folder.
     */
    public void doWhenSignOutEnv() {
        StableUtils.deleteFile(new File(StableUtils.pathJoin(getCacheDirectory().getPath(), "ServerSvgs")));
    }

    private File cacheDirectory = null;

    /**
     * 4 * 1024 * 1024 = 4,194,304; replaced by the Basic tag's maxMemSize attribute when present.
     */
    private int maxMemSize = 4 * 1024 * 1024;
    private CacheConfiguration dbConfig = new CacheConfiguration();
    private CacheConfiguration cptConfig = new CacheConfiguration();

    private Thread shutdownHook;

    private Status status;
    private FRCache db_cache;
    /**
     * Stays true when cache.xml has no AlwaysReloadTpl element.
     */
    private boolean alwaysReloadTpl = true;

    public String fileName() {
        return "cache.xml";
    }

    /**
     * Returns the cached data model for this connection and query, or runs the query and replaces
     * the entry. The lookup itself is outside the lock, so two threads that miss together may both
     * query, the later put replacing the earlier.
     */
    public AbstractDBDataModel get(Connection d, String q, long rowLimit) {
        AbstractDBDataModel resultSet = (AbstractDBDataModel) db_cache.getObject(new DBKey(d, q));

        // A hit is used only when the cached model reports isCheckRowOver(); a null entry or a
        // false check both lead to a fresh query, with the SQL logged.
        if (resultSet == null || !resultSet.isCheckRowOver()) {
            synchronized (this) {
                FRLogger.getLogger().info("SQL: " + q);
                resultSet = DBTableData.createCacheableDBResultSet(d, q, rowLimit);
                db_cache.put(new DBKey(d, q), resultSet);
            }
        } else {
            FRLogger.getLogger().info(Inter.getLocText("FR-Engine_getDataFromCache") + q);
        }

        return resultSet;
    }


    /**
     * Unlike get, lookup and fill happen under one lock, so concurrent callers with the same key
     * run the procedure once. An empty array counts as a miss, and procedure must be a
     * StoreProcedure or the cast throws ClassCastException.
     */
    public Object[] getProcedureDataModel(Connection d, String q, Object procedure, CalculatorProvider cal) {
        ProcedureDataModel[] dataModels;
        synchronized (this) {
            if ((dataModels = (ProcedureDataModel[]) db_cache.getObject(new DBKey(d, q))) != null && dataModels.length > 0) {
                FRLogger.getLogger().info(Inter.getLocText("FR-Engine_getDataFromCache") + q);
                return dataModels;
            } else {
                FRLogger.getLogger().info("SQL: " + q);
                dataModels = ((StoreProcedure) procedure).creatCacheableDataModel(cal);
                db_cache.put(new DBKey(d, q), dataModels);
                return dataModels;
            }
        }

    }

    /**
     * Lazily falls back to the env home's cache folder, creating it or throwing RuntimeException
     * if that fails, and marks it for deletion at JVM exit, which removes a directory only when it
     * is empty. A directory set from cache.xml is returned as is, without being created here.
     */
    public File getCacheDirectory() {
        if (cacheDirectory == null) {
            cacheDirectory = getApplicationDefaultCacheFolder();
            try {
                StableUtils.mkdirs(cacheDirectory);
            } catch (Exception e) {
                throw new RuntimeException("Can't create or access the directory: " + cacheDirectory + ", please check your Permissions.", e);
            }
            cacheDirectory.deleteOnExit();
        }

        return cacheDirectory;
    }

    private void setCacheDirectory(File cacheDirectory) {
        this.cacheDirectory = cacheDirectory;
    }

    public int getMaxMemSize() {
        return this.maxMemSize;
    }

    public void setMaxMemSize(int i) {
        this.maxMemSize = i;
    }


    public CacheConfiguration getDbConfig() {
        return dbConfig;
    }

    public void setDbConfig(CacheConfiguration dbConfig) {
        this.dbConfig = dbConfig;
    }

    public CacheConfiguration getCptConfig() {
        return this.cptConfig;
    }

    public void setAlwaysReloadTpl(boolean alwaysReloadTpl) {
        this.alwaysReloadTpl = alwaysReloadTpl;
    }

    public boolean isAlwaysReloadTpl() {
        return this.alwaysReloadTpl;
    }

    private interface PoolKey {
    }

    /**
     * Builds an FRCache from the current dbConfig and attaches a listener so removed, expired or
     * disposed entries have their AbstractDBDataModel destroyed. Procedure results, stored as
     * ProcedureDataModel arrays, are not AbstractDBDataModel instances and are skipped; any
     * destroy failure is rethrown as CacheException.
     */
    public FRCache createDBCache() {
        FRCache db_cache = new FRCache(dbConfig);

        db_cache.getCacheEventNotificationService().registerListener(new CacheEventAdapter() {
            /**
             * Destroys the data model of an element removed from the cache.
             * @param cache the cache emitting the notification
             * @param unity the removed element
             */
            public void notifyElementRemoved(FRCache cache, Unity unity) throws CacheException {
                Object tmp = unity.getObjectValue();
                if(tmp instanceof AbstractDBDataModel){
                    AbstractDBDataModel abstractDBDataModel = (AbstractDBDataModel)tmp ;
                    try {
                        abstractDBDataModel.tryDestroy();
                    } catch (Exception e) {
                        throw new CacheException(e.getMessage(),e);
                    }
                }
            }

            /**
             * Destroys the data model of an expired element.
             * @param cache the cache emitting the notification
             * @param unity the expired element
             */
            public void notifyElementExpired(FRCache cache, Unity unity) {
                Object tmp = unity.getObjectValue();
                if(tmp instanceof AbstractDBDataModel){
                    AbstractDBDataModel abstractDBDataModel = (AbstractDBDataModel)tmp ;
                    try {
                        abstractDBDataModel.tryDestroy();
                    } catch (Exception e) {
                        throw new CacheException(e.getMessage(),e);
                    }
                }
            }

            /**
             * Destroys the data models of all elements still held in the cache store.
             */
            public void dispose() {
                // db_cache here is the local variable of createDBCache, which shadows the field,
                // so this walks the store of the cache the listener is attached to. A failure
                // stops the loop, leaving later models undestroyed.
                MemoryStore memoryStore = db_cache.getStore();
                Object [] keys = memoryStore.getKeyArray();
                for(int i = 0 ;i <keys.length ;i ++){
                    Unity temp = memoryStore.get(keys[i]);
                    Object tmp = temp.getObjectValue();
                    if(tmp instanceof AbstractDBDataModel){
                        AbstractDBDataModel abstractDBDataModel = (AbstractDBDataModel)tmp ;
                        try {
                            abstractDBDataModel.tryDestroy();
                        } catch (Exception e) {
                            throw new CacheException(e.getMessage(),e);
                        }
                    }
                }
            }
        });
        return db_cache;
    }


    /**
     * Called per XML node while reading cache.xml; unknown tags are ignored, and attributes
     * missing from Basic leave the current values.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("XMLVersion")) {
                String xmlversion = reader.getElementValue();
                if (xmlversion != null) reader.setXmlVersionByString(xmlversion);
            } else if ("Basic".equals(tagName)) {
                String cd;
                if ((cd = reader.getAttrAsString("cacheDirectory", null)) != null) {
                    this.setCacheDirectory(new File(cd));
                }
                String mcs;
                if ((mcs = reader.getAttrAsString("maxMemSize", null)) != null) {
                    // Integer.parseInt throws NumberFormatException on a non-numeric value such as
                    // "4M".
                    setMaxMemSize(Integer.parseInt(mcs));
                }
            } else if ("DBConfig".equals(tagName)) {
                if (this.dbConfig == null) {
                    CacheConfiguration cacheConfiguration = new CacheConfiguration();
                    reader.readXMLObject(cacheConfiguration);
                    this.setDbConfig(cacheConfiguration);
                } else {
                    reader.readXMLObject(this.getDbConfig());
                }
            } else if ("AlwaysReloadTpl".equals(tagName)) {
                // Boolean.valueOf gives true only for "true" in any letter case; any other text or
                // a missing value yields false.
                this.setAlwaysReloadTpl(Boolean.valueOf(reader.getElementValue()).booleanValue());
            } else if ("CPTConfig".equals(tagName)) {
                if (this.getCptConfig() == null) {
                    CacheConfiguration cacheConfiguration = new CacheConfiguration();
                    reader.readXMLObject(cacheConfiguration);
                    this.setDbConfig(cacheConfiguration);
                } else {
                    reader.readXMLObject(this.getCptConfig());
                }
            }
        }
    }

    private File getApplicationDefaultCacheFolder() {
        return new File(ProductConstants.getEnvHome(), "cache");
    }

    /**
     * Writes a CacheParameters root holding Basic, then DBConfig and CPTConfig when non-null, then
     * AlwaysReloadTpl, the layout readXML reads back.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("CacheParameters");
        writer.startTAG("Basic");
        // While cacheDirectory is still null, equals(null) is false, so getCacheDirectory first
        // sets and creates the default folder and that absolute path is written; a directory equal
        // to the default is left out.
        if (!getApplicationDefaultCacheFolder().equals(this.cacheDirectory)) {
            writer.attr("cacheDirectory", this.getCacheDirectory().getAbsolutePath());
        }
        writer.attr("maxMemSize", this.getMaxMemSize());
        writer.end();
        if (this.dbConfig != null) {
            writer.startTAG("DBConfig");
            this.dbConfig.writeXML(writer);
            writer.end();
        }
        if (this.cptConfig != null) {
            writer.startTAG("CPTConfig");
            this.cptConfig.writeXML(writer);
            writer.end();
        }
        writer.startTAG("AlwaysReloadTpl").textNode(String.valueOf(this.isAlwaysReloadTpl())).end();
        writer.end();
    }

    /**
     * Shuts down the cache manager and deletes the cache directory.
     */
    public void shutdown() {
        // Locks on the class, not the instance, and checks status first, so a second call, or the
        // hook after an explicit shutdown, does nothing.
        synchronized (CacheManager.class) {
            if (ComparatorUtils.equals(status, Status.STATUS_SHUTDOWN)) {
                return;
            }
            if (db_cache != null) {
                db_cache.dispose();
            }
            StableUtils.deleteFile(cacheDirectory);

            // Status becomes shutdown only after disposal and deletion; if either throws, it stays
            // alive and a later call tries again.
            status = Status.STATUS_SHUTDOWN;
            removeShutdownHook();
        }
    }

    /**
     * Writes the Resource
     */
    public boolean writeResource() throws Exception {
        // Persists the current singleton from getProviderInstance, which after readInputStream or
        // an environment change may not be this object.
        return FRContext.getCurrentEnv().writeResource(getProviderInstance());
    }


}
