/*
 * Routes each call made on a dynamic proxy. A method named in the ignored map returns its mapped
 * value without any network use. Otherwise, when caching is on and the localization reports the
 * call available, the cached answer is returned; failing that, the call goes through RPCClient and
 * the Result is unpacked. After every remote reply, subsequentProcess lets the localization
 * invalidate caches.
 */
package com.fr.cluster.rpc;

import com.fr.cluster.rpc.exception.ParamSerializableException;
import com.fr.cluster.rpc.exception.SkeletonIsNullException;
import com.fr.general.FRLogger;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

/**
 * 提供与服务端的连接
 *  提供本地的缓存机制
 */
class RPCProxyHandler implements InvocationHandler, Serializable {
    private RPCClient RPCClient;
    private Map<String, Object> ignoredMethod;
    private SkeletonLocalization skeletonLocalization;

    public RPCProxyHandler(RPCClient skeletonClient, Map<String, Object> ignoredMethod, Boolean localizationCache) {
        // A null localizationCache throws NullPointerException when unboxed; true passes an empty
        // list, whose non-null value switches caching on.
        this(skeletonClient, ignoredMethod, localizationCache ? new ArrayList<String>() : null);
    }

    /**
     * 构造proxy
     * 
     * @param skeletonClient
     * @param ignoredMethod
     * @param invalidationMethods model 对象方法集
     */
    private RPCProxyHandler(RPCClient skeletonClient, Map<String, Object> ignoredMethod, ArrayList<String> invalidationMethods) {
        this.RPCClient = skeletonClient;
        this.ignoredMethod = ignoredMethod;
        if (invalidationMethods != null) {
            // 启动对象代理本地化
            skeletonLocalization = new DeltaSkeletonLocalization(skeletonClient, invalidationMethods);
            // Registering here lets an InvalidAllCaches call made through any proxy refresh this
            // cache too.
            CacheContainer.getInstance().register(skeletonClient.getClassName(), skeletonLocalization);
        } else {
            // 使用远程对象.
            skeletonLocalization = null;
        }
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Matching is by name, so every overload of that name returns the same fixed value.
        if (ignoredMethod.containsKey(method.getName())) {
            return ignoredMethod.get(method.getName());
        } else {
            try {
                if (isLocalizeAvailable(method, args)) {
                    return skeletonLocalization.fetch(method, args);
                }
            } catch (SkeletonIsNullException e) {
                // On SkeletonIsNullException, control falls through to the remote call below.
                FRLogger.getLogger().info("remote object localization is vacancy," + "so need to provoke the remote object");
            }

            // Holding the client lock across both perceive and readResult stops another thread
            // from replacing the SocketClient between the request and reading its reply.
            synchronized (RPCClient) {
                try {
                    if (args == null) {
                        RPCClient.perceive(method);
                    } else {
                        RPCClient.perceive(method, args);
                    }
                } catch (ParamSerializableException e) {
                    FRLogger.getLogger().error(e.getMessage());
                    throw e;
                }
                Object res = RPCClient.readResult();
                // An exception raised on the server is rethrown to the caller, after cache
                // invalidation has run.
                if (res instanceof Throwable) {
                    subsequentProcess(method, args);
                    throw (Throwable) res;
                }
                if (!RPCUtil.equalsTool(method.getReturnType(), void.class)) {
                    Result result = (Result) res;
                    if (result != null) {
                        // Result copies values returned for parameters back into args before the
                        // return value is extracted.
                        result.assignmentReturnParameter(args);
                        subsequentProcess(method, args);
                        return result.getReturnValue(method);
                    } else {
                        subsequentProcess(method, args);
                        throw new Exception("the rpc result wrong");
                    }
                }
                ((Result) res).assignmentReturnParameter(args);
                subsequentProcess(method, args);
                return null;
            }
        }
    }

    private void subsequentProcess(Method method, Object[] args) {
        if (skeletonLocalization != null) {
            skeletonLocalization.subsequentProcess(method, args);
        }
    }

    /**
     * 本地化缓存是否可用于此次调用.
     * 
     * @return
     */
    private boolean isLocalizeAvailable(Method method, Object[] args) {
        return skeletonLocalization != null && skeletonLocalization.isAvailable(method, args);
    }

}
