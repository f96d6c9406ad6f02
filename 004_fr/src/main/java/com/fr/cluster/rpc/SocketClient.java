/*
 * Minimal blocking client for one request and reply over a TCP socket opened in the constructor.
 * writeObject sends three serialized objects in order: the class name, the method name and the
 * parameter array. getReturnObject reads back a single object and maps the "object_null" marker to
 * null. Both streams are created on first use and then reused. The no-argument getReturnObject
 * closes the streams and the socket after reading, so a client serves one exchange unless
 * getReturnObject(false) is used.
 */
package com.fr.cluster.rpc;

import com.fr.general.FRLogger;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * 最基础的socket客户端
 */
class SocketClient {
	private Socket socket;
	/**
	 * Starts empty so that addParam and writeObject work before any setParams call.
	 */
	private Serializable[] params = new Serializable[0];
    private String ClassName;
    private String MethodName;
    private ObjectOutputStream oos;
    private ObjectInputStream ois;

    /**
     * 创建socket链接
     * @param className stub要访问的远程服务名
     * @param methodName 方法名
     * @param host ip href
     * @param port 端口号
     */
    public SocketClient(String className, String methodName, String host, int port){
        if(host == null){
            throw new RuntimeException("invalid socket path");
        }
        this.ClassName = className;
        setMethodName(methodName);
        try {
            socket = new Socket(host, port);
            // A timeout of zero makes reads wait indefinitely for the server's reply.
            socket.setSoTimeout(0);
            socket.setTrafficClass(28);
        } catch (UnknownHostException e) {
            FRLogger.getLogger().error(e.getMessage());
            throw new RuntimeException(e.getMessage(), e);
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage());
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * 设置参数，为空时使用空数组
     * @param params 参数
     */
    public void setParams(Serializable[] params) {
        this.params = params == null ? new Serializable[0] : params;
    }

    public void setMethodName(String methodName) {
        this.MethodName = methodName;
    }

    /**
     * 发送数据 className methodName params
     * @throws IOException
     */
    public void writeObject() throws IOException {
        if(oos == null){
            // Created on the first send and kept, so repeated writeObject calls share one stream
            // header.
            oos = new ObjectOutputStream(socket.getOutputStream());
        }
        sendObject(ClassName);
        sendObject(MethodName);
        sendObject(params);
    }

    /**
     * 同步返回结果
     * @return 服务端返回结果
     */
    public Object getReturnObject(){
        return getReturnObject(true);
    }

    public Object getReturnObject(boolean b){
        Object obj = null;
        try {
            if(ois == null){
                // Created only when reading, because constructing an ObjectInputStream blocks
                // until the peer's stream header arrives.
                ois = new ObjectInputStream(socket.getInputStream());
            }
            obj = ois.readObject();
            // 结果为空的匹配
            if(obj instanceof String){
                if(RPCUtil.equalsTool((String)obj, "object_null")){
                    return null;
                }
            }
        } catch (IOException e) {
            // Read failures are logged and null is returned, so callers cannot tell them apart
            // from a null result.
            FRLogger.getLogger().error(e.getMessage());
        } catch (ClassNotFoundException e) {
            FRLogger.getLogger().error(e.getMessage());
        } finally {
            // With b false the connection stays open for further exchanges.
            if(b){
                try {
                    close();
                } catch (IOException e) {
                    FRLogger.getLogger().error(e.getMessage());
                }
            }
        }
        return obj;
    }

    /**
     * 添加参数对象
     * @param param
     */
    public void addParam(Serializable param){
        int length = this.params.length;
        // The array grows by one on each call, e.g. two existing parameters become three with the
        // new one at index 2; parameters must be added before writeObject.
        Serializable[] newParams = new Serializable[length + 1];
        System.arraycopy(this.params, 0, newParams, 0, length);
        newParams[length] = param;
        this.params = newParams;
    }

    private void sendObject(Serializable param) throws IOException {
        oos.writeObject(param);
        oos.flush();
    }

    private void sendByte(byte b) throws IOException {
        oos.writeByte(b);
        oos.flush();
    }

    public void close() throws IOException {
        // Streams are set to null after closing; the socket reference is kept but closed.
        if(oos != null){
            oos.close();
            oos = null;
        }
        if(ois != null){
            ois.close();
            ois = null;
        }
        if (socket != null){
            socket.close();
        }
    }
}
