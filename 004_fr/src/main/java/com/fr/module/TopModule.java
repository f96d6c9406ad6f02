/*
 * Base of the module start chain: start registers XML descriptions for formulas and parameters, a
 * calculator provider and cache and config providers, records itself as started, and loads the
 * module's locale files. The hasLoadLocaleFiles flag is shared by start and
 * getRealInternationalName, so whichever runs first loads the files and the other skips them. The
 * remaining methods return fixed defaults.
 */
package com.fr.module;

import com.fr.base.BaseObjectTokenizer;
import com.fr.base.ConfigManager;
import com.fr.base.ConfigProvider;
import com.fr.base.Formula;
import com.fr.base.MultiFieldParameter;
import com.fr.base.Parameter;
import com.fr.base.ResultFormula;
import com.fr.cache.CacheProvider;
import com.fr.file.CacheManager;
import com.fr.general.BaseObjectXMLWriterFinder;
import com.fr.general.GeneralContext;
import com.fr.general.Inter;
import com.fr.general.ManagerFactory;
import com.fr.general.ModuleContext;
import com.fr.script.Calculator;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.module.Module;
import com.fr.stable.script.CalculatorProviderContext;
import com.fr.stable.script.ValueConverter;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.ObjectXMLWriterFinder;

/**
 * 顶级模块，注册公式、参数、calculator以及缓存和配置的提供者
 */
public abstract class TopModule implements Module {
    /**
     * Set once every locale file has loaded; both start and getRealInternationalName check it
     * before loading.
     */
    private boolean hasLoadLocaleFiles = false;

    /**
     * 启动模块
     */
    public void start() {
        StableFactory.registerXMLDescription("Formula", new Formula());
        StableFactory.registerXMLDescription("TFC", new ResultFormula());
        StableFactory.registerXMLDescription("Parameter", new Parameter());
        StableFactory.registerXMLDescription("MultiFieldParameter", new MultiFieldParameter());

        CalculatorProviderContext.registerCalculatorProvider(Calculator.createCalculator());
        // Both casts throw ClassCastException during start if the manager instances do not
        // implement CacheProvider and ConfigProvider.
        ManagerFactory.registerCacheProvider((CacheProvider) CacheManager.getProviderInstance());
        ManagerFactory.registerConfigProvider((ConfigProvider) ConfigManager.getProviderInstance());
        // 注册了已启动的module.
        ModuleContext.registerStartedModule(TopModule.class.getName(), this);

        loadLocaleFiles();
    }

    private void loadLocaleFiles() {
        if (!hasLoadLocaleFiles) {
            for(String file : getLocaleFile()) {
                Inter.loadLocaleFile(GeneralContext.getLocale(),file);
            }
            // Set only after the loop finishes, so if Inter.loadLocaleFile throws, the flag stays
            // false and the next call loads every file again.
            hasLoadLocaleFiles = true;
        }
    }

    /**
     * 停止模块
     */
    public void stop() {

    }

    /**
     * Whether to release resource.
     *
     * @return whether to release resource.
     */
    public boolean isNeedReleaseResource() {
        return false;
    }

    /**
     * 值转换器
     *
     * @return 值转换器
     */
    public ValueConverter valueConverter() {
        return ValueConverter.DEFAULT;
    }

    /**
     * 读XML时作对象转换
     *
     * @return 读XML转时作对象转换换
     */
    public ObjectTokenizer startXMLReadObjectTokenizer() {
        return new BaseObjectTokenizer();
    }

    /**
     * 写XML时作对象转换
     *
     * @return 写XML时作对象转换
     */
    public ObjectXMLWriterFinder startObjectXMLWriterFinder() {
        return new BaseObjectXMLWriterFinder();
    }

    /**
     * 确保国际化文件已加载后返回模块名称
     */
    public String getRealInternationalName(){
        // Loads locale files first so getInterNationalName can resolve its text even when start
        // has not run.
        loadLocaleFiles();

        return getInterNationalName();
    }
}
