/*
 * A single process-wide registry that maps string keys to objects, classes, object lists, XMLable
 * prototypes, weblet classes, and lists of script, style and locale file paths. Registration
 * methods write into the maps of the one instance and lookup methods read them, so a lookup only
 * sees what was registered before it. Class lookups are filtered by StableUtils.classInstanceOf
 * against a caller-given type, and can then create an object through a no-arg constructor, a
 * static getInstance method, or a constructor matched from the argument types. Most lookups return
 * null, a caller default or an empty array when a key is missing; createXmlObject and the
 * typed-constructor path throw RuntimeException instead.
 */
package com.fr.stable.bridge;

import com.fr.stable.ArrayUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.web.Weblet;
import com.fr.stable.xml.XMLable;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 描述 根据Class Name返回一个实例
 */

public class StableFactory {
    /**
     * Created eagerly when the class is initialised; together with the private constructor, this
     * is the only instance whose maps all the static methods use.
     */
    private static StableFactory instance = new StableFactory();

    /**
     * 获取单一实例对象
     *
     * @return 对象
     */
    public static StableFactory getInstance() {
        return instance;
    }

    private Map<String, XMLable> xmlMap = new HashMap<String, XMLable>();
    private Map<String, Class> webletMap = new HashMap<String, Class>();
    private Set<String> localeFileDirSet = new LinkedHashSet<String>();
    /**
     * Script and style paths are kept in LinkedHashSets, so each key keeps its paths in the order
     * they were first registered and drops repeated paths.
     */
    private Map<String, Set<String>> javascriptFilesMap = new HashMap<String, Set<String>>();

    //pool聚合后的js文件，其中key为poolkey， value为聚合后的文件
    private Map<String, Aggregate> javascriptFilesAggregate = new HashMap<String, Aggregate>();

    private Map<String, Set<String>> styleFilesMap = new HashMap<String, Set<String>>();
    private Map<String, Object> markedMap = new HashMap<String, Object>();
    private Map<String, Class<?>> markedClassMap = new HashMap<String, Class<?>>();
    /**
     * Per key, this holds a LinkedList that grows with each registration, and duplicate objects
     * are kept.
     */
    private Map<String, List<Object>> markedLinkedListMap = new HashMap<String, List<Object>>();

    private StableFactory() {

    }

    /**
     * A later registration under the same name replaces the earlier object.
     */
    public static void registerMarkedObject(String className, Object obj) {
        getInstance().markedMap.put(className, obj);

    }

    public static <T> T getMarkedObject(String className, Class<? extends T> superClass) {
        return getMarkedObject(className, superClass, null);
    }

    /**
     * Returns defaultV both when nothing is registered and when the object's class fails the
     * classInstanceOf check, so a caller cannot tell those two cases apart.
     */
    public static <T> T getMarkedObject(String className, Class<? extends T> superClass, T defaultV) {
        Object obj = getInstance().markedMap.get(className);
        if (obj == null) {
            return defaultV;
        }
        if (StableUtils.classInstanceOf(obj.getClass(), superClass)) {
            return (T) obj;
        } else {
            return defaultV;
        }
    }

    public static void registerMarkedClass(String className, Class<?> clazz) {
        getInstance().markedClassMap.put(className, clazz);

    }

    public static <T> Class<? extends T> getMarkedClass(String className, Class<T> superClass) {
        Class<?> clazz = getInstance().markedClassMap.get(className);
        if (clazz == null) {
            return null;
        }
        if (StableUtils.classInstanceOf(clazz, superClass)) {
            return (Class<? extends T>) clazz;
        } else {
            return null;
        }
    }

    public static <T> T getMarkedInstanceObjectFromClass(String className, Class<? extends T> superClazz) {
        return getMarkedInstanceObjectFromClass(className, superClazz, null);
    }

