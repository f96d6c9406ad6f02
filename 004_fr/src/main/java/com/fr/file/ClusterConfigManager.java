/*
 * Loads cluster.xml into a lazily built singleton holding the useCluster and useShare flags and a
 * list of ClusterService entries, and answers lookups over that list by name, self flag, main
 * flag, or IP and port. Building it on a cluster member also blocks, polling the main service over
 * HTTP once a second until it answers, then asks it to start its manager. Environment changes
 * clear the singleton so the next getInstance rereads the file. BaseClusterHelper derives cluster
 * state and the main IP from these lookups.
 */
package com.fr.file;

import com.fr.base.ConfigProvider;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.ManagerFactory;
import com.fr.general.http.HttpClient;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClusterConfigManager extends XMLFileManager {

	private static ClusterConfigManager clusterConfigManager = null;

    static {
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                ClusterConfigManager.envChanged();
            }
        });
    }

    /**
     * The class lock is held, so only one thread builds and reads the config. On a cluster
     * member this blocks until the main service answers.
     */
    public static synchronized ClusterConfigManager getInstance() {
        if (clusterConfigManager == null) {
            // Assigned before readXMLFile and the state check because getClusterState calls
            // getInstance again on this thread; the reentrant lock lets that call in, and it
            // returns this instance instead of recursing.
            clusterConfigManager = new ClusterConfigManager();

            clusterConfigManager.readXMLFile();
            if (BaseClusterHelper.getClusterState() == BaseClusterHelper.CLUSTER_MEMBER) {
                waitForMainService();
            }
        }

        return clusterConfigManager;
    }

    private static void waitForMainService() {
        // The target comes from resolveMainServices, so with no entry flagged main the first
        // listed service is polled.
        ClusterService clusterService = clusterConfigManager.resolveMainServices();
        String url = getDefaultUrl(clusterService);
        
        HashMap args = new HashMap();
        args.put("op", "schedule_cluster");
        args.put("cmd", "start_manager");
        // 轮询直到主服务可用
        while(!new HttpClient(url, args).isServerAlive()){
        	try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				FRLogger.getLogger().error(e.getMessage());
			}
        }
        
        HttpClient hc = new HttpClient(url, args);
        String response = hc.getResponseText();
        // Success means the response text parses as true in any letter case; anything else is only
        // logged and startup continues.
        if(!Boolean.valueOf(response).booleanValue()) {
            FRLogger.getLogger().error("Server Connect Failed : " + response);
        }
    }

    public static String getServiceURL(String webAppName){
    	ClusterService cs = getInstance().getService(webAppName);
    	// Returns an empty string, not null, when no service has that name.
    	if (cs == null){
    		return "";
    	} else {
    		return getDefaultUrl(cs);
    	}
    }
    
    private static String getDefaultUrl(ClusterService cs){
        ConfigProvider config = ManagerFactory.getConfigProvider();
        String servletMapping = (config == null) ? "ReportServer" : config.getServletMapping();

        return "http://" + cs.getIp() + ":" + cs.getPort() + "/" + cs.getWebAppName() + "/" + servletMapping;
    }
    
    private static synchronized void envChanged() {
        clusterConfigManager = null;
    }

    private boolean useCluster = false;
    private boolean useShare = false;
    private List serviceList = new ArrayList();

    private ClusterConfigManager() {
    }

    public String fileName() {
        return "cluster.xml";
    }
    
    /**
     * 根据服务的name获取服务对象
     * @param name
     * @return
     */
    public ClusterService getService(String name){
    	// Returns the first entry whose service name equals name, or null for a null name or no
    	// match.
    	if (name == null){
    		return null;
    	}
    	
    	for (int i = 0; i < this.serviceList.size(); i++){
    		if (ComparatorUtils.equals(name, ((ClusterService)this.serviceList.get(i)).getServiceName())){
    			return (ClusterService)this.serviceList.get(i);
    		}
    	}
    	
    	return null;
    }
    
    /**
     * 获得除某个服务对象外其他服务对象列表
     * @param cs
     * @return
     */
    public List getOtherServices(ClusterService cs){
    	// Returns a new list each time; a null cs copies every entry.
    	List list = new ArrayList();
    	for (int i = 0; i < this.serviceList.size(); i++){
    		if ((cs == null) || (!ComparatorUtils.equals(cs, this.serviceList.get(i)))){
    			list.add(this.serviceList.get(i));
    		}
    	}
    	
    	return list;
    }
    
    /*
     * 获取自身服务对象
     */
    public ClusterService resolveSelfServices(){
    	// Returns the first entry flagged isSelf, or null; BaseClusterHelper treats null as
    	// cluster closed.
    	ClusterService cs = null;
        for(int i = 0; i < this.serviceList.size(); i++){
        	cs = (ClusterService)this.serviceList.get(i);
        	if(cs.isSelf() == true){
        		return  cs;
        	}
        }
        
        return null;
    }
    
    /*
     * 获取是主服务的服务对象
     */
    public ClusterService resolveMainServices(){
    	// Falls back to the first entry when none is flagged isMain, and returns null only for an
    	// empty list.
    	ClusterService cs = null;
    	for (int i = 0; i <this.serviceList.size(); i++){
    		cs = (ClusterService)this.serviceList.get(i);
    		if (cs.isMain() == true){
    			return cs;
    		}
    	}    	
        
    	return (serviceList.size() > 0) ? (ClusterService)this.serviceList.get(0) : null;
    }
    
    /**
     * 获取IP和PORT相对应的自身服务对象
     * @param ip
     * @param port
     * @return
     */
    public ClusterService resolveSelfServicesByIPAndPort(String ip, String port){
    	// Compares ip and port as strings, so "8080" matches only "8080" exactly; readXML trims
    	// both values.
    	ClusterService cs = null;
        for(int i = 0; i < this.serviceList.size(); i++){
        	cs = (ClusterService)this.serviceList.get(i);
        	if((ComparatorUtils.equals(ip, cs.getIp())) && (ComparatorUtils.equals(port, cs.getPort()))){
        		return cs;
        	}
        }
        return  null;
    }
    
    /**
     * 读取XML
     *
     * @param reader
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // The list is emptied when the root's attributes are read, so rereading the file
            // replaces the services instead of appending to them.
            if (serviceList == null) {
            	serviceList = new ArrayList();
            } else {
            	serviceList.clear();
            }
            this.setUseCluster(reader.getAttrAsBoolean("useCluster", false));
            this.setUseShare(reader.getAttrAsBoolean("useShare", false));
        }
        if(reader.isChildNode()) {
            String tag = reader.getTagName();
            if(tag.equals("XMLVersion")){
                String xmlversion = reader.getElementValue();
                if (xmlversion != null) reader.setXmlVersionByString(xmlversion);
            } else if ("ClusterService".equals(tag)){
                ClusterService crs = new ClusterService();
                reader.readXMLObject(crs);
                // Entries keep file order, which decides the entry resolveMainServices falls back
                // to.
                serviceList.add(crs);
            }
        }
    }

    /**
     * 写入XML
     *
     * @param writer
     */
    public void writeXML(XMLPrintWriter writer) {
        // Writes the flags as root attributes and each service as a child element, the shape
        // readXML reads back.
        writer.startTAG("ClusterConfig");
        writer.attr("useCluster", useCluster);
        writer.attr("useShare", useShare);
        
        for (int i = 0; i < this.serviceList.size(); i++){
        	((ClusterService)this.serviceList.get(i)).writeXML(writer);
        }
        
        writer.end();
    }    
    
    public boolean isUseCluster() {
		return useCluster;
	}

	public void setUseCluster(boolean useCluster) {
		this.useCluster = useCluster;
	}

	public boolean isUseShare() {
		return useShare;
	}

	public void setUseShare(boolean useShare) {
		this.useShare = useShare;
	}
}
