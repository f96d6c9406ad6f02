/*
 * Declares the operations of the custom function manager that callers, local or over RPC, use: the
 * file name, index-based access to the definition list, and XML reading and writing.
 */
package com.fr.file;

import com.fr.stable.file.RemoteXMLFileManagerProvider;
import com.fr.stable.script.FunctionDef;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 自定义函数管理器
 *
 */
public interface FunctionManagerProvider extends RemoteXMLFileManagerProvider {

    /**
     * 文件名
     *
     * @return 文题名称
     */
    public String fileName();

    /**
     * 添加自定义函数
     * @param fd 函数的定义
     */
    public void addFunctionDef(FunctionDef fd);

    public int getFunctionDefCount();

    public FunctionDef getFunctionDef(int index);

    public void removeFunctionDef(int index);

    public void clearAllFunctionDef();

    public void readXML(XMLableReader reader);

    public void writeXML(XMLPrintWriter writer);
}
