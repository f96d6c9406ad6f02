/*
 * Describes one installed plugin. It fills its metadata and extension points from the plugin's XML
 * descriptor through readXML, reports it as JSON or as an HTML page, and can rewrite the active
 * flag back into the descriptor file. Reading the active element immediately puts the plugin
 * folder on the class path, before any later extension elements load classes from it. Each
 * extension element is handed to a provider found through StableFactory, and the provider fills
 * one of the name lists kept here. Identity, for equals and hashCode, rests on the id alone.
 */
package com.fr.plugin;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.TemplateUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.json.JSONParser;
import com.fr.stable.ExtClasspathLoader;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.plugin.ExtraChartDesignClassManagerProvider;
import com.fr.stable.plugin.ExtraChartTypeClassManagerProvider;
import com.fr.stable.plugin.ExtraDesignClassManagerProvider;
import com.fr.stable.plugin.ExtraFormClassManagerProvider;
import com.fr.stable.plugin.ExtraPlatformClassManagerProvider;
import com.fr.stable.plugin.ExtraReportClassManagerProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * FR Plugin facility.
 */
public class Plugin implements XMLable, JSONParser {
    /**
     * Separator used by toJSONObject to flatten each extension-name list into one string; for
     * example, a list holding A and B becomes "A,B".
     */
    private static final String COL = ",";
    // 插件属性
    private String id;
    /**
     * The descriptive text fields below are the ones searched by match; id, name, version and
     * envVersion must be non-empty for isValidate.
     */
    private String name;
    private String version;
    private String envVersion;
    private String nodeName;
    private String requiredJarTime;
    private String md5Key;
    private String vendor;
    private String description;
    private String changeNotes;
    private boolean active;
    private boolean hidden;
    /**
     * Set while reading the platform extension when no platform provider is registered yet; the
     * loader then records the folder so it can be read again later.
     */
    private boolean waitForRead;
    // 扩展的接口
    private List<String> extraInterfaceList = new ArrayList<String>();
    /**
     * Each list receives names from the matching provider's readXML and is only filled while the
     * plugin is active.
     */
    private List<String> extraDesignInterfaceList = new ArrayList<String>();
    private List<String> extraReportInterfaceList = new ArrayList<String>();
    private List<String> extraFormInterfaceList = new ArrayList<String>();
    private List<String> extraPlatformInterfaceList = new ArrayList<String>();
    private List<String> extraChartInterfaceList = new ArrayList<String>();
    private List<String> extraChartDesignInterfaceList = new ArrayList<String>();
    //移动文件
    private List<PluginEmbFile> pluginEmbFiles = new ArrayList<PluginEmbFile>();

    /**
     * 构造函数
     */
    public Plugin() {
        // A random UUID gives each plugin built without a folder name a distinct nodeName, so two
        // such plugins never share a class path folder.
        this(UUID.randomUUID().toString());
    }

    /**
     * 构造函数
     */
    public Plugin(String nodeName) {
        // nodeName is the folder under "plugins" that start adds to the class path; the loader
        // passes the plugin's folder name here.
        this.nodeName = nodeName;
    }

    /**
     * Holds the build time this plugin requires; isJarExpired fills it with the running build
     * number when it is still null.
     */
    public String getRequiredJarTime() {
        return requiredJarTime;
    }

    public void setRequiredJarTime(String requiredJarTime) {
        this.requiredJarTime = requiredJarTime;
    }

    /**
     * 获取插件ID
     *
     * @return ID
     */
    public String getId() {
        return id;
    }

    /**
     * 设置插件ID
     *
     * @param id ID
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 获取名字
     *
     * @return 名字
     */
    public String getName() {
        return name;
    }

    /**
     * 设置名字
     *
     * @param name 名字
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 获取版本号
     *
     * @return 版本号
     */
    public String getVersion() {
        return version;
    }

    /**
     * 设置版本号
     *
     * @param version 版本号
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * 获取环境版本号
     *
     * @return 版本号
     */
    public String getEnvVersion() {
        return envVersion;
    }

    /**
     * 设置环境版本号
     *
     * @param envVersion 版本号
     */
    public void setEnvVersion(String envVersion) {
        this.envVersion = envVersion;
    }

    /**
     * 获取md5Key
     *
     * @return md5Key
     */
    public String getMd5Key() {
        return md5Key;
    }

    /**
     * 设置Md5key
     *
     * @param md5Key MD5KEY
     */
    public void setMd5Key(String md5Key) {
        this.md5Key = md5Key;
    }

