/*
 * Operations of the cache manager as callers see them; CacheManager implements it, and on a
 * cluster member getProviderInstance hands out an RPC proxy typed to this interface, so a call may
 * run on the leader's manager. Settings map to cache.xml through readXML and writeXML.
 */
package com.fr.file;

import com.fr.cache.CacheConfiguration;
import com.fr.cache.FRCache;
import com.fr.data.impl.AbstractDBDataModel;
import com.fr.data.impl.Connection;
import com.fr.stable.file.RemoteXMLFileManagerProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.File;

public interface CacheManagerProvider extends RemoteXMLFileManagerProvider {
    void doWhenSignOutEnv();

    String fileName();

    /**
     * Looked up by connection and query only; rowLimit affects a fresh query, not the lookup.
     */
    AbstractDBDataModel get(Connection d, String q, long rowLimit);

    File getCacheDirectory();

    Object[] getProcedureDataModel(Connection d, String q, Object procedure, CalculatorProvider cal);

    int getMaxMemSize();

    void setMaxMemSize(int i);

    CacheConfiguration getDbConfig();

    void setDbConfig(CacheConfiguration dbConfig);

    CacheConfiguration getCptConfig();

    void setAlwaysReloadTpl(boolean alwaysReloadTpl);

    boolean isAlwaysReloadTpl();

    FRCache createDBCache();

    void readXML(XMLableReader reader);

    void writeXML(XMLPrintWriter writer);

    void shutdown();
}
