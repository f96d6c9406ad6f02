/*
 * Plugin contract returning a UA-compatible string for a Browser; ExtraPlatformClassManager loads
 * it from the XML_TAG element.
 */
package com.fr.fs.fun;

import com.fr.web.Browser;

public interface FSUACompatibleProcessor {
    /**
     * 从xml中读到的插件类名标识
     */
    String XML_TAG = "FSUACompatibleProcessor";

    /**
     * 获得UA
     *
     * @param b 游览器
     */
    String getUACompatible(Browser b);
}
