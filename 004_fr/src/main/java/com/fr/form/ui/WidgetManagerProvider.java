/*
 * Declares the widget configuration operations callers use whether the singleton is the local
 * WidgetManager or an RPC proxy to the main node.
 */
package com.fr.form.ui;

import com.fr.base.IconManager;
import com.fr.stable.file.RemoteXMLFileManagerProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;

/**
 * A provider for WidgetManager
 * WidgetManager可能运行在主节点中,也可能运行在从节点中。
 * 如果是主节点,WidgetManager会返回一个新实例
 * 如果是从节点,WidgetManager会返回的是一个代理对象
 * 无论WidgetManager是主节点还是从节点,从方法的客户端(调用方)来看,都是一样的,因此定义此接口,而不定义具体实现
 * @see WidgetManager
 */
public interface WidgetManagerProvider extends RemoteXMLFileManagerProvider {
	
	String fileName();
	
	Iterator getWidgetConfigNameIterator();
	
	IconManager getIconManager();
	
	/**
	 * In WidgetManager this returns a clone of the stored config, or null when the name is
	 * unknown.
	 */
	WidgetConfig getWidgetConfig(String name);
	
	void putWidgetConfig(String name, WidgetConfig conf);
	
	boolean renameWidgetConfig(String oldName, String newName);
	
	void removeWidgetConfig(String name);
	
	void clearAllWidgetConfig();
	
	void readXML(XMLableReader reader);
	
	void writeXML(XMLPrintWriter writer);
	
	
}
