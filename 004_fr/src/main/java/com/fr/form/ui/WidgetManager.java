/*
 * Process-wide registry of named WidgetConfig entries and the icon manager, persisted as
 * widgets.xml. getProviderInstance builds the singleton lazily according to cluster state. A slave
 * node gets an RPC proxy to the main node. The main node creates a local instance, registers it
 * for RPC and reads the file, and standalone mode does the same without registering. An
 * environment-change listener clears the singleton so the next access rebuilds it. Lookups hand
 * out clones, and readXML and writeXML round-trip the map in insertion order.
 */
package com.fr.form.ui;

import com.fr.base.FRContext;
import com.fr.base.IconManager;
import com.fr.cluster.rpc.RPC;
import com.fr.file.BaseClusterHelper;
import com.fr.file.XMLFileManager;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.ListMap;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.util.Iterator;

/**
 * 保存每一个Widget配置的容器，可以根据名字获得相应的WidgetConfig（配置）s
 */
public class WidgetManager extends XMLFileManager implements XMLable, WidgetManagerProvider {
	/**
	 * Holds either a local WidgetManager or an RPC proxy. It is null until first access and again
	 * after an environment change.
	 */
	private static WidgetManagerProvider widgetManager = null;
    
    public static final String XML_TAG = "WidgetManager";

    static{
    	// Registered once, when the class loads.
    	GeneralContext.addEnvChangedListener(new EnvChangedListener() {
    		//注册监听．
    		public void envChanged() {
    			WidgetManager.envChanged();
    		}
    	});
    }

    /**
     * 返回唯一实例
     *
     * @return 返回实例
     */
    public synchronized static WidgetManager getInstance() {
    	return (WidgetManager)getProviderInstance();
    }
    
    /**
     * 
     * 返回本次环境的 实例
     * @return 返回实例
     */
    public static synchronized WidgetManagerProvider getProviderInstance() {
    	// A slave node returns the proxy without reading a file. Otherwise the new local instance
    	// loads widgets.xml before it is returned.
    	if (widgetManager == null) {
    		if(isClusterMember()){
				return widgetManager;
			} else {
				((WidgetManager)widgetManager).readXMLFile();
			}
    	}
    	return widgetManager;
	}
    
    private static synchronized boolean isClusterMember(){
    	
    	// Assigns widgetManager as a side effect. State 0 is a slave node, 1 is the main node, and
    	// any other value is standalone.
    	switch(BaseClusterHelper.getClusterState()){
    		case 0:
    			//从节点
    			String ip = BaseClusterHelper.getMainServiceIP();
    			widgetManager = (WidgetManagerProvider)RPC.getProxy(WidgetManager.class, ip);
    			return true;
    		case 1:
    			//主节点
    			widgetManager = new WidgetManager();
                // Exposes the main node's instance so slave proxies can reach it.
                RPC.registerSkeleton(widgetManager);
    			return false;
    		default:
    			// 单机环境
    			widgetManager = new WidgetManager();
    			return false;
    	}
    }

    public synchronized static void readInputStream(InputStream in) throws Exception {
        // 为了保证在readXML的过程中出现异常不影响当前的WidgetManager, 这里用个新的实例读取.
        // 读取完后, 再赋值给WidgetManager.
        WidgetManager newManager = new WidgetManager();

        XMLTools.readInputStreamXML(newManager, in);

        widgetManager = newManager;

        //writeResource也一并同步更新resource！
        FRContext.getCurrentEnv().writeResource(widgetManager);
    }

    private synchronized static void envChanged() {
    	// The next getProviderInstance call builds an instance for the new environment.
    	widgetManager = null;
    }

    /**
     * Private constructor, so instances come only from the static factory methods and
     * readInputStream.
     */
    private WidgetManager() {
    }

    public String fileName() {
        return "widgets.xml";
    }

    /**
     * Keeps names in insertion order with index access; renameWidgetConfig relies on this to keep
     * an entry's position.
     */
    private ListMap nameWidgetConfigMap = new ListMap();
    private IconManager iconManager = null;

    public Iterator getWidgetConfigNameIterator() {
        return nameWidgetConfigMap.keySet().iterator();
    }

