/*
 * Wraps one served object and invokes its methods by name for incoming requests. getDeclaredMethod
 * first asks for an exact public method using the declared classes carried in each Parameter. If
 * that fails, dealWithPrimitiveParam scans public methods with the same name and accepts one whose
 * parameter classes match position by position, treating a wrapper and its primitive as equal.
 * invoke then unwraps the Parameter values and calls the method, returning null when the class
 * name does not match.
 */
package com.fr.cluster.rpc;

import java.lang.reflect.Method;
import java.util.ArrayList;

class RPCSkeleton {
    private Object object = null;

    /**
     * 一个骨骼只处理一个对象的反射
     *
     * @param o
     */
    public RPCSkeleton(Object o) {
        object = o;
    }

    public Object invoke(String className, String methodName, Object[] params) throws Exception {
        Method method = getDeclaredMethod(className, methodName, params);
        Object obj = null;
        // method is null when className differs from the wrapped object's runtime class; invoke
        // then returns null, just as a method returning null would.
        if (method != null) {
            // setAccessible allows public methods declared in a non-public class to be invoked.
            method.setAccessible(true);
            obj = method.invoke(object, getParameterValue(params));
        }
        return obj;
    }

    private Object[] getParameterValue(Object[] params) {
        Object[] objs = new Object[params.length];
        for (int i = 0; i < params.length; i++) {
            // Every element must be a Parameter, or the cast throws ClassCastException.
            Parameter pm = (Parameter) params[i];
            objs[i] = pm.getValue();
        }
        return objs;
    }

    /**
     * 根据 类名 方法名 和 参数列表反射获得一个唯一的方法
     *
     * @param className
     * @param methodName
     * @param params
     * @return
     * @throws Exception
     */
    private Method getDeclaredMethod(String className, String methodName, Object[] params) throws Exception {
        Method m = null;
        Class clazz = object.getClass();
        // className arrives already decoded, so it carries no port suffix.
        if (compareString(clazz.getName(), className)) {
            Class[] paramTypes = new Class[params.length];
            for (int i = 0; i < params.length; i++) {
                Parameter pm = (Parameter) params[i];
                // The types are the classes the client read from getParameterTypes, so the cast to
                // Class holds.
                paramTypes[i] = (Class) pm.getType();
            }
            try {
                m = clazz.getMethod(methodName, paramTypes);
            } catch (NoSuchMethodException e) {
                // Example: a request typed [int] against a server method foo(Integer) fails
                // getMethod and is then matched here.
                m = dealWithPrimitiveParam(clazz, methodName, paramTypes);
            }
        }
        return m;
    }

    /**
     * Returns at the first candidate whose parameters all match; getMethods returns methods in no
     * particular order, so when several match, which one wins is not fixed.
     */
    protected Method dealWithPrimitiveParam(Class clazz, String methodName, Class[] paramTypes) throws NoSuchMethodException {
        Method[] ms = clazz.getMethods();
        ArrayList<Method> alMethod = new ArrayList<Method>();
        for (int i = 0; i < ms.length; i++) {
            Method method = ms[i];
            if (!compareString(methodName, method.getName())) {
                continue;
            }
            Class[] types = method.getParameterTypes();
            boolean sameParams = true;
            // Candidates with a different number of parameters are skipped.
            if (paramTypes.length == types.length) {

                for (int j = 0; j < paramTypes.length; j++) {
                    Class paramClass = paramTypes[j];
                    Class typeClass = types[j];

                    if (compareString(paramClass.getName(), typeClass.getName())) {
                        continue;
                    }

                    if (compareDouble2Double(paramClass.getName(), typeClass.getName(), Integer.class.getName(), int.class.getName())) {
                        continue;
                    }

                    if (compareDouble2Double(paramClass.getName(), typeClass.getName(), Boolean.class.getName(), boolean.class.getName())) {
                        continue;
                    }
                    if (compareDouble2Double(paramClass.getName(), typeClass.getName(), Character.class.getName(), char.class.getName())) {
                        continue;
                    }
                    if (compareDouble2Double(paramClass.getName(), typeClass.getName(), Long.class.getName(), long.class.getName())) {
                        continue;
                    }
                    if (compareDouble2Double(paramClass.getName(), typeClass.getName(), Float.class.getName(), float.class.getName())) {
                        continue;
                    }
                    if (compareDouble2Double(paramClass.getName(), typeClass.getName(), Double.class.getName(), double.class.getName())) {
                        continue;
                    }
                    if (compareDouble2Double(paramClass.getName(), typeClass.getName(), Byte.class.getName(), byte.class.getName())) {
                        continue;
                    }
                    if (compareDouble2Double(paramClass.getName(), typeClass.getName(), Short.class.getName(), short.class.getName())) {
                        continue;
                    }
                    // Any other pairing rejects the candidate, including a subtype against a
                    // supertype such as String against Object.
                    sameParams = false;
                    break;
                }
                if (sameParams) {
                    alMethod.add(method);
                    return method;
                }
            }
        }
        if (alMethod.size() == 1) {
            return alMethod.get(0);
        } else {
            // When no candidate matched, NoSuchMethodException carrying the method name propagates
            // out of invoke.
            throw new NoSuchMethodException(methodName);
        }
    }

    /**
     * 比较参数类型,包装类型和对应的基本类型视为相同
     * 
     * @param paramClassName
     * @param typeClassName
     * @param Double
     * @param doubleClass
     * @return
     */
    private boolean compareDouble2Double(String paramClassName, String typeClassName, String Double, String doubleClass) {
        // Example: java.lang.Integer against int gives true, because both names fall in the same
        // pair; int against long gives false.
        return (compareString(paramClassName, Double) || compareString(paramClassName, doubleClass))
            && (compareString(typeClassName, Double) || compareString(typeClassName, doubleClass));
    }

    private boolean compareString(String str1, String str2) {
        // equalsTool treats two nulls as unequal.
        return RPCUtil.equalsTool(str1, str2);
    }
}
