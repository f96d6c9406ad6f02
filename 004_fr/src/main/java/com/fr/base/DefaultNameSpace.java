/*
 * Provides the built-in formula name space, a lazily created singleton. Variables are first
 * matched against case-insensitive keywords and environment paths. Unmatched names fall back to
 * the calculator's saved variables and then to its saved session name space. Function names are
 * mapped to classes through built-in definitions, then plugin definitions, then a com.fr.function
 * default, with the class cached per upper-cased name and a new instance created on each call.
 */
package com.fr.base;

import com.fr.file.FunctionManager;
import com.fr.file.FunctionManagerProvider;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.plugin.ExtraClassManager;
import com.fr.script.Calculator;
import com.fr.stable.InterpreterError;
import com.fr.stable.LicUtils;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Function;
import com.fr.stable.script.FunctionDef;
import com.fr.stable.script.NameSpace;

import java.util.Hashtable;
import java.util.Map;

/**
 * 内置的NameSpace。
 */
public final class DefaultNameSpace extends AbstractNameSpace {
    /**
     * Created on the first getInstance call and returned unchanged afterwards.
     */
    private static NameSpace instance = null;
    /**
     * Maps an upper-cased function name to its loaded Class; it is created on the first getMethod
     * call and never holds instances.
     */
    private Hashtable initedFunctionClasses;

    public static NameSpace getInstance() {
        if (instance == null) {
            instance = new DefaultNameSpace();
        }
        return instance;
    }

    private DefaultNameSpace() {

    }

    /**
     * 解析内置变量，其余从线程上下文中查找
     * @param name 变量名
     * @param provider 算子
     * @return 变量值
     */
    @Override
    public Object getVariable(Object name, CalculatorProvider provider) {
        // Non-String names skip keyword matching and go straight to the context lookup; keywords
        // ignore case, so "TRUE" yields Boolean true.
        if (name instanceof String) {
            String str = (String) name;
            if (str.equalsIgnoreCase("null")) {
                return Primitive.NULL;
            } else if (str.equalsIgnoreCase("nofilter")) {
                return Primitive.NOFILTER;
            } else if (str.equalsIgnoreCase("true")) {
                return true;
            } else if (str.equalsIgnoreCase("false")) {
                return false;
            } else if ("FR_HOME".equalsIgnoreCase(str)) {
                return StableUtils.getInstallHome();
            } else if ("ENV_HOME".equalsIgnoreCase(str)) {
                return FRContext.getCurrentEnv().getPath();
            } else if ("lic_PROJECTNAME".equalsIgnoreCase(str)) {
            	 return LicUtils.getItemFromLic("PROJECTNAME");
            }
        }
        return resloveFromThreadContext(name, provider);
    }

    private Object resloveFromThreadContext(Object name, CalculatorProvider provider) {
        Object value = null;
        if (name instanceof String) {
            String str = name.toString();
            // Strips one leading "$", so "$year" is looked up as "year".
            if (str.startsWith("$")) {
                name = str.substring("$".length());
            }
        }

        Map savedVariables = Calculator.getSavedVariables();
        if (savedVariables != null) {
            value = savedVariables.get(name);
        }
        // The session name space is consulted only when the saved variables give null, so a key
        // mapped to null also falls through to it.
        if (value == null) {
            NameSpace savedSessionNameSpace = (NameSpace) Calculator.getSavedSessionNameSpace();
            if (savedSessionNameSpace != null) {
                value = savedSessionNameSpace.getVariable(name, provider);
            }
        }

        return value;
    }

    /**
     * 按函数名查找并实例化函数
     * @param name 函数名
     * @param provider 算子
     * @return 函数，找不到时为null
     */
    @Override
    public Function getMethod(Object name, CalculatorProvider provider) {
        if (!(name instanceof String)) {
            // The message carries the offending name and, when it is not null, its class.
            throw new InterpreterError(Inter.getLocText("FR-Engine_Function_Name_Should_Not_Be") + name
                    + (name != null ? (" " + name.getClass()) : ""));
        }
        // Upper-casing makes the cache key case-insensitive, so "sum" and "Sum" both use "SUM".
        name = ((String) name).toUpperCase();
        if (initedFunctionClasses == null) {
            initedFunctionClasses = new Hashtable();
        }
        Class clazz = (Class) initedFunctionClasses.get(name);
        if (clazz == null) {
            String className = getClassName((String) name);
            try {
                clazz = GeneralUtils.classForName(className);
            } catch (ClassNotFoundException e) {
                // If the resolved class cannot be loaded and differs from the default package
                // name, the default com.fr.function name is tried as well.
                if (!ComparatorUtils.equals(className, "com.fr.function." + name)) {
                    try {
                        clazz = GeneralUtils.classForName("com.fr.function." + name);
                    } catch (ClassNotFoundException ignore) {
                        // ignore
                    }
                }
            }
        }

        // An unknown function yields null rather than an error, and nothing is cached for it.
        if (clazz == null) {
            return null;
        }

        // Caching the class lets later calls skip the definition scans and class loading.
        initedFunctionClasses.put(name, clazz);
        Object function;
        try {
            // A fresh instance is built each call through the no-argument constructor; failure is
            // logged and returns null.
            function = clazz.newInstance();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
        return (Function) function;
    }

    private String getClassName(String name) {
        String className = null;
        FunctionManagerProvider manager = FunctionManager.getProviderInstance();
        int size_function = manager.getFunctionDefCount();
        FunctionDef function;
        // The loop does not break, so when several definitions match, the last one wins.
        for (int i = 0; i < size_function; i++) {
            function = manager.getFunctionDef(i);
            // function_name是不分大小写的
            if (function.getName().equalsIgnoreCase(name)) {
                className = function.getClassName();
            }
        }
        // 由于自定义方法应该是可以重载系统内置方法，所以這裏也要循环判断。
        for (FunctionDef functionDef : ExtraClassManager.getInstance().getFunctionDef()) {
            if (functionDef.getName().equalsIgnoreCase(name)) {
                className = functionDef.getClassName();
            }
        }
        
        if (className == null) {
        	// With no matching definition, "SUM" becomes "com.fr.function.SUM".
        	className = "com.fr.function." + name;
        }
        return className;
    }

    @Override
    public String toString() {
        return "FUNCTION_NAMESPACE";
    }
}
