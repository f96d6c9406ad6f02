package com.fr.web.cluster;

import com.fr.file.ClusterConfigManager;
import com.fr.file.ClusterService;

import javax.servlet.http.HttpServletRequest;

/**
 * Knows which service of the cluster configuration is this node, as found from the settings and
 * from the address the requests arrive at.
 */
public class ClusterManager {

    private static final ClusterManager INSTANCE = new ClusterManager();

    /**
     * Volatile because request threads read what the last initClusterServiceConfig call set.
     */
    private volatile ClusterService selfService;

    private ClusterManager() {
    }

    public static ClusterManager getInstance() {
        return INSTANCE;
    }

    /**
     * Finds this node's service again from the current cluster settings: the service marked as
     * self, else the one whose ip and port are the local address or the host name the request
     * came to. Without clustering there is none.
     */
    public void initClusterServiceConfig(HttpServletRequest request) {
        ClusterConfigManager config = ClusterConfigManager.getInstance();
        if (!config.isUseCluster()) {
            // Cleared so that a node which had a service keeps none once clustering is switched
            // off.
            selfService = null;
            return;
        }
        ClusterService self = config.resolveSelfServices();
        if (self == null && request != null) {
            // The local address and port the request reached are tried first. Then come the host
            // name and port the client used.
            self = config.resolveSelfServicesByIPAndPort(request.getLocalAddr(), String.valueOf(request.getLocalPort()));
            if (self == null) {
                self = config.resolveSelfServicesByIPAndPort(request.getServerName(), String.valueOf(request.getServerPort()));
            }
        }
        // This stays null when nothing matches, including when no request is given.
        selfService = self;
    }

    /**
     * @return this node's service, null when clustering is off or this node is not configured
     */
    public ClusterService getSelfService() {
        return selfService;
    }
}
