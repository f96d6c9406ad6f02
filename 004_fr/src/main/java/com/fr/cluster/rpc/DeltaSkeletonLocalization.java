/*
 * Extends the cache-backed SkeletonLocalization with behaviour driven by three method annotations,
 * which are read from the skeleton class when an instance is constructed. Calls to
 * SynchronizedMethod methods are queued, and a background thread replays them to the remote side.
 * InvalidCache and InvalidAllCaches methods are reported unavailable, so the proxy always calls
 * the remote object for them. After such a call, subsequentProcess refreshes this cache, or every
 * cache in CacheContainer. Matching is by method name only, so all overloads of a name share one
 * setting.
 */
package com.fr.cluster.rpc;

import com.fr.cluster.rpc.annotation.InvalidAllCaches;
import com.fr.cluster.rpc.annotation.InvalidCache;
import com.fr.cluster.rpc.annotation.SynchronizedMethod;
import com.fr.cluster.rpc.exception.CacheUnavailableException;
import com.fr.cluster.rpc.exception.SkeletonIsNullException;
import com.fr.general.FRLogger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

class DeltaSkeletonLocalization extends SkeletonLocalization {
    private ArrayList<String> synchronizedMethodList;
    private ArrayList<String> invalidCacheMethodList;
    private ArrayList<String> invalidAllCachesMethodList;
    /**
     * Bounded to 20480 pending messages; once it is full, put blocks the calling thread until the
     * sender drains it.
     */
    private BlockingQueue<Message> synchronizedQueue;

    /**
     * Skeleton client
     * 提供本地远程对象镜像实现增量更新, 该构造器调用了父类构造方法.
     *
     * @param invalidationMethods 传给父类的方法列表
     */
    public DeltaSkeletonLocalization(RPCClient skeletonClient, ArrayList<String> invalidationMethods) {
        // Uses an interval of 2048 and a cache config of 0.
        this(skeletonClient, invalidationMethods, Long.valueOf(1024 * 2), 0);
    }

    public DeltaSkeletonLocalization(RPCClient remoteSkeletonClient, ArrayList<String> invalidationMethods, Long interval, int cacheConfig) {
        super(remoteSkeletonClient, invalidationMethods, interval, cacheConfig);
        // The queue must exist before the sender thread starts, because run() immediately blocks
        // on take().
        synchronizedQueue = new LinkedBlockingQueue<Message>(1024 * 20);
        MessageSender messageSender = new MessageSender();
        // Starts one sender thread per instance; it loops until that thread is interrupted.
        Thread t = new Thread(messageSender);
        t.start();
        // getSkeletonClass comes from the superclass, so these lists can only be built after
        // super(...) has run.
        synchronizedMethodList = getSynchronizedAnnotationMethods();
        invalidCacheMethodList = getInvalidCacheAnnotationMethods();
        invalidAllCachesMethodList = getInvalidAllCachesAnnotationMethods();
    }

    /**
     *
     * @return 获取所有需要同步的方法名.
     */
    private ArrayList<String> getSynchronizedAnnotationMethods() {
        return getAnnotationMethods(getSkeletonClass(), SynchronizedMethod.class);
    }

    /**
     * @return 获取所有带有注解(InvalidCache)的方法名.
     */
    private ArrayList<String> getInvalidCacheAnnotationMethods() {
        return getAnnotationMethods(getSkeletonClass(), InvalidCache.class);
    }

    /**
     * @return 获取所有带有注解(InvalidAllCaches)的方法名.
     */
    private ArrayList<String> getInvalidAllCachesAnnotationMethods() {
        return getAnnotationMethods(getSkeletonClass(), InvalidAllCaches.class);
    }

