package com.fr.cluster.rpc.cache;

import java.io.Serializable;

/**
 * Implemented by a remote object that can hand a serializable copy of itself to other nodes, so
 * they can run the cacheable calls on that local copy instead of over the network.
 */
public interface SkeletonPipe {

    /**
     * @param uid the key the copy is cached under on the asking node
     * @return a serializable copy of this object, of the same class or interface the proxy uses;
     *         null when there is none
     */
    Object fetchSkeleton(Serializable uid);
}
