package com.fr.web.core.service;

import com.fr.file.BaseClusterHelper;
import com.fr.file.ClusterConfigManager;
import com.fr.file.ClusterService;
import com.fr.stable.AttachmentIDCreator;

import java.util.UUID;

/**
 * Makes attachment IDs: a random UUID without dashes, led in a cluster by this node's service
 * name and "_", so another node knows where to fetch the attachment.
 */
public class DefaultAttachmentIDCreator implements AttachmentIDCreator {

    @Override
    public String createID() {
        // A UUID loses its four dashes and keeps 32 hex digits, e.g.
        // "123e4567-e89b-12d3-a456-426614174000" becomes "123e4567e89b12d3a456426614174000".
        String id = UUID.randomUUID().toString().replace("-", "");
        // Every cluster state but closed gets the prefix; when this node's service or its name is
        // unknown, the plain id is returned.
        if (BaseClusterHelper.getClusterState() != BaseClusterHelper.CLUSTER_CLOSED) {
            ClusterService self = ClusterConfigManager.getInstance().resolveSelfServices();
            if (self != null && self.getServiceName() != null) {
                return self.getServiceName() + "_" + id;
            }
        }
        return id;
    }
}
