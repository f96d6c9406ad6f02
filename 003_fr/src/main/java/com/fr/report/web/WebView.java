/*
 * Holds three web-view toolbar switches (sort, condition filter, list) and persists each as a
 * child tag with a boolean check attribute. readXML runs for each node: after the superclass
 * handles it, a child with one of the three tag names sets the matching flag. writeXML writes all
 * three tags after the superclass output, so reading them back restores each flag.
 */
package com.fr.report.web;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Web 查看报表的属性配置
 */
public class WebView extends WebContent {

	/**
	 * All three default to true, and readXML also treats a missing check attribute as true, so an
	 * absent attribute keeps the button shown.
	 */
	private boolean isSortFuncCheck = true;//显示排序按钮
	private boolean isConditionFuncCheck = true;//显示条件过滤按钮
	private boolean isListFuncCheck = true;//显示列表按钮
	
	public boolean isSortFuncCheck() {
		return isSortFuncCheck;
	}
	
	public void setIsSortFuncCheck(boolean sortFuncCheck) {
		isSortFuncCheck = sortFuncCheck;
	}
	
	public boolean isConditionFuncCheck() {
		return isConditionFuncCheck;
	}

	public void setIsConditionFuncCheck(boolean isConditionFuncCheck) {
		this.isConditionFuncCheck = isConditionFuncCheck;
	}

	public boolean isListFuncCheck() {
		return isListFuncCheck;
	}

	public void setIsListFuncCheck(boolean isListFuncCheck) {
		this.isListFuncCheck = isListFuncCheck;
	}

	/**
	 *	Reads the xml.
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		
		// The superclass's own child tags also arrive here; only these three exact, case-sensitive
		// names are matched, and any other tag is ignored.
		if (reader.isChildNode()) {
			if (reader.getTagName().equals("SortFuncCheck")) {
				setIsSortFuncCheck(reader.getAttrAsBoolean("check",true));				
			} else if (reader.getTagName().equals("ConditionFuncCheck")) {
				setIsConditionFuncCheck(reader.getAttrAsBoolean("check", true));
			} else if (reader.getTagName().equals("ListFuncCheck")) {
				setIsListFuncCheck(reader.getAttrAsBoolean("check", true));
			}
		}
	}

	/**
	 *	Writes the xml.
	 */
	public void writeXML(XMLPrintWriter writer){
		super.writeXML(writer);
		
		// Every tag carries check explicitly, even when the value is the default true.
		writer.startTAG("SortFuncCheck");
		writer.attr("check", isSortFuncCheck);
		writer.end();
		
		writer.startTAG("ConditionFuncCheck");
		writer.attr("check", isConditionFuncCheck);
		writer.end();
		
		writer.startTAG("ListFuncCheck");
		writer.attr("check", isListFuncCheck);
		writer.end();
		
	}
}
