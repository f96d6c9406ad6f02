/*
 * Public entry point for the RPC layer on both sides. On the serving side, registerSkeleton stores
 * an object in one shared RPCSkeletonsService under its class name plus port, and starts at most
 * one SocketServer per port. On the calling side, getProxy builds a JDK dynamic proxy whose
 * RPCProxyHandler sends each call to the server at the given address and port. release stops every
 * server started here and forgets them.
 */
package com.fr.cluster.rpc;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 提供注册和获取代理对象的接口
 */
public class RPC {
    /**
     * Shared by every port's SocketServer; entries stay distinct because each key includes its
     * port.
     */
    private static RPCSkeletonsService birpcSkeletonsService = new RPCSkeletonsService();
    /**
     * Lets later registrations on a port reuse the server already running there.
     */
    private static Map<Integer /** port **/, SocketServer> socketServers = new HashMap<Integer, SocketServer>();
    private static RPCClient RPCClient;
    /**
     * Sent in place of null, both for null arguments in Parameter and for a null result in
     * RPCSkeletonsService.writeObject.
     */
    public static final String NULLOBJECT = "object_null";

    /**
     * 注册本地远程对象
     * @param sk 远程对象
     * @param port port
     */
    public static void registerSkeleton(Object sk, int port) {
        // Example: an object of class a.B on port 8080 is stored as a.B_8080; registering another
        // a.B on that port replaces it.
        birpcSkeletonsService.register(RPCUtil.encodeClassName(sk.getClass(), port), sk);
        if (!socketServers.containsKey(port)) {// socket服务
            SocketServer socketServer = new SocketServer();
            socketServer.setPort(port);
            socketServer.setBirpcService(birpcSkeletonsService);
            socketServer.start();
            socketServers.put(port, socketServer);
        }
    }

    /**
     * 注册本地远程对象, port使用默认端口.
     *
     * @param sk 远程对象
     */
    public static void registerSkeleton(Object sk) {
        registerSkeleton(sk, SocketServer.DEFAULT_PORT);
    }

    public static Object getProxy(Class rc, String masterIP) {
        return getProxy(rc, masterIP, SocketServer.DEFAULT_PORT);
    }

    public static Object getProxy(Class rc, String masterIP, int port) {
        return getProxy(rc, masterIP, port, new HashMap<String, Object>());
    }

    public static Object getProxy(Class rc, String masterIP, int port, Map<String, Object> ignoredMethod) {
        // getInterfaces lists only interfaces declared directly by rc, not those inherited from
        // its superclasses.
        return getProxy(rc, rc.getInterfaces(), masterIP, port, ignoredMethod, false);
    }

    public static Object getProxy(Class rc, Class<?>[] interfaces, String masterIP, int port) {
        return getProxy(rc, interfaces, masterIP, port, new HashMap<String, Object>(), false);
    }

    /**
     * 提供代理对象的本地化接口
     * 
     * @param rc
     * @param masterIP
     * @param port
     * @param localizationCache
     * @return
     */
    public static Object getProxy(Class rc, String masterIP, int port, Boolean localizationCache) {
        // Passing true turns on DeltaSkeletonLocalization caching for this proxy.
        return getProxy(rc, rc.getInterfaces(), masterIP, port, new HashMap<String, Object>(), localizationCache);
    }

    /**
     * 获取远程对象的代理对象
     * 
     * @param rc
     * @param interfaces
     * @param masterIP
     * @param port
     * @param ignoredMethodMap 方法名到固定返回值的映射,这些方法不请求远程对象.
     * @param localizationCache
     * @return
     */
    public static Object getProxy(Class rc, Class<?>[] interfaces, String masterIP, int port,
                                  Map<String, Object> ignoredMethodMap, boolean localizationCache) {
        // rc's name must equal the class name registered on the server, because both sides build
        // the key from class name and port.
        ClassLoader loader = rc.getClassLoader();
        RPCClient skeletonClient = new RPCClient(RPCUtil.encodeClassName(rc, port), masterIP, port);
        // The proxy is defined in rc's class loader, and every call goes to a fresh
        // RPCProxyHandler.
        return Proxy.newProxyInstance(loader, interfaces, new RPCProxyHandler(skeletonClient, ignoredMethodMap, localizationCache));
    }

    /**
     * 停止所有socket服务.
     */
    public static void release(){
        if(socketServers != null){
            Iterator iterator = socketServers.values().iterator();
            while (iterator.hasNext()){
                ((SocketServer)iterator.next()).stop();
            }
            // Clearing the map means a later registerSkeleton on the same port starts a new
            // server.
            socketServers.clear();
        }
    }
}