    /**
     * 是否活动
     *
     * @return 是否活动
     */
    public boolean isActive() {
        return active;
    }

    /**
     * 设置是否可用
     *
     * @param active 可用
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * 判断是否隐蔽,隐蔽则不在插件管理中显示
     *
     * @return 隐蔽则返回true
     */
    public boolean isHidden() {
        return hidden;
    }

    /**
     * 获取供应商
     *
     * @return 供应商
     */
    public String getVendor() {
        return vendor;
    }

    /**
     * 设置供应商
     *
     * @param vendor 供应商
     */
    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    /**
     * 获取描述信息
     *
     * @return 描述信息
     */
    public String getDescription() {
        return description;
    }

    /**
     * 设置描述信息
     *
     * @param description 描述信息
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 获取修改日志
     *
     * @return 修改日志
     */
    public String getChangeNotes() {
        return changeNotes;
    }

    /**
     * 设置修改日志
     *
     * @param changeNotes 修改日志
     */
    public void setChangeNotes(String changeNotes) {
        this.changeNotes = changeNotes;
    }

    /**
     * 获取nodeName
     *
     * @return node名字
     */
    public String getNodeName() {
        // Builds the name from the id rather than returning the nodeName field; for id "abc" the
        // result is "plugin-abc".
        return StableUtils.join(new String[]{"plugin", id}, "-");
    }

    /**
     * 返回该插件是否含有需要查找的keyword
     *
     * @param keyword keyword
     * @return 有则返回true
     */
    public boolean match(String keyword) {
        // True when the keyword occurs in any one of the seven text fields, checked in order and
        // stopping at the first hit.
        return StringUtils.contains(id, keyword)
                || StringUtils.contains(name, keyword)
                || StringUtils.contains(version, keyword)
                || StringUtils.contains(envVersion, keyword)
                || StringUtils.contains(vendor, keyword)
                || StringUtils.contains(description, keyword)
                || StringUtils.contains(changeNotes, keyword);
    }

    /**
     * 是否有效(ID,名字,版本,兼容版本均不为空)
     *
     * @return 有效返回true
     */
    public boolean isValidate() {
        // All four of id, name, version and environment version must be non-empty; a missing
        // vendor or description does not affect the result.
        return StringUtils.isNotEmpty(id)
                && StringUtils.isNotEmpty(name)
                && StringUtils.isNotEmpty(version)
                && StringUtils.isNotEmpty(envVersion);
    }

    /**
     * 插件要求的jar包时间是否晚于当前jar包
     * @return 插件的jar包过期返回true, 否则返回false
     */
    public boolean isJarExpired() {
        //dev环境的不作过期判断
        if (ComparatorUtils.equals(Inter.getLocText("FR-Basic_About_No_Build"), GeneralUtils.readBuildNO())) {
            // When the running build number equals the localized "no build" text, the jar is never
            // treated as expired.
            return false;
        }

        // Writing the build number into the field means a missing requirement compares equal to
        // the running jar, giving a difference of zero, which is not expired; the field keeps that
        // value afterwards.
        if (requiredJarTime == null) {
            //未指定时按当前jar包时间处理
            requiredJarTime = GeneralUtils.readBuildNO();
        }

        // Parses both build strings as dates and subtracts them in seconds; if the required build
        // is one day later than the running one, the result is 86400, which is greater than zero,
        // so the jar counts as expired.
        return DateUtils.subtractDate(
                DateUtils.string2Date(requiredJarTime, false),
                DateUtils.string2Date(GeneralUtils.readBuildNO(), false),
                "s") > 0;
    }

    /**
     * Read by PluginLoader after parsing to decide whether this plugin's folder must be read
     * again.
     */
    public boolean isWaitForRead() {
        return waitForRead;
    }

    public void setWaitForRead(boolean waitForRead) {
        this.waitForRead = waitForRead;
    }

    /**
     * 转成JSON.
     *
     * @return 对象的JSON对象.
     */
    public JSONObject toJSONObject() {
        // Keys here are lower-case without hyphens, for example "envversion" and "jartime", while
        // parseJSON reads its own set of key names.
        JSONObject jo = new JSONObject();
        try {
            jo.put("id", id);
            jo.put("name", name);
            jo.put("version", version);
            jo.put("envversion", envVersion);
            jo.put("description", description);
            jo.put("changenotes", changeNotes);
            jo.put("vendor", vendor);
            jo.put("jartime", requiredJarTime);
            // An empty list yields an empty joined string.
            jo.put("extra", StableUtils.join(extraInterfaceList, COL));
            jo.put("report", StableUtils.join(extraReportInterfaceList, COL));
            jo.put("form", StableUtils.join(extraFormInterfaceList, COL));
            jo.put("design", StableUtils.join(extraDesignInterfaceList, COL));
            jo.put("platform", StableUtils.join(extraPlatformInterfaceList, COL));
            jo.put("chart", StableUtils.join(extraChartInterfaceList, COL));
            jo.put("chartdesign", StableUtils.join(extraChartDesignInterfaceList, COL));

        } catch (JSONException e) {
            // A put failure is logged and the partly filled object is still returned.
            FRLogger.getLogger().error(e.getMessage(), e);
        }

        return jo;
    }

