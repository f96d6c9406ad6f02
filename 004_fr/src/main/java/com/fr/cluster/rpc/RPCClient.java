/*
 * Sends method calls to the server for one fixed encoded class name. perceive wraps each argument
 * in a Parameter, opens a new SocketClient for the call, adds the parameters and writes the
 * request. readResult returns what that SocketClient received, so callers must read it before the
 * next perceive replaces the client.
 */
package com.fr.cluster.rpc;

import com.fr.cluster.rpc.exception.ParamSerializableException;
import com.fr.general.FRLogger;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

/** client 侧的socket处理类 */
class RPCClient implements Serializable {
    /**
     * Null and -1 mean unset; the getters then fall back to the loopback address and
     * SocketServer.DEFAULT_PORT.
     */
    private String masterIP = null;
    private int port = -1;

    private String className;
    private SocketClient client;

    public RPCClient(String className, String masterIP, int port) {
        this.setMasterIP(masterIP);
        this.setPort(port);
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    // 返回masterIP默认值
    public String getMasterIP() {
        if (masterIP == null) {
            masterIP = "127.0.0.1";
        }
        return masterIP;
    }

    public void setMasterIP(String masterIP) {
        this.masterIP = masterIP;
    }

    public int getPort() {
        if (port == -1) {
            port = SocketServer.DEFAULT_PORT;
        }
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void perceive(Method method, Object[] args) throws ParamSerializableException {
        // Locking on this client serializes request building, because every call overwrites the
        // shared client field.
        synchronized (this) {
            Parameter[] params = null;
            Type[] types = method.getParameterTypes();
            // args is null for a method without arguments; params then stays null and nothing is
            // added.
            if (args != null) {
                params = preprocess(types, args);
            }
            // Only the class and method names go in the request; the server tells overloads apart
            // by the types carried in each Parameter.
            client = new SocketClient(className, method.getName(), getMasterIP(), getPort());
            invoke(params);
        }
    }

    private Parameter[] preprocess(Type[] types, Object[] args) throws ParamSerializableException {
        Parameter param[] = new Parameter[args.length];
        for (int i = 0; i < args.length; i++) {
            // types[i] is the declared parameter class, not the argument's runtime class, and the
            // server looks the method up by it.
            param[i] = ParameterFactory.generateParameter(types[i], args[i]);
        }
        return param;
    }

    public void perceive(Method method) throws ParamSerializableException {
        perceive(method, null);
    }

    // 向服务端发送消息.
    private void invoke(Serializable[] args) {
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                client.addParam(args[i]);
            }
        }
        send();
    }

    /**
     * Write failures are logged rather than thrown, so readResult still returns whatever the
     * SocketClient holds.
     */
    private void send() {
        try {
            client.writeObject();
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage());
        }
    }

    public Object readResult() {
        return client.getReturnObject();
    }
}
