/*
 * Keeps a local copy of a remote object, its skeleton, in a cache so that selected methods can run
 * in this process by reflection instead of over the network. The constructor resolves the remote
 * class from the client's decoded class name and adds to the given whitelist each method that
 * carries a cache or synchronisation annotation. isAvailable must run first: for a whitelisted
 * method on a class that implements SkeletonPipe, it asks the remote side for the skeleton and
 * caches it. fetch then reads that cached copy and invokes the method on it. Every call uses the
 * same cache key, because fetchIdentifier ignores its arguments.
 */
package com.fr.cluster.rpc;

import com.fr.cluster.rpc.annotation.CachedMethod;
import com.fr.cluster.rpc.annotation.InvalidAllCaches;
import com.fr.cluster.rpc.annotation.InvalidCache;
import com.fr.cluster.rpc.annotation.SynchronizedMethod;
import com.fr.cluster.rpc.cache.Accelerator;
import com.fr.cluster.rpc.cache.SkeletonPipe;
import com.fr.cluster.rpc.exception.CacheUnavailableException;
import com.fr.cluster.rpc.exception.ParamSerializableException;
import com.fr.cluster.rpc.exception.SkeletonIsNullException;
import com.fr.general.FRLogger;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 远程对象的localized对象的封装
 */
class SkeletonLocalization extends Accelerator<Serializable, Object>  {
    private Class skeletonClass;

    // 远程对象的客户端与可本地执行的方法白名单
    private RPCClient RPCClient;
    private ArrayList<String> whiteList; 
    /**
     * A fixed key shared by every instance and every call unless a subclass overrides
     * fetchIdentifier.
     */
    private static Long ID = -999L; // skeleton的缓存标识

    public Class getSkeletonClass() {
        return skeletonClass;
    }

    public RPCClient getRPCClient() {
        return RPCClient;
    }

    private ArrayList<String> getCachedAnnotationMethods() {
        ArrayList<String> cachedMethods = new ArrayList<String>();

        try {
            for (Method method : getSkeletonClass().getMethods()) {
                // Methods are recorded by name only, so all overloads of an annotated method
                // become allowed.
                if (Boolean.valueOf(method.isAnnotationPresent(CachedMethod.class) ||
                        method.isAnnotationPresent(SynchronizedMethod.class) ||
                        method.isAnnotationPresent(InvalidCache.class) ||
                        method.isAnnotationPresent(InvalidAllCaches.class))) {
                    cachedMethods.add(method.getName());
                }
            }
        } catch (Exception e) {
            // If the class could not be resolved, the failure is logged and the list stays empty.
            FRLogger.getLogger().error(e.getMessage());
        }
        return cachedMethods;
    }

    public SkeletonLocalization(RPCClient RPCClient, ArrayList<String> whiteList) {
        // The default size and mode are passed unchanged to the cache superclass.
        this(RPCClient, whiteList, 2048L, 0);
    }

    public SkeletonLocalization(RPCClient RPCClient, ArrayList<String> whiteList, Long size, int mode){
        super(mode, size);
        this.RPCClient = RPCClient;
        this.whiteList = whiteList;
        try {
            this.skeletonClass = Class.forName(RPCUtil.decodeClassName(RPCClient.getClassName()));
        } catch (Exception e) {
            // A class that cannot be loaded is only logged, which leaves skeletonClass null.
            FRLogger.getLogger().error(e.getMessage());
        }
        // The caller's list is modified in place, so anyone else holding it sees the added names.
        this.whiteList.addAll(getCachedAnnotationMethods());
    }

    /**
     * 判断远程对象在本地是否有localized实现
     * @return 远程对象是否实现了SkeletonPipe
     */
    public boolean isSupport(){
        return supportLocalization();
    }

    /**
     * localized的对象是否可用
     * @return 远程对象在本地的localized形式 是否可用
     */
    public boolean isAvailable(Method theCurrentMethod, Object[] obj) {
        if(isAllow(theCurrentMethod)){
            Serializable hashCode = fetchIdentifier(obj);
            if(this.isSupport()){
                // On a miss the skeleton is fetched remotely and cached. A failed fetch is only
                // logged, and the second canRead decides the answer, so a failure yields false
                // rather than an exception.
                if(!this.canRead(hashCode)){
                    try {
                        this.cache(hashCode, fetchSkeleton(hashCode));
                    } catch (Exception e) {
                        FRLogger.getLogger().error(e.getMessage());
                    }
                    if(this.canRead(hashCode)){
                        return true;
                    }
                }else{
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 方法是否在远程对象的本地方法白名单中
     * @param theCurrentMethod 远程对象方法
     * @return    方法是否在远程对象的本地方法白名单中
     */
    private boolean isAllow(Method theCurrentMethod){
        return whiteList.contains(theCurrentMethod.getName());
    }

    public void subsequentProcess(Method theCurrentMethod, Object[] obj){
    }

    public Object fetch(final Method theCurrentMethod, final Object[] obj) throws CacheUnavailableException, SkeletonIsNullException {
        if(isAllow(theCurrentMethod)){
            Object skeleton = this.read(fetchIdentifier(obj));
            // Reached when fetch is called without a successful isAvailable first.
            if(skeleton == null){
                throw new SkeletonIsNullException("remote object localization is vacancy,so need to provoke the remote object");
            }
            try {
                // Lets methods that reflection would otherwise refuse to call still be invoked on
                // the skeleton.
                theCurrentMethod.setAccessible(true);
                return theCurrentMethod.invoke(skeleton, obj);
            } catch (InvocationTargetException e) {
                FRLogger.getLogger().error(e.getCause().getMessage());
                // The target's own exception is unwrapped: runtime exceptions are rethrown as they
                // are, and checked ones are wrapped in RuntimeException.
                throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage());
                throw new RuntimeException(e);
            }
        }
        // A method outside the whitelist returns null without touching the cache.
        return null;
    }

    /**
     * 获取skeleton的缓存标识
     * @param params 方法参数
     * @return 缓存标识
     */
    protected Serializable fetchIdentifier(Object[] params){
        return ID;
    }
    
    // 远程provoke为远程对象的localized对象实例的方法，并获取结果
    protected Object fetchSkeleton(Serializable uid) throws NoSuchMethodException, ParamSerializableException {
        // The request goes out as a remote call of SkeletonPipe.fetchSkeleton with the key as its
        // only argument. The reply is read as a Result whose value is restored against that same
        // method.
        RPCClient.perceive(SkeletonPipe.class.getMethod("fetchSkeleton", Serializable.class), new Object[]{uid});
        return ((Result) RPCClient.readResult()).getReturnValue(SkeletonPipe.class.getMethod("fetchSkeleton", Serializable.class));
    }

    // 验证远程对象是否提供了localized实现
    private boolean supportLocalization(){
        // Only interfaces declared directly by the class and their direct superinterfaces are
        // searched; interfaces reached through a superclass or deeper nesting are not.
        Class[] allInterfaces = skeletonClass.getInterfaces();
        for (int i = 0; i < allInterfaces.length; i++) {
            if(RPCUtil.equalsTool(allInterfaces[i], SkeletonPipe.class)){
                return true;
            }else{
                Class[] theInterfaces = allInterfaces[i].getInterfaces();
                for (int j = 0; j < theInterfaces.length; j++) {
                    if(RPCUtil.equalsTool(theInterfaces[j], SkeletonPipe.class)){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected boolean isEquals(Serializable cacheKey, Object data) {
        return false;
    }

}