    /**
     * 启动插件
     *
     * @param env 环境
     */
    public void start(Env env) {
        // Inactive plugins contribute nothing to the class path.
        if (!active) {
            return;
        }

        // Resolves the folder as <env path>/plugins/<nodeName> and adds it to the class path.
        ExtClasspathLoader.loadClasspath(StableUtils.pathJoin(env.getPath(), "plugins", nodeName));
    }

    /**
     * 读取 xml
     * 基本信息, 扩展点
     *
     * @param reader 读取器
     */
    public void readXML(XMLableReader reader) {
        // Called once per element by the reader; each tag sets a single field or delegates to one
        // extension reader.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            try {
                if ("id".equals(tagName)) {
                    this.id = reader.getElementValue();
                } else if ("name".equals(tagName)) {
                    this.name = reader.getElementValue();
                } else if ("active".equals(tagName)) {
                    // Only the exact text "yes" activates the plugin. Because every extension
                    // reader returns at once when the plugin is inactive, the active element must
                    // come before the extension elements in the file, or those extensions are
                    // skipped.
                    this.active = "yes".equals(reader.getElementValue());
                    // 扩展点读取时即装载类, 插件的类路径须在此之前加入
                    start(FRContext.getCurrentEnv());
                } else if ("hidden".equals(tagName)) {
                    this.hidden = "yes".equals(reader.getElementValue());
                } else if ("version".equals(tagName)) {
                    this.version = reader.getElementValue();
                } else if ("env-version".equals(tagName)) {
                    this.envVersion = reader.getElementValue();
                } else if ("vendor".equals(tagName)) {
                    this.vendor = reader.getElementValue();
                } else if ("description".equals(tagName)) {
                    this.description = reader.getElementValue();
                } else if ("change-notes".equals(tagName)) {
                    this.changeNotes = reader.getElementValue();
                } else if ("jartime".equals(tagName)) {
                    this.requiredJarTime = reader.getElementValue();
                    // 插件扩展点的读取
                } else if ("extra-core".equals(tagName)) {
                    readExtraCore(reader);
                } else if ("extra-report".equals(tagName)) {
                    readExtraReport(reader);
                } else if ("extra-form".equals(tagName)) {
                    readExtraForm(reader);
                } else if ("extra-designer".equals(tagName)) {
                    readExtraDesigner(reader);
                } else if ("extra-platform".equals(tagName)) {
                    readExtraPlatform(reader);
                } else if ("extra-chart".equals(tagName)) {
                    readExtraChart(reader);
                } else if ("extra-chart-designer".equals(tagName)) {
                    readExtraChartDesigner(reader);
                } else if ("move-after-install".equals(tagName)) {
                    readEmbFileInfo(reader);
                } else if ("md5-key".equals(tagName)) {
                    this.md5Key = reader.getElementValue();
                }
            } catch (Throwable e) {
                // Any failure while reading an element, including linkage errors thrown by loaded
                // classes, deactivates the plugin.
                setActive(false);
                try {
                    // Persists the deactivated state through the environment; a failure while
                    // writing is deliberately swallowed so that the logging below still runs.
                    FRContext.getCurrentEnv().writePlugin(this);
                } catch (Exception ignored) {
                }
                // The log line joins the localized message, the plugin name and the cause's
                // message.
                FRLogger.getLogger().error(Inter.getLocText("FR-Designer-Failed_to_load_the_plugin") + getName() + e.getMessage());
            }
        }
    }

    // 读取移动库文件信息
    private void readEmbFileInfo(XMLableReader reader) {
        // Embedded files are recorded only for active plugins, so moveEmbFile does nothing for an
        // inactive one.
        if (!active) {
            return;
        }

        // The nested reader visits each child of the move-after-install element, and every child
        // becomes one PluginEmbFile.
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    // PluginEmbFile.readXML keeps its values only when the child's tag is "File";
                    // other children still add an entry, but that entry has an empty name and
                    // operate ignores it.
                    PluginEmbFile embFile = new PluginEmbFile();
                    embFile.readXML(reader);
                    Plugin.this.pluginEmbFiles.add(embFile);
                }
            }
        });
    }

    // 读取Chart设计扩展信息
    private void readExtraChartDesigner(XMLableReader reader) {
        // The same pattern repeats in every extension reader: return unless active, then pass each
        // child element to a provider that appends names to this plugin's list.
        if (!active) {
            return;
        }

        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    // When no chart-design provider is registered, the child is skipped without
                    // any record or retry.
                    ExtraChartDesignClassManagerProvider extraProvider =
                            StableFactory.getStaticMarkedInstanceObjectFromClass("ExtraChartDesignClassManagerProvider", ExtraChartDesignClassManagerProvider.class);
                    if (extraProvider != null) {
                        extraProvider.readXML(reader, extraChartDesignInterfaceList);
                    }
                }
            }
        });
    }

    // 读取chart扩展信息.
    private void readExtraChart(XMLableReader reader) {
        if (!active) {
            return;
        }

        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    ExtraChartTypeClassManagerProvider extraProvider =
                            StableFactory.getStaticMarkedInstanceObjectFromClass("ExtraChartTypeClassManagerProvider", ExtraChartTypeClassManagerProvider.class);
                    if (extraProvider != null) {
                        extraProvider.readXML(reader, extraChartInterfaceList);
                    }
                }
            }
        });
    }

    // 读取Platform扩展点信息
    private void readExtraPlatform(XMLableReader reader) {
        if (!active) {
            return;
        }

        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    ExtraPlatformClassManagerProvider extraProvider =
                            StableFactory.getStaticMarkedInstanceObjectFromClass("ExtraPlatformClassManagerProvider", ExtraPlatformClassManagerProvider.class);
                    if (extraProvider != null) {
                        extraProvider.readXML(reader, extraPlatformInterfaceList);
                    } else {
                        // Unlike the other providers, a missing platform provider flags the plugin
                        // for a deferred read instead of dropping the extension.
                        Plugin.this.setWaitForRead(true);
                    }
                }
            }
        });
    }

    // 读取Designer扩展点信息
    private void readExtraDesigner(XMLableReader reader) {
        if (!active) {
            return;
        }

        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    ExtraDesignClassManagerProvider extraProvider =
                            StableFactory.getStaticMarkedInstanceObjectFromClass("ExtraDesignClassManagerProvider", ExtraDesignClassManagerProvider.class);
                    if (extraProvider != null) {
                        extraProvider.readXML(reader, extraDesignInterfaceList);
                    }
                }
            }
        });
    }

    // 读取Report扩展点信息
    private void readExtraReport(XMLableReader reader) {
        if (!active) {
            return;
        }

        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    ExtraReportClassManagerProvider extraProvider =
                            StableFactory.getStaticMarkedInstanceObjectFromClass("ExtraReportClassManagerProvider", ExtraReportClassManagerProvider.class);
                    if (extraProvider != null) {
                        extraProvider.readXML(reader, extraReportInterfaceList);
                    }
                }
            }
        });
    }

    // 读取表单扩展点信息
    private void readExtraForm(XMLableReader reader) {
        if (!active) {
            return;
        }

        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    ExtraFormClassManagerProvider extraProvider =
                            StableFactory.getStaticMarkedInstanceObjectFromClass("ExtraFormClassManagerProvider", ExtraFormClassManagerProvider.class);
                    // A missing form provider skips only the current child; later children look
                    // the provider up again.
                    if (extraProvider == null) {
                        return;
                    }
                    extraProvider.readXML(reader, extraFormInterfaceList);
                }
            }
        });
    }

    // 读取核心扩展点信息
    private void readExtraCore(XMLableReader reader) {
        if (!active) {
            return;
        }

        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    // Core extensions go straight to the ExtraClassManager singleton rather than
                    // through a StableFactory lookup, so they do not depend on a provider being
                    // registered.
                    ExtraClassManager.getInstance().readXML(reader, extraInterfaceList);
                }
            }
        });
    }

    /**
     * 写 xml
     *
     * @param writer 写入器
     */
    public void writeXML(XMLPrintWriter writer) {
        // 该方法不做具体实现
    }

    /**
     * active改变用到
     *
     * @param inputFile 文件
     * @throws Exception
     */
    public void modifyActive(File inputFile) throws Exception {
        // Rewrites the descriptor file in place so that every active element carries this object's
        // current flag.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // 不解析外部实体
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        // With both external-entity features off and entity expansion disabled, the parser does
        // not fetch external entities while reading the file.
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setExpandEntityReferences(false);
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document doc = db.parse(inputFile); //生成这个xml文档对象
        // Every element named active is updated, wherever it appears in the document.
        NodeList activeNode = doc.getElementsByTagName("active");
        for (int i = 0; i < activeNode.getLength(); i++) {
            Element activeElement = (Element) activeNode.item(i);
            // Writes "yes" or "no", the same two values readXML interprets.
            activeElement.setTextContent(this.active ? "yes" : "no");
        }

        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer t = tf.newTransformer();
        DOMSource dos = new DOMSource(doc);
        t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        // Opening the stream truncates the original file before the transform writes into it; the
        // finally block closes the stream even when the transform fails.
        FileOutputStream fos = new FileOutputStream(inputFile);
        try {
            t.transform(dos, new StreamResult(fos));
        } finally {
            fos.close();
        }
    }

    /**
     * Pairs each localized label with this plugin's value under fixed keys such as "name" and
     * "name_value", then renders the bundled plugin.html template with them.
     */
    public String toHTML() {
        String fr_name = Inter.getLocText("FR-Plugin-Plugin_Name");
        String fr_name_value = name;
        String fr_version = Inter.getLocText("FR-Plugin-Plugin_Version");
        String fr_version_value = version;
        String fr_env_version = Inter.getLocText("FR-Plugin-Start_Version");
        String fr_env_version_value = envVersion;
        String fr_vendor = Inter.getLocText("FR-Plugin_Developer");
        String fr_vendor_value = vendor;
        String fr_description = Inter.getLocText("FR-Plugin-Function_Description");
        String fr_des_value = description;
        String fr_changenotes = Inter.getLocText("FR-Plugin-Update_Log");
        String fr_changenotes_value = changeNotes;

        Map map = new HashMap();
        map.put("name", fr_name);
        map.put("name_value", fr_name_value);
        map.put("version", fr_version);
        map.put("version_value", fr_version_value);
        map.put("env", fr_env_version);
        map.put("env_value", fr_env_version_value);
        map.put("dev", fr_vendor);
        map.put("dev_value", fr_vendor_value);
        map.put("fun", fr_description);
        map.put("fun_value", fr_des_value);
        map.put("update", fr_changenotes);
        map.put("update_value", fr_changenotes_value);

        try {
            // The template is loaded from the class path location shown.
            return TemplateUtils.renderTemplate("/com/fr/plugin/plugin.html", map);
        } catch (IOException e) {
            // A template that cannot be read produces an empty page instead of an exception.
            return "";
        }
    }

    /**
     * 获取Hash值 主要用于Hash容器根据插件的ID获取Hash值
     *
     * @return id的Hash值
     */
    public int hashCode() {
        // Hashes the id only, matching equals, so a HashSet treats two plugins with the same id as
        // one entry.
        return this.id.hashCode();
    }

    /**
     * 判断两个插件是否相等(ID相同)
     *
     * @param obj 插件
     * @return 如果相等返回true
     */
    public boolean equals(Object obj) {
        // Two plugins are equal when their ids match, whatever their other fields hold; an object
        // that is not a Plugin is never equal.
        return obj instanceof Plugin && ComparatorUtils.equals(((Plugin) obj).id, this.id);
    }

    /**
     * 克隆
     *
     * @return 返回克隆的对象
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy, so the copy and the original share the same extension
        // lists and embedded-file list.
        return super.clone();
    }

    /**
     * JSON解析
     *
     * @param jo - JSONObject
     */
    public void parseJSON(JSONObject jo) throws Exception {
        // Reads hyphenated keys such as "env-version" and "change-notes", plus "requiredJarTime";
        // the active flag and the extension lists are left unchanged.
        this.id = jo.optString("id");
        this.name = jo.optString("name");
        this.version = jo.optString("version");
        this.envVersion = jo.optString("env-version");
        this.vendor = jo.optString("vendor");
        this.description = jo.optString("description");
        this.changeNotes = jo.optString("change-notes");
        this.requiredJarTime = jo.optString("requiredJarTime");
    }

    /**
     * Applies each recorded embedded-file operation, in the order the elements were read, against
     * the given temporary folder.
     */
    public void moveEmbFile(File tempFile) {
        int poolSize = pluginEmbFiles.size();
        for (int i = 0; i < poolSize; i++) {
            pluginEmbFiles.get(i).operate(tempFile);
        }
    }
}
