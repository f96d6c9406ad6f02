/*
 * Keeps one process-wide chart style manager holding named preview styles, the current style name
 * and the map API keys, loaded from and saved to an XML resource. getProviderInstance builds it
 * lazily. Depending on the cluster state, the manager is either a local instance read from the
 * file or an RPC proxy to the main service. An environment-change listener clears the shared
 * reference, so the next access rebuilds and rereads it. readXML and writeXML use the same layout:
 * a CPSattr element for the current style, then one OnePreStyle element per named style.
 */
package com.fr.base;

import com.fr.cluster.rpc.RPC;
import com.fr.file.BaseClusterHelper;
import com.fr.file.XMLFileManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.Inter;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.ListMap;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

public class ChartPreStyleServerManager extends XMLFileManager implements XMLReadable,
		XMLWriter, ChartPreStyleManagerProvider {
	/**
	 * Root element name opened by writeXML.
	 */
	private static final String XML_TAG = "ChartPreStyleServerManager";        //xml节点

    /**
     * Shared manager returned by getProviderInstance. It may be a local instance or an RPC proxy,
     * and it is set back to null on an environment change.
     */
    private static ChartPreStyleManagerProvider styleManager = null;
	private ListMap preStyleMap = new ListMap();
	private String currentStyle = "";
    private Object styleEditing;
	/**
	 * Both keys are seeded up front because the setters only overwrite keys that already exist.
	 * Without the seeding, the setters would do nothing and the getters would return "".
	 */
	private HashMap gisMapKeys = new HashMap(){
		{
			put("baiduKey", "");
			put("googleKey","");
		}		
	};
	/**
	 * True selects the Baidu source and false the Google source; each source getter checks this
	 * flag.
	 */
	private boolean gisType = true; // gis类型, 默认为百度
	
	static{
		// Registered once, when the class loads, so that every later environment switch drops the
		// cached manager.
		GeneralContext.addEnvChangedListener(new EnvChangedListener() {
			public void envChanged() {
				ChartPreStyleServerManager.envChanged();
			}
		});
	}

	/**
	 * 返回一个ChartPreStyleManager实例
	 * 
	 * @return 返回ChartPreStyleManager实例
	 */
	public static synchronized ChartPreStyleServerManager getInstance() {
        return (ChartPreStyleServerManager ) getProviderInstance();
	}
    /**
     * 具体实现单例模式的代码
     * @return ChartPreStyleManagerProvider
     */
    public static synchronized ChartPreStyleManagerProvider getProviderInstance() {
        // Building happens under the class lock, so threads that call at the same time get one
        // manager.
        if (styleManager == null) {
            readChartPreStyle();
        }
        return styleManager;
    }
	/**
	 * 添加多个预览
	 */
	public void putPreStyle(String key, Object preStyle) {
		this.preStyleMap.put(key, preStyle);
	}

	/**
	 * 设置当前预览
	 */
	public void setCurrentStyle(String styleName) {
		this.currentStyle = styleName;
	}

	/**
	 * 获取当前预览
	 */
	public String getCurrentStyle() {
		return this.currentStyle;
	}

	/**
	 * 设置编辑的图表定义
	 */
	public void setStyleEditing(Object preStyle) {
		this.styleEditing = preStyle;
	}
    
    /**
     * 返回编辑的图表定义
     */
    public Object getStyleEditing(){
        return styleEditing;
    }


	/**
	 * 返回已保存的图表定义
	 */
	public Iterator names() {
		return this.preStyleMap.keySet().iterator();
	}

	/**
	 * 返回ChartPreStyle中的某个对象
	 */
	public Object getPreStyle(Object key) {
		// A missing key gives null, the same as a stored null value.
		return this.preStyleMap.containsKey(key) ?
                this.preStyleMap.get(key) : null;
	}

	/**
	 * ChartPreStyle中是否含有该key
	 */
	public boolean containsName(Object key) {
		return this.preStyleMap.containsKey(key);
	}

    
    /**
     * 默认的图表定义
     */
    public Object getDefaultPreStyle(){
        // The default is the style named by the current style name. If no stored style has that
        // name, it is null.
        return getPreStyle(getCurrentStyle());
    }
    
    /**
     * EnvChangedListener回调的时候,设成null
     */
    private synchronized static void envChanged() {
        // The next getProviderInstance call builds a new manager and loads the file again.
        styleManager = null;
    }

    /**
     * 读取ChartPreStyle资源
     */
    private static void readChartPreStyle() {
        if (styleManager == null) {
            // isClusterMember also creates the manager. When it returns true, the manager is a
            // remote proxy, and the file is not loaded locally.
            if (isClusterMember()) {
                return;
            }
        }
        // Clearing before reading keeps only the styles found in the file.
        styleManager.clearPreStyles();
        styleManager.readXMLFile();
    }

    private synchronized static boolean isClusterMember() {
    	// State 0 makes the manager an RPC proxy to the main service and returns true. State 1
    	// creates a local manager and registers it as an RPC skeleton so that other nodes can call
    	// it. Any other state creates a plain local manager.
    	switch(BaseClusterHelper.getClusterState()){
    		
    		case 0:
                String mainServiceIP = BaseClusterHelper.getMainServiceIP(); 
                styleManager = (ChartPreStyleManagerProvider) RPC.getProxy(ChartPreStyleServerManager.class, mainServiceIP);
                return true;   

    		case 1:
	            styleManager = new ChartPreStyleServerManager(); // 服务端用rpc
	            RPC.registerSkeleton(styleManager);
	            return false;
    		default:
    	            styleManager = new ChartPreStyleServerManager();
    	            return false;
    		}
            
    }

	public void clearPreStyles() {
		this.preStyleMap.clear();
	}

    /**
     * 文件名
     */
    public String fileName() {
        // Name of the XML resource that holds the chart styles.
        return "chartPreStyle.xml";
    }

    /**
     * 百度地图Key和谷歌地图Key
     */
    public HashMap getGisMapKeys() {
    	return gisMapKeys;
    }
    public String getBaiduKey() {        
    	if (gisMapKeys.containsKey("baiduKey")){
    		return (String) gisMapKeys.get("baiduKey");
    	}
        return "";
    }
    public void setBaiduKey(String baiduKey) {
    	if (gisMapKeys.containsKey("baiduKey")){
    		gisMapKeys.put("baiduKey", baiduKey);
    	}        
    }
    public String getGoogleKey() {
    	if (gisMapKeys.containsKey("googleKey")){
    		return (String) gisMapKeys.get("googleKey");
    	}
        return "";
    }
    public void setGoogleKey(String googleKey) {
    	if (gisMapKeys.containsKey("googleKey")){
    		gisMapKeys.put("googleKey", googleKey);
    	}
    }
    public String getBaiduSource(){
    	String baiduKey = getBaiduKey();
    	
    	// The script tag is returned only when a Baidu key is set and gisType is true. Building it
    	// clears the key, so with key "k" the first call returns a tag containing "k" and the next
    	// call returns "".
    	if(StringUtils.isBlank(baiduKey) || !gisType){
    		return "";
    	} else {
    		String url="http://api.map.baidu.com/api?v=2.0&ak=" + baiduKey; 
    		String source = "<script type=\"text/javascript\" src=\"" + url + "\"></script>";
    		setBaiduKey("");
    		return source;
    	}
    }
    public String getGoogleSource(){
    	String googleKey = getGoogleKey();
    	// Mirrors the Baidu source but needs gisType to be false. The key is also cleared after
    	// one use.
    	if(StringUtils.isBlank(googleKey) || gisType){
    		return "";
    	} else {
    		String url="http://maps.googleapis.com/maps/api/js?key=" + googleKey + "&sensor=false"; 
    		String source = "<script type=\"text/javascript\" src=\"" + url + "\"></script>";
    		setGoogleKey("");
    		return source;
    	}
    }
    /**
     * 设置gis图类型, baidu:true,google:false
     * @param gisType
     */
    public void setGisType(boolean gisType) {
		this.gisType = gisType;
	}
	/**回写图表样式文件*/
    public void writerPreChartStyle() {
        Env currentEnv = FRContext.getCurrentEnv();
        // Without a current environment there is nowhere to write, so the method returns without
        // saving.
        if (currentEnv == null) {
            return;
        }
        try {
            // Writes the shared manager, not necessarily this instance. I/O errors are logged with
            // a localised message and other errors with their own message.
            currentEnv.writeResource(styleManager);
        } catch (IOException e) {
            FRLogger.getLogger().error(
                    Inter.getLocText(new String[]{"Chart", "Style", "Failed"}));
        } catch (Exception e) {
        	FRContext.getLogger().error(e.getMessage());
        }
    }

	///////////////////////读写xml的部分///////////////////////////////////////////

	/**
	 * 导入
	 * 
	 * @param in
	 *            输入流
	 * 
	 * @throws java.lang.Exception
	 */
	public synchronized static void readInputStream(InputStream in)
			throws Exception {
		// Makes sure the shared manager exists, replaces its styles with those parsed from the
		// stream, then saves them. Any exception goes to the caller.
		getProviderInstance();
		styleManager.clearPreStyles(); // 清空
		XMLTools.readInputStreamXML(styleManager, in);
		GeneralContext.getEnvProvider().writeResource(styleManager);		
	}

	/**
	 * 读取
	 * 
	 * @param reader XMLableReader
	 */
	public void readXML(final XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (ComparatorUtils.equals("CPSattr", tagName)) {
				this.setCurrentStyle(reader.getAttrAsString("currentStyle",
						""));
			} else if (ComparatorUtils.equals("OnePreStyle", tagName)) {
				// The name is read from the outer element before the nested reader runs, because
				// the inner callback sees only the "OnePre" child.
				final String name = reader.getAttrAsString("name",
						"");
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (ComparatorUtils.equals(reader.getTagName(), "OnePre")) {
							XMLable preStyle = GeneralXMLTools
									.readXMLable(reader);
							// Styles with an empty name are skipped, so they never reach the map.
							if (StringUtils.isNotEmpty(name)) {
								ChartPreStyleServerManager.this.putPreStyle(name, preStyle);
							}
						}
					}
				});
			}
		}
	}

	/**
	 * 写入
	 * 
	 * @param writer
	 *            XMLPrintWriter 构造xml流记录
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(ChartPreStyleServerManager.XML_TAG);

		writer.startTAG("CPSattr").attr("currentStyle", this.getCurrentStyle())
				.end();
		if (!this.preStyleMap.isEmpty()){
			Iterator it = this.preStyleMap.keySet().iterator();
			while (it.hasNext()) {
				Object key = it.next();
				writer.startTAG("OnePreStyle").attr("name", key.toString());				
	            // Each stored value is cast to XMLable. readXML stores only XMLable values, but
	            // putPreStyle accepts any object, which would then fail here.
	            GeneralXMLTools.writeXMLable(writer, (XMLable) this.preStyleMap.get(key), "OnePre"); 
				writer.end();
			}
		}		
		writer.end();
	}

	public boolean writeResource() throws Exception {
		// Goes through getProviderInstance, so it may first build and load the shared manager, and
		// it writes that shared manager.
		return FRContext.getCurrentEnv().writeResource(getProviderInstance());
    }
}