    /**
     * 获取对应注解的方法
     *
     * @param skeletonClass  远程对象
     * @param annotationClass 注解
     * @return 返回方法list
     */
    protected ArrayList<String> getAnnotationMethods(Class skeletonClass, Class annotationClass) {
        // getMethods covers public methods, including inherited ones, so each annotated overload
        // adds its name again. If reflection throws, the error is logged and the names collected
        // so far are returned, possibly none.
        ArrayList<String> remoteMethods = new ArrayList<String>();
        try {
            Method[] methods = skeletonClass.getMethods();
            for (Method method : methods) {
                if (method.isAnnotationPresent(annotationClass)) {
                    remoteMethods.add(method.getName());
                }
            }
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage());
        }
        return remoteMethods;
    }

    private void sendMessage(Method method, Object[] msg) {
        try {
            // If the thread is interrupted while put is blocked, the interruption is logged and
            // the message is not queued.
            synchronizedQueue.put(new Message(method, msg));
        } catch (Exception e) {
            FRLogger.getLogger().info(e.getMessage());
        }
    }

    private boolean isSynchronizedMethod(Method method) {
        return synchronizedMethodList.contains(method.getName());
    }

    private boolean isInvalidCacheMethod(Method method) {
        return invalidCacheMethodList.contains(method.getName());
    }

    private boolean isInvalidAllCachesMethod(Method method) {
        return invalidAllCachesMethodList.contains(method.getName());
    }

    /**
     * 当本地和远程协作的是带有注解(InvalidCache)的方法,将直接调用远程对象,不需要缓存,这些方法的缓存也无效.
     * 当本地和远程协作的是带有注解(InvalidAllCaches)的方法,将直接调用远程对象,不需要缓存,所有方法的缓存也无效.
     *
     * @param method 方法名
     * @param args 参数名
     */
    @Override
    public boolean isAvailable(Method method, Object[] args) {
        // Example: for a method whose name is in invalidCacheMethodList, the result is false even
        // when the superclass would serve it, so RPCProxyHandler makes a remote call.
        return super.isAvailable(method, args) && !isInvalidAllCachesMethod(method) && !isInvalidCacheMethod(method);
    }

    /**
     * 当本地和远程协作的是带有注解(InvalidAllCaches)的方法,所有方法的缓存都无效.
     *
     * @param method 方法名
     * @param msg 参数名
     */
    @Override
    public void subsequentProcess(Method method, Object[] msg) {
        // RPCProxyHandler calls this after each remote reply, including replies that carry an
        // exception.
        checkInvalidCache(method);
    }

    /**
     * 实现本地代理对象和远程对象同步,带有注解(SynchronizedMethod)的方法会产生同步消息.
     *
     * @param method 方法名
     * @param msg 参数名
     */
    @Override
    public Object fetch(Method method, Object[] msg) throws CacheUnavailableException, SkeletonIsNullException {
        // The message is queued before the value is fetched, so the remote side hears of the call
        // even when the answer comes from the local cache.
        if (isSynchronizedMethod(method)) {
            sendMessage(method, msg);
        }
        try {
            // SkeletonIsNullException is passed on so that RPCProxyHandler can log it and fall
            // back to a remote call.
            return super.fetch(method, msg);
        } catch (SkeletonIsNullException e) {
            throw e;
        }
    }

    /**
     *
     * 当本地和远程协作的是带有注解(InvalidCache)的方法,将直接调用远程对象,不需要缓存,这些方法的缓存也无效.
     * 当本地和远程协作的是带有注解(InvalidAllCaches)的方法,将直接调用远程对象,不需要缓存,所有方法的缓存也无效.
     *
     * @param method
     */
    private void checkInvalidCache(Method method) {
        // The two checks are independent; a method with both annotations refreshes this cache and
        // then all caches.
        if (isInvalidCacheMethod(method)) {
            refreshCache();
        }
        if (isInvalidAllCachesMethod(method)) {
            // If this instance is registered, CacheContainer refreshes it again along with the
            // others.
            CacheContainer.getInstance().invalid();
        }
    }

    /**
     * Takes one message at a time and sends it through perceive, using the no-argument form when
     * args is null. Any failure is logged and the loop continues with the next message, including
     * a ParamSerializableException for an argument that cannot be serialized.
     */
    private class MessageSender implements Runnable {

        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    Message msg = synchronizedQueue.take();
                    Object[] args = msg.getArgs();
                    FRLogger.getLogger().info("SendMessage:" + msg.getMethod());
                    if (args == null) {
                        getRPCClient().perceive(msg.getMethod());
                    } else {
                        getRPCClient().perceive(msg.getMethod(), args);
                    }
                } catch (Exception e) {
                    FRLogger.getLogger().info(e.getMessage());
                }
            }
        }
    }

    /**
     * Stores a reference to the caller's args array, so changes made to that array before the
     * sender runs are what get sent.
     */
    private class Message {
        private Method method;
        private Object[] args;

        public Message(Method method, Object[] args) {
            this.method = method;
            this.args = args;
        }

        public Method getMethod() {
            return this.method;
        }

        public Object[] getArgs() {
            return this.args;
        }
    }
}