    public static <T> T getMarkedInstanceObjectFromClass(String className, Class<? extends T> superClazz, T defaultV) {
        Class<?> clazz = getInstance().markedClassMap.get(className);
        if (clazz == null) {
            return defaultV;
        }
        if (StableUtils.classInstanceOf(clazz, superClazz)) {
            try {
                // This needs an accessible no-arg constructor; any failure here, including an
                // exception thrown by the constructor, gives defaultV.
                return (T) clazz.newInstance();
            } catch (Exception exp) {
                return defaultV;
            }
        } else {
            return defaultV;
        }
    }

    public static <T> T getStaticMarkedInstanceObjectFromClass(String className, Class<? extends T> superClazz) {
        Class<?> clazz = getInstance().markedClassMap.get(className);
        if (clazz == null) {
            return null;
        }
        if (StableUtils.classInstanceOf(clazz, superClazz)) {
            try {
                // getDeclaredMethod only finds a getInstance declared on clazz itself, not an
                // inherited one; any lookup or invoke failure gives null. The clazz argument
                // passed to invoke is ignored when the method is static.
                Method getInstance = clazz.getDeclaredMethod("getInstance");
                return (T) getInstance.invoke(clazz);
            } catch (Exception exp) {
                return null;
            }
        } else {
            return null;
        }
    }

    public static <T> T getMarkedInstanceObjectFromClass(String className, Object[] parameter, Class<? extends T> superClazz) {
        return getMarkedInstanceObjectFromClass(className, parameter, new HashMap<String, Class>(), superClazz, null);
    }

    public static <T> T getMarkedInstanceObjectFromClass(String className, Object[] parameter, HashMap<String, Class> typeMap, Class<? extends T> superClazz) {
        return getMarkedInstanceObjectFromClass(className, parameter, typeMap, superClazz, null);
    }

    /**
     * Builds the constructor signature from the arguments: for index i, typeMap.get("i") wins,
     * otherwise the runtime class of parameter[i]. A null argument with no typeMap entry makes the
     * lookup fail. Every failure, including a missing constructor or one that throws, is rethrown
     * as "Class not found".
     */
    public static <T> T getMarkedInstanceObjectFromClass(String className, Object[] parameter, HashMap<String, Class> typeMap, Class<? extends T> superClazz, T defaultV) {
        Class<?> clazz = getInstance().markedClassMap.get(className);
        if (clazz == null) {
            return defaultV;
        }
        if (StableUtils.classInstanceOf(clazz, superClazz)) {
            try {
                int size = parameter.length;
                Class[] paraClassType = new Class[size];
                for (int i = 0; i < size; i++) {
                    Class tc = typeMap.get(String.valueOf(i));
                    if (tc == null) {
                        tc = parameter[i].getClass();
                    }
                    // Wrapper types are turned into primitives here even when they come from
                    // typeMap. For example, Integer becomes int, so this path can match a public
                    // constructor taking int but never one declared with an Integer parameter.
                    paraClassType[i] = dealWithPrimitvie(tc);
                }
                // getConstructor only matches public constructors whose parameter types are
                // exactly these, not supertypes of them.
                Constructor cstr = clazz.getConstructor(paraClassType);
                return (T) cstr.newInstance(parameter);
            } catch (Exception exp) {
                throw new RuntimeException("Class not found : " + className);
            }
        } else {
            return defaultV;
        }
    }

    public static <T> T[] getMarkedObjectsFromCollection(String className, Class<? extends T> clazz) {
        List<Object> collection = (List<Object>) getInstance().markedLinkedListMap.get(className);
        if (collection == null) {
            return (T[]) Array.newInstance(clazz, 0);
        } else {
            // Elements come back in registration order; an element that is not an instance of
            // clazz makes toArray throw ArrayStoreException.
            return collection.toArray((T[]) Array.newInstance(clazz, collection.size()));
        }
    }

    /**
     * 追加到指定类别群中.
     *
     * @param className 类别
     * @param obj       对象
     */
    public static void registerMarkedObjectToCollection(String className, Object obj) {

        // Creates the list the first time a name is used, so later calls append to the same list;
        // obj can be null and is added as it is.
        List<Object> collection = (List<Object>) getInstance().markedLinkedListMap.get(className);
        if (collection == null) {
            collection = new LinkedList<Object>();
            getInstance().markedLinkedListMap.put(className, collection);
        }

        collection.add(obj);

    }

