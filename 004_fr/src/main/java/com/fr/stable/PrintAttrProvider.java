/*
 * Extends XMLable with the tag PrintAttrProvider and has one boolean is/set pair each for Flash,
 * Flash fit-to-paper, PDF, applet and native printing.
 */
package com.fr.stable;

import com.fr.stable.xml.XMLable;

/**
 * 提供打印，工具包的辅助操作接口
 *
 */
public interface PrintAttrProvider extends XMLable {

	/**
	 * 当前接口的XML标签
	 */
	public static final String XML_TAG = "PrintAttrProvider";

	/**
	 * 是否默认启动Flash打印
	 */
	public boolean isPopupFlashPrint();

	/**
	 * 设置默认flash打印
	 */

	public void setPopupFlashPrint(boolean popupFlashPrint);

	/**
	 * 是否页面自适应
	 */
	public boolean isFlashFitPaper();

	/**
	 * 设置页面自适应
	 */
	public void setFlashFitPaper(boolean flashFitPaper);

	/**
	 * 默认PDF打印
	 */

	public boolean isPopupPdfPrint();

	/**
	 * 设置默认PDF打印
	 */

	public void setPopupPdfPrint(boolean popupPdfPrint);

	/**
	 *默认applet打印
	 */
	public boolean isPopupAppletPrint();

	/**
	 * 设置默认applet打印
	 */
	public void setPopupAppletPrint(boolean popupAppletPrint);

	/**
	 * Native printing uses the same is/set pair as the other modes.
	 */
	public boolean isPopupNativePrint();

	public void setPopupNativePrint(boolean popupNativePrint);
}
