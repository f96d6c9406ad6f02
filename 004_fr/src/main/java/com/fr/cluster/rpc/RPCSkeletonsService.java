/*
 * Holds the served objects and handles requests for them. register wraps each object in an
 * RPCSkeleton under its encoded name. dealWith looks up that skeleton, strips the port from the
 * name, restores null markers in the parameters and invokes the method. It then checks the return
 * value's class chain and writes a Result, built from the return value and the parameters, to the
 * stream.
 */
package com.fr.cluster.rpc;

import com.fr.general.FRLogger;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

//BIRPC的通讯类
class RPCSkeletonsService {
    BIRPCStunManager birpcStunManager = new BIRPCStunManager();

    /*
    将对象注册到容器中,key是编码后的类名字符串
    */
    public void register(String className, Object obj) {
        birpcStunManager.register(className, obj);
    }

    private class BIRPCStunManager {
        /**
         * A concurrent map, so registrations and lookups need no outside locking.
         */
        private Map<String, RPCSkeleton> container = new ConcurrentHashMap<String, RPCSkeleton>();

        /**
         * 将对象注册到容器中,key为对象类名的string
         *
         * @param className 待注册对象类名
         * @param obj 待注册对象
         */
        public void register(String className, Object obj) {
            RPCSkeleton RPCSkeleton = new RPCSkeleton(obj);
            container.put(className, RPCSkeleton);
        }

        public boolean exists(String className) {
            return container.containsKey(className);
        }

        public RPCSkeleton getObj(String className) {
            return container.get(className);
        }
    }

    public void dealWith(String className, String methodName, ObjectOutputStream os, Serializable[] param) throws Exception {
        RPCSkeleton bs = birpcStunManager.getObj(className);
        if (bs == null) {
            // An unknown name fails before anything is invoked.
            throw new Exception("Class:" + className + " didn't is remote obj");
        }
        // The lookup uses the full key, but RPCSkeleton compares against the bare class name; for
        // example, a.B_8080 becomes a.B.
        className = RPCUtil.decodeClassName(className);
        Parameter[] params = checkParameterType(param);
        Object res = bs.invoke(className, methodName, params);
        // 检测可序列化
        try {
            if (res != null) {
                // A failure here throws NotSerializableException out of dealWith, and no result is
                // written.
                isSerializable(res.getClass());
            }
        } catch (NotSerializableException e) {
            throw e;
        }
        Result result = generateResult(res, params);
        writeObject(result, os);// 将结果序列化出去
    }


    /**
     * 判断本类和本类的父类们中是否存在非可序列化类
     * 
     * @param objClass
     * @return 如果存在non-Serializable类则抛出异常
     * @throws NotSerializableException
     *             此类中用户自定义类不可序列化时 抛出此异常
     */
    private static boolean isSerializable(Class objClass) throws NotSerializableException {
        // Walks up the superclass chain, stopping at Object or at a class whose name lacks the
        // fixed text.
        if (RPCUtil.equalsTool(objClass, Object.class) || !objClass.getName().contains("com.fr")) {
            return true;
        } else {
            Class[] inters = objClass.getInterfaces();
            for (Class i : inters) {
                if (RPCUtil.equalsTool(i, java.io.Serializable.class)) {
                    return isSerializable(objClass.getSuperclass());
                }
            }
            if (isSerializable(objClass.getSuperclass())) {
                return true;
            }
        }
        throw new NotSerializableException("Class:" + objClass.getName() + "need to be serializable");
    }

    protected Result generateResult(Object obj, Parameter[] params) {
        return ResultFactory.generateResult(obj, params);
    }

    // 恢复参数中的空对象标记
    private Parameter[] checkParameterType(Serializable[] param) {
        // Each Parameter is restored in place; if one throws, the error is logged and the
        // remaining slots stay null.
        Parameter[] newParam = new Parameter[param.length];
        try {
            for (int i = 0; i < param.length; i++) {
                ((Parameter) param[i]).recover();
                newParam[i] = (Parameter) param[i];
            }
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage());
        }

        return newParam;
    }

    /**
     * 向客户端发送消息
     * 
     * @param os
     * @param obj
     */
    public static void writeObject(Serializable obj, ObjectOutputStream os) {
        if (obj == null) {
            // A null result is replaced by the marker, so the client always reads an object.
            obj = RPC.NULLOBJECT;
        }
        try {
            // With a null stream nothing is written; write errors are logged, not thrown.
            if (os != null) {
                os.writeObject(obj);
                os.flush();
            }
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage());
        }
    }
}
