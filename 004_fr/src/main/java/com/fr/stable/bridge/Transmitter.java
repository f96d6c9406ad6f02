package com.fr.stable.bridge;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * web下文件解析转义
 */
public interface Transmitter {

    /**
     * 文件解析路径
     */
    String transmit(HttpServletRequest req, HttpServletResponse res, final String[] filePath);

}