    /**
     * 追加到指定类别群中.
     *
     * @param className 类别
     * @param objList   对象
     */
    public static void registerMarkedObjectToCollection(String className, Object[] objList) {

        List<Object> collection = (List<Object>) getInstance().markedLinkedListMap.get(className);
        if (collection == null) {
            collection = new LinkedList<Object>();
            getInstance().markedLinkedListMap.put(className, collection);
        }
        // objList must not be null, since iterating a null array throws NullPointerException.
        for (Object obj : objList) {
            collection.add(obj);
        }

    }

    /**
     * 注册XMLDescription
     *
     * @param className XML的类名
     * @param xmlable   XML可读可写接口
     */
    public static void registerXMLDescription(String className, XMLable xmlable) {
        // Registers a prototype; a later call with the same name replaces it.
        getInstance().xmlMap.put(className, xmlable);
    }

    /**
     * 创建XML对应的实例，采用注册+克隆的方式
     * 在注册类中, 通过指定包名加注册的列表的方式
     *
     * @param className XMAble的对象
     * @return XMLable的实例
     */
    public static XMLable createXmlObject(String className) {
        XMLable xmlable = getInstance().xmlMap.get(className);
        if (xmlable == null) {
            throw new RuntimeException("Class not found : " + className);
        } else {
            try {
                // Returns whatever the prototype's clone() gives for each call, or null if clone
                // throws CloneNotSupportedException; an unknown name throws instead.
                return (XMLable) xmlable.clone();
            } catch (CloneNotSupportedException cnse) {
                return null;
            }
        }

    }

    /**
     * 获取js文件路径数组
     *
     * @param key 哈希表的key值，为类名或者包名，如ChartConstants.XML_TAG
     * @return js文件路径数组
     */
    public static String[] getJavaScriptFiles(String key) {
        // Returns a new array each call, in first-registration order.
        Set<String> javaScriptSet = getInstance().javascriptFilesMap.get(key);
        if (javaScriptSet == null) {
            return ArrayUtils.EMPTY_STRING_ARRAY;
        }
        return javaScriptSet.toArray(new String[javaScriptSet.size()]);
    }

    /**
     * 注册js文件路径， 统一注册
     *
     * @param key      哈希表的key值，为类名或者包名，如ChartConstants.XML_TAG
     * @param filePath js文件路径数组
     */
    public static void registerJavaScriptFiles(String key, String[] filePath) {
        // Repeated calls for one key add to the same set instead of replacing it.
        Set<String> javaScriptSet = getInstance().javascriptFilesMap.get(key);
        if (javaScriptSet == null) {
            javaScriptSet = new LinkedHashSet<String>();
            getInstance().javascriptFilesMap.put(key, javaScriptSet);
        }
        for (String path : filePath) {
            javaScriptSet.add(path);
        }
    }

    /**
     * 获取js文件,以Aggregate组装的方式呈现
     *
     * @param key 哈希表的key值，为类名或者包名，如ChartConstants.XML_TAG
     * @return js文件聚合类
     */
    public static Aggregate getJavaScriptAggregate(String key) {
        Aggregate aggregate = getInstance().javascriptFilesAggregate.get(key);
        // A transmitter-registered aggregate for the key takes priority; otherwise a new Aggregate
        // with no transmitter is built from the plain path set on every call, so the two
        // registries for one key are never merged.
        return aggregate != null ? aggregate : new Aggregate(getJavaScriptFiles(key), null);
    }

    /**
     * 注册js文件,以bridge方式注册
     *
     * @param key         哈希表的key值，为类名或者包名，如ChartConstants.XML_TAG
     * @param filePath    js文件路径数组
     * @param transmitter 解析转发类
     */
    public static void registerJavaScriptFiles(String key, String[] filePath, Transmitter transmitter) {
        Aggregate aggregate = getInstance().javascriptFilesAggregate.get(key);
        // Only the first registration for a key takes effect; later calls with new paths or a
        // different transmitter are ignored without notice.
        if (aggregate == null) {
            Aggregate bridge = new Aggregate(filePath, transmitter);
            getInstance().javascriptFilesAggregate.put(key, bridge);
        }
    }

