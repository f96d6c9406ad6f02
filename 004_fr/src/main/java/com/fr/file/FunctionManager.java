/*
 * Keeps the list of custom function definitions that is read from and written to functions.xml,
 * held as one shared static instance. getProviderInstance builds that instance lazily from the
 * cluster state: either an RPC proxy to the main server, or a local manager that loads its file
 * and, on the main server, is also registered for RPC. readXML and writeXML map the list to and
 * from FunctionDefList and FunctionDef elements. An environment change clears the instance, so the
 * next call rebuilds it.
 */
package com.fr.file;

import com.fr.cluster.rpc.RPC;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.script.FunctionDef;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义函数管理器
 *
 */
public class FunctionManager extends XMLFileManager implements FunctionManagerProvider {

    static {
        // Registered once when the class loads; each environment change then drops the cached
        // instance through envChanged.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                FunctionManager.envChanged();
            }
        });
    }

    /**
     * Null until first use and again after envChanged; it may hold a remote proxy rather than a
     * local FunctionManager.
     */
    private static FunctionManagerProvider functionManager;

    public static synchronized FunctionManager getInstance() {
        return (FunctionManager) getProviderInstance();
    }

    /**
     * isClusterMember is called for its side effect of assigning functionManager before it
     * returns. A cluster slave gets the proxy back without loading anything; otherwise the new
     * local instance reads its XML file. Later calls return the cached value until envChanged sets
     * it back to null.
     */
    public static synchronized FunctionManagerProvider getProviderInstance() {
        if (functionManager == null) {
            if(isClusterMember()){
                return functionManager;
            } else {
                functionManager.readXMLFile();
            }
        }
        return functionManager;
    }

    private static synchronized boolean isClusterMember(){
        // State 0 gives a proxy to the main service IP and true; state 1 gives a new manager
        // registered as an RPC skeleton and false; any other value gives a plain local manager and
        // false.
        switch (BaseClusterHelper.getClusterState()) {
            case 0:         //集群从机为本地
                String ip = BaseClusterHelper.getMainServiceIP();
                functionManager = (FunctionManagerProvider) RPC.getProxy(FunctionManager.class, ip);
                return true;
            case 1:      //主机RPC服务, 提供给从机调用
                    functionManager = new FunctionManager();
                    //RPC服务注册
                    RPC.registerSkeleton(functionManager);
                return false;
            default:      //未启用集群为本地
                functionManager = new FunctionManager();
                return false;
        }
    }

    /**
     * Kept in insertion order; the index-based methods below use it directly, so out-of-range
     * indexes throw as ArrayList does.
     */
    private List<FunctionDef> functionDefList;

    private FunctionManager() {
        functionDefList = new ArrayList<FunctionDef>();
    }

    /**
     * 文件名
     *
     * @return 文题名称
     */
    public String fileName() {
        return "functions.xml";
    }

    /**
     * 添加自定义函数
     * @param fd 函数的定义
     */
    public void addFunctionDef(FunctionDef fd) {
        functionDefList.add(fd);
    }

    public int getFunctionDefCount() {
        return functionDefList.size();
    }

    public FunctionDef getFunctionDef(int index) {
        return functionDefList.get(index);
    }

    public void removeFunctionDef(int index) {
        functionDefList.remove(index);
    }

    public void clearAllFunctionDef() {
        functionDefList.clear();
    }

    /**
     * Called for each child node; tags other than XMLVersion and FunctionDefList are ignored.
     * Parsed definitions are appended, so entries already in the list stay.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            if (reader.getTagName().equals("XMLVersion")) {
                String version = "";
                if ((version = reader.getElementValue()) != null) {
                    reader.setXmlVersionByString(version);
                }
            } else if (reader.getTagName().equals("FunctionDefList")) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if ("FunctionDef".equals(reader.getTagName())) {
                            // The definition joins the list first and is filled in afterwards by
                            // the nested reader; without a name attribute it keeps whatever name
                            // its constructor gives.
                            final FunctionDef functionDef = new FunctionDef();
                            functionDefList.add(functionDef);
                            String className = "";
                            if ((className = reader.getAttrAsString("name", null)) != null) {
                                functionDef.setName(className);
                            }

                            reader.readXMLObject(new XMLReadable() {
                                public void readXML(XMLableReader reader) {
                                    if (reader.isChildNode()) {
                                        String tagName = reader.getTagName();
                                        if ("Description".equals(tagName)) {
                                            String className = "";
                                            if ((className = reader.getElementValue()) != null) {
                                                functionDef.setDescription(className);
                                            }
                                        } else if ("Class".equals(tagName)) {
                                            String className = "";
                                            // The class name comes from the className attribute of
                                            // the Class element, not from its text.
                                            if ((className = reader.getAttrAsString("className", null)) != null) {
                                                functionDef.setClassName(className);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            }

        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("FunctionManager");
        // The FunctionDefList element is left out when the list is empty, and readXML then leaves
        // the list empty.
        if (functionDefList != null && functionDefList.size() > 0) {
            writer.startTAG("FunctionDefList");
            for (int i = 0; i < functionDefList.size(); i++) {
                FunctionDef fd = functionDefList.get(i);

                // Null entries are skipped, so fewer definitions may be written than
                // getFunctionDefCount reports.
                if (fd != null) {
                    writer.startTAG("FunctionDef")
                            .attr("name", fd.getName())
                            .startTAG("Class")
                            .attr("className", fd.getClassName())
                            .end()
                            .startTAG("Description")
                            .textNode(fd.getDescription())
                            .end().end();
                }
            }
            writer.end();
        }
        writer.end();
    }

    public static synchronized void readInputStream(InputStream in) throws Exception {
        // Parses into a fresh instance, so the shared one is replaced only after the whole stream
        // has been read without an exception; the new instance is then persisted through the
        // environment provider.
        FunctionManager functionManager = new FunctionManager();
        XMLTools.readInputStreamXML(functionManager, in);
        FunctionManager.functionManager = functionManager;
        GeneralContext.getEnvProvider().writeResource(FunctionManager.functionManager);
    }

    /**
     * The next getProviderInstance call checks the cluster state again and reloads.
     */
    private static synchronized void envChanged(){
        functionManager = null;
    }

    public boolean writeResource() throws Exception {
        // Persists the shared instance, building it if needed, which need not be this object.
        return GeneralContext.getEnvProvider().writeResource(getProviderInstance());
    }
}