    private WidgetConfig getStoredWidgetConfig(String name){
        return (WidgetConfig)nameWidgetConfigMap.get(name);
    }
    
    private void setIconManager(IconManager icm){
        this.iconManager = icm;
    }
    
    public IconManager getIconManager(){
        // Each call re-fetches the shared IconManager into the field, so a later writeXML includes
        // it.
        this.iconManager = IconManager.getIconManager();
        return this.iconManager;
    }

    public WidgetConfig getWidgetConfig(String name) {
        WidgetConfig conf = getStoredWidgetConfig(name);
        try{
            // Returns a clone so callers cannot change the stored config. A failed clone is logged
            // and reported as null.
            return conf == null ? null : (WidgetConfig)conf.clone();
        }catch(CloneNotSupportedException e){
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    public void putWidgetConfig(String name, WidgetConfig conf) {
        if(conf == null) {
            nameWidgetConfigMap.remove(name);
        }
        nameWidgetConfigMap.put(name, conf);
    }

    public boolean renameWidgetConfig(String oldName,String newName){
        // Renames only when the old name exists and the new name is free, storing the config under
        // newName at oldName's index. For example, renaming "a" to "b" when "b" exists returns
        // false.
        if(nameWidgetConfigMap.containsKey(oldName) && !nameWidgetConfigMap.containsKey(newName)){
            int index = nameWidgetConfigMap.indexOf(oldName);
            nameWidgetConfigMap.put(index, newName, nameWidgetConfigMap.get(oldName));
            return true;
        }
        return false;
    }

    public void removeWidgetConfig(String name) {
       nameWidgetConfigMap.remove(name);
    }

    public void clearAllWidgetConfig() {
        nameWidgetConfigMap.clear();
    }

    public void readXML(XMLableReader reader) {
        // The root element's attribute pass clears every config, so a reload replaces the map
        // instead of merging into it.
        if (reader.isAttr()) {
            clearAllWidgetConfig();
        }

        if (reader.isChildNode()) {
            String tagName = reader.getTagName();

            String name = "";

            if (tagName.equals("XMLVersion")) {
                String xmlVersionFormatString = reader.getElementValue();
                if (xmlVersionFormatString != null) {
                    reader.setXmlVersionByString(xmlVersionFormatString);
                }
            } else if ("WidgetConfigMap".equals(tagName)) {
                // Reads each WidgetConfig child. Entries without a name attribute, or whose config
                // fails to parse into an object, are skipped.
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            String tagName = reader.getTagName();

                            if (tagName.equals("WidgetConfig")) {
                                String name = null;

                                String nameAttr = null;
                                if ((nameAttr = reader.getAttrAsString("name", null)) != null) {
                                    name = nameAttr;
                                }
                                if (name == null) {
                                    return;
                                }
                                WidgetConfig wgc = WidgetXmlUtils.readXMLWidgetConfig(reader);
                                if (wgc != null) {
                                    putWidgetConfig(name, wgc);
                                }
                            }
                        }
                    }
                });

            }  else if ("IM".equals(tagName)) {
                // Reads into the shared IconManager instance, not a private copy.
                this.iconManager = IconManager.getIconManager();
                reader.readXMLObject(this.iconManager);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);

        //保存WidgetConfig
        Iterator iterator = getWidgetConfigNameIterator();
        // WidgetConfigMap is written only when at least one name exists; names whose stored config
        // is null are skipped.
        if(iterator.hasNext()){
            writer.startTAG("WidgetConfigMap");
            while (iterator.hasNext()) {
                String name = (String)iterator.next();
                WidgetConfig conf = getStoredWidgetConfig(name);

                if(conf==null){
                    continue;
                }
                WidgetXmlUtils.writeXMLWidgetConfig(writer, conf,name);
            }
            writer.end();
        }

        if(this.iconManager!=null){
            this.iconManager.writeXML(writer);
        }
        
        writer.end();
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
    	return super.clone();
    }

	/**
	 * 写widgets.xml资源
	 */
	public boolean writeResource() throws Exception {
		// Writes the current singleton, which may not be this instance after an environment change
		// or readInputStream.
		return FRContext.getCurrentEnv().writeResource(getProviderInstance());
	}
}
