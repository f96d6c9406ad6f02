/*
 * Describes one cluster node: its IP, port, service name and web app name, and flags marking it as
 * the local node (isSelf) or the main node (isMain). readXML and writeXML convert it to and from a
 * ClusterService element, with the flags as attributes and the other values as child elements.
 * ClusterConfigManager builds its service list from these objects and matches them by name, flag,
 * or IP and port.
 */
package com.fr.file;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class ClusterService implements XMLable {
    /**
     * Kept as the trimmed text read from XML; null until set, and port is compared as text, not as
     * a number.
     */
    private String ip = null;
    private String port = null;
    
    private String serviceName = null;

    private String WebAppName = null;
    
    /**
     * Both default to false when the attribute is absent.
     */
    private boolean isSelf = false;
    private boolean isMain = false;
    
	/**
	 * @return the isSelf
	 */
	public boolean isSelf() {
		return isSelf;
	}
	/**
	 * @param isSelf the isSelf to set
	 */
	public void setSelf(boolean isSelf) {
		this.isSelf = isSelf;
	}
	/**
	 * @return the isMain
	 */
	public boolean isMain() {
		return isMain;
	}
	/**
	 * @param isMain the isMain to set
	 */
	public void setMain(boolean isMain) {
		this.isMain = isMain;
	}
	/**
	 * @return the ip
	 */
	public String getIp() {
		return ip;
	}
	/**
	 * @param ip the ip to set
	 */
	public void setIp(String ip) {
		this.ip = ip;
	}
	/**
	 * @return the port
	 */
	public String getPort() {
		return port;
	}
	/**
	 * @param port the port to set
	 */
	public void setPort(String port) {
		this.port = port;
	}

	/**
	 * @return the serviceName
	 */
	public String getServiceName() {
		return serviceName;
	}
	/**
	 * @param serviceName the serviceName to set
	 */
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	/**
     * 读取XML
     *
     * @param reader
     */
    public void readXML(XMLableReader reader) {
        // Attributes and child nodes arrive in separate calls, so one call handles either the
        // flags or a single child element.
        if (reader.isAttr()) {
            this.setSelf(reader.getAttrAsBoolean("isSelf", false));
            this.setMain(reader.getAttrAsBoolean("isMain", false));
        } else if (reader.isChildNode()) {
            String tag = reader.getTagName();
            // Child values are trimmed; a missing element value leaves the field unchanged.
            if ("ip".equals(tag)) {
                String ip = reader.getElementValue();
                if (ip != null) {
                    this.setIp(ip.trim());
                }
            } else if ("port".equals(tag)) {
                String port = reader.getElementValue();
                if (port != null) {
                    this.setPort(port.trim());
                }
            } else if ("ServiceName".equals(tag)){
            	String serviceName = reader.getElementValue();
                if(serviceName != null) {
                	this.setServiceName(serviceName.trim());
                }
            } else if ("WebAppName".equals(tag)){
            	String webAppName = reader.getElementValue();
                if(webAppName != null){
                	this.setWebAppName(webAppName.trim());
                }
            }
        }
    }

    /**
     * 写入XML
     *
     * @param writer
     */
    public void writeXML(XMLPrintWriter writer) {
        // Tag names match those readXML checks, including the lowercase ip and port, so a written
        // service reads back with the same values.
        writer.startTAG("ClusterService")
            .attr("isSelf", isSelf)
            .attr("isMain", isMain)
            .startTAG("ServiceName").textNode(serviceName).end()
            .startTAG("ip").textNode(ip).end()
            .startTAG("port").textNode(port).end()
            .startTAG("WebAppName").textNode(WebAppName).end()
            .end();
    }
    
    /**
     * Uses Object.clone, a shallow field-by-field copy; the fields are immutable strings and
     * booleans.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

	/**
	 * @return the webAppName
	 */
	public String getWebAppName() {
		return WebAppName;
	}

	/**
	 * @param webAppName the webAppName to set
	 */
	public void setWebAppName(String webAppName) {
		WebAppName = webAppName;
	}
}
