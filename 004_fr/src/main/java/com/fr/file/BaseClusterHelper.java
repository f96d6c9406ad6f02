/*
 * Classifies this node as cluster leader, member or closed from ClusterConfigManager's service
 * list, and gives the main service's IP.
 */
package com.fr.file;

import com.fr.general.IOUtils;
import com.fr.stable.StringUtils;

public class BaseClusterHelper {
    public static final int CLUSTER_MEMBER = 0;
	public static final int CLUSTER_LEADER = 1;
    public static final int CLUSTER_CLOSED = -1;
    
	public static int getClusterState(){
        // A non-empty build.txt resource makes the node report closed (-1) before any cluster
        // config is read.
        String webAppName = IOUtils.readResourceAsString("build.txt");
        if (StringUtils.isNotEmpty(webAppName)){
            return -1;
        }
        
		ClusterConfigManager ccm = ClusterConfigManager.getInstance();
		if(ccm.isUseCluster() == false){
            return CLUSTER_CLOSED;
        }
		
		ClusterService cs = ccm.resolveSelfServices();
		if(cs == null){
            return CLUSTER_CLOSED;
        }
		
		return  (cs.isMain()) ? CLUSTER_LEADER : CLUSTER_MEMBER;

	}

    /**
     * Returns an empty string when no service is configured.
     */
    public static String getMainServiceIP(){
    	ClusterService cs = ClusterConfigManager.getInstance().resolveMainServices();
    	return (cs != null) ? cs.getIp() : "";
    }
}