    /**
     * 获取Css文件路径数组
     *
     * @param key 哈希表的key值，为类名或者包名，如ChartConstants.XML_TAG
     * @return css文件路径数组
     */
    public static String[] getStyleFiles(String key) {
        Set<String> javaScriptSet = getInstance().styleFilesMap.get(key);
        if (javaScriptSet == null) {
            return ArrayUtils.EMPTY_STRING_ARRAY;
        }
        return javaScriptSet.toArray(new String[javaScriptSet.size()]);
    }

    /**
     * 注册css文件路径
     *
     * @param key      哈希表的key值，为类名或者包名，如ChartConstants.XML_TAG
     * @param filePath css文件路径数组
     */
    public static void registerStyleFiles(String key, String[] filePath) {
        // As with scripts, paths build up per key and duplicates are dropped.
        Set<String> styleSet = getInstance().styleFilesMap.get(key);
        if (styleSet == null) {
            styleSet = new LinkedHashSet<String>();
            getInstance().styleFilesMap.put(key, styleSet);
        }
        for (String path : filePath) {
            styleSet.add(path);
        }
    }

    /**
     * 获取本地化国际化文件路径
     *
     * @return 国际化文件路径
     */
    public static String[] getLocaleFiles() {
        // Returns all locale paths in the order they were first added, with no grouping by key.
        return getInstance().localeFileDirSet.toArray(new String[getInstance().localeFileDirSet.size()]);
    }

    /**
     * 注册国际化文件路径
     *
     * @param filePath 路径文件
     */
    public static void registerLocaleFile(String[] filePath) {
        for (String path : filePath) {
            getInstance().localeFileDirSet.add(path);
        }
    }

    /**
     * 根据注册的名称返回类,有可能返回null
     *
     * @param className 名称
     * @return 类
     */
    public static Class getRegisteredClass(String className) {
        // Passes Object.class as the required type, so the result depends only on what was
        // registered and on classInstanceOf; it is null if the name is unknown.
        return getMarkedClass(className, Object.class);
    }

    // 包装类型换成对应的基本类型
    private static Class<?> dealWithPrimitvie(Class<?> pc) {

        try {
            if (pc == null) {
                return null;
            }
            // Wrapper classes expose a public static TYPE field holding their primitive class, for
            // example Integer.TYPE is int.class; any other class has no such field, and the
            // exception falls through to returning pc unchanged.
            Field field = pc.getField("TYPE");
            return (Class) field.get(null);
        } catch (Exception ex) {
            return pc;
        }

    }


    /**
     * 注册一个Weblet
     *
     * @param tag       标示
     * @param webletClz 注册的Class
     */
    public static void registerWeblet(String tag, Class webletClz) {
        // A later registration under the same tag replaces the earlier class.
        getInstance().webletMap.put(tag, webletClz);
    }

    /**
     * 创建Weblet对象
     *
     * @param tag    TAG
     * @param tplDir web模板根目录
     * @return 新的实例
     */
    public static Weblet createWeblet(String tag, String tplDir) {
        return createWeblet(tag, tplDir, null);
    }

    /**
     * 创建Weblet对象
     *
     * @param tag    TAG
     * @param tplDir web模板根目录
     * @param map    weblet参数
     * @return 新的实例
     */
    public static Weblet createWeblet(String tag, String tplDir, Map map) {
        // This reads the static instance field directly, which is the same object getInstance
        // returns.
        Class clazz = instance.webletMap.get(tag);
        if (clazz != null) {
            try {
                // A new weblet is created on each call, then given the template directory and the
                // parameter map, which may be null; an unknown tag or any failure during creation
                // or setup returns null.
                Weblet weblet = (Weblet) clazz.newInstance();
                weblet.setTplPath(tplDir);
                weblet.setParameterMap(map);
                return weblet;
            } catch (Exception ignore) {
                return null;
            }
        } else {
            return null;
        }
    }
}
