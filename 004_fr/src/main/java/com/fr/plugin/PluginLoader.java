/*
 * Holds every installed plugin in a process-wide loader that is built on first use. Building it
 * scans each folder under "plugins" in the current environment, parses that folder's plugin.xml
 * into a Plugin, skips plugins whose required jar is newer than the running build, keeps the
 * others that are not hidden, and starts them. Folders flagged for a deferred read are remembered
 * and can be parsed again through readPluginsWaitForRead. A change of environment discards the
 * loader and runs the whole scan again.
 */
package com.fr.plugin;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.file.filetree.FileNode;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

// 插件装载器,所有的插件均在此被装载,并在必要时候给供其他类读取(实时性有限)
public class PluginLoader implements XMLWriter, XMLReadable {

    static {
        // Registered when the class loads and appended last among the listeners, so every switch
        // of environment rebuilds the plugin set.
        GeneralContext.addEnvChangedListenerToLast(new EnvChangedListener() {
            @Override
            public void envChanged() {
                PluginLoader.foreInit();
            }
        });
    }

    /**
     * The single shared loader; it is created and replaced only inside the synchronized static
     * methods.
     */
    private static PluginLoader loader = null;

    // 该插件装载器所有的插件.
    private Set<Plugin> plugins = new HashSet<Plugin>();

    // 延迟读取插件列表
    private Set<String> pluginsFoldersWaitForRead = new HashSet<String>();

    /**
     * 获取插件装载器
     *
     * @return 返回装载器
     */
    public static synchronized PluginLoader getLoader() {
        // Builds the loader on the first call; later calls return the same instance until foreInit
        // runs.
        init();
        return loader;
    }

    // 初始化并装载扩展点
    public static synchronized void init() {
        // A scan failure is logged, and the loader is kept with whatever plugins were read before
        // the failure, so the scan is not retried on the next call.
        if (loader == null) {
            loader = new PluginLoader();
            try {
                loader.readPlugins();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * 重新加载扩展插件，当插件文件被修改后使用
     */
    public static synchronized void foreInit() {
        // Clearing the reference first forces init to build and scan a new loader.
        loader = null;
        init();
    }

    /**
     * Parses again each folder that was flagged because its platform provider was missing during
     * the first scan.
     */
    public void readPluginsWaitForRead() {
        synchronized (this) {
            Env curEnv = FRContext.getCurrentEnv();
            if (curEnv == null) {
                return;
            }

            // Iterates over the set held by the shared static loader instance.
            for (String nodeName : loader.pluginsFoldersWaitForRead) {
                InputStream in = null;
                try {
                    in = curEnv.readBean("plugin.xml", StableUtils.pathJoin("plugins", nodeName));
                } catch (Exception e) {
                    FRLogger.getLogger().error(e.getMessage(), e);
                }
                // A folder whose plugin.xml cannot be opened is skipped.
                if (in == null) {
                    continue;
                }

                // A parse error is logged but does not stop the plugin from being added below.
                Plugin p = new Plugin(nodeName);
                try {
                    XMLTools.readInputStreamXML(p, in);
                } catch (Exception e) {
                    FRLogger.getLogger().error(e.getMessage(), e);
                }

                // Hidden plugins are parsed but never added to the installed set.
                if (!p.isHidden()) {
                    plugins.add(p);
                }
            }
        }
    }

    // 读取所有插件以做初始化处理
    private void readPlugins() throws Exception {
        // With no current environment, no plugins are read and the read listener is not fired.
        Env curEnv = FRContext.getCurrentEnv();

        if (curEnv == null) {
            return;
        }

        // Only directories are treated as plugin folders; plain files inside "plugins" are
        // skipped.
        FileNode[] arr = curEnv.listFile("plugins");
        for (FileNode file : arr) {
            if (!file.isDirectory()) {
                continue;
            }

            // A directory without a plugin.xml is skipped.
            InputStream in = curEnv.readBean("plugin.xml", StableUtils.pathJoin("plugins", file.getName()));
            if (in == null) {
                continue;
            }

            // The folder name becomes nodeName, which start uses to build the class path folder.
            Plugin p = new Plugin(file.getName());
            try {
                XMLTools.readInputStreamXML(p, in);
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
                // A descriptor that fails to parse leaves the plugin out entirely.
                continue;
            }

            // 插件的jar包过期了，不启动该插件
            if (p.isJarExpired()) {
                // The message is assembled from localized keys and literal separators, ending with
                // the plugin name.
                FRLogger.getLogger().error(Inter.getLocText(new String[]{"FR-Designer-Plugin_Jar_Expired", ",",  "FR-Designer-Plugin_Install_Failed", ":", p.getName()}));
                continue;
            }
            // 延迟读取的插件需要记录下来
            if (p.isWaitForRead()) {
                // Recorded by folder name so that readPluginsWaitForRead can find the file again.
                pluginsFoldersWaitForRead.add(file.getName());
            }

            // Because equality is by id, a later folder whose plugin has the same id as one
            // already held is not added; the first one found stays.
            if (!p.isHidden()) {
                plugins.add(p);
            }
            // Hidden plugins are still started, so their classes are available even though they
            // are not listed.
            p.start(curEnv);
        }

        // Listeners are notified once, after every folder has been handled.
        GeneralContext.firePluginReadListener();
    }

    /**
     * 获取所有安装的插件(包括活动和非活动)
     *
     * @return 插件
     */
    public Plugin[] getInstalled() {
        // A snapshot array; changing it does not change the loader's set.
        return plugins.toArray(new Plugin[plugins.size()]);
    }

    /**
     * 判断一个插件是否安装了(不一定活动)
     *
     * @param p 指定的插件
     * @return 已安装则返回true
     */
    public boolean isInstalled(Plugin p) {
        // Checks by id through Plugin.equals, so any object with the same id counts as installed.
        return plugins.contains(p);
    }

    /**
     * Linear scan; returns null when no plugin has that id.
     */
    public Plugin getPluginById(String pluginID) {
        for (Plugin plugin : plugins) {
            if (ComparatorUtils.equals(plugin.getId(), pluginID)) {
                return plugin;
            }
        }
        return null;
    }

    /**
     * Emits only the id and version of each plugin, in the set's iteration order.
     */
    public String pluginsToString() throws Exception {
        JSONArray pluginsJSON = new JSONArray();
        for (Plugin plugin : plugins) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", plugin.getId());
            jsonObject.put("version", plugin.getVersion());
            pluginsJSON.put(jsonObject);
        }
        return pluginsJSON.toString();
    }

    /**
     * Removes only from this in-memory set; the plugin folder is not touched.
     */
    public void deletePlugin(Plugin plugin) {
        plugins.remove(plugin);
    }

    /**
     * 该方法为空
     *
     * @param reader 读取器
     */
    public void readXML(XMLableReader reader) {
    }

    /**
     * 该方法为空
     *
     * @param writer 写入器
     */
    public void writeXML(XMLPrintWriter writer) {
    }
}
