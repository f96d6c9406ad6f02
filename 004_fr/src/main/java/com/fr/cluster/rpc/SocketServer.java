/*
 * Runs a small blocking RPC listener. start binds a ServerSocket, and a background thread accepts
 * connections and hands each one to a Handler on a shared pool. A Handler reads a class name, a
 * method name and a parameter array from the peer, passes them with its output stream to the
 * RPCSkeletonsService, which writes the reply, and then closes the connection. birpcService must
 * be set before requests arrive, and setPort must be called before start.
 */
package com.fr.cluster.rpc;

import com.fr.general.FRLogger;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class SocketServer {
    public static int DEFAULT_PORT = 51232;
    // 只接受JDK和本产品的类
    private static final ObjectInputFilter PEER_CLASSES = ObjectInputFilter.Config.createFilter("java.**;com.fr.**;!*");
    private ServerSocket server = null;
    /**
     * Static, so every SocketServer instance shares these ten threads; further connections wait in
     * the pool's queue.
     */
    private static ExecutorService es = Executors.newFixedThreadPool(10);
    private Map<String, Object> services = new ConcurrentHashMap<String, Object>();
    private RPCSkeletonsService birpcService;
    /**
     * -1 means unset; getPort replaces it with DEFAULT_PORT on first read, so setPort(-1) also
     * selects the default.
     */
    private int port = -1;
    private STATUS status = STATUS.stop;
    enum STATUS{
        stop,running
    }

    public void stop(){
        if(server != null){
            // Closing the socket makes the blocked accept() in the listener thread throw, which
            // ends that thread.
            status = STATUS.stop;
            try {
                server.close();
                server = null;
            } catch (IOException e) {
                FRLogger.getLogger().error(e.getMessage());
            }
        }
    }

    public void setBirpcService(RPCSkeletonsService birpcService) {
        this.birpcService = birpcService;
    }

    public STATUS getStatus() {
        return status;
    }

    public int getPort() {
        if(port == -1){
            port = DEFAULT_PORT;
        }
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void start(){
        // A second start while a server socket exists does nothing.
        if(server == null){
            try {
                server = new ServerSocket(getPort());
            } catch (IOException e) {
                FRLogger.getLogger().error(e.getMessage());
                return;
            }
            status = STATUS.running;
            new Thread(){
                public void run() {
                    try {
                        // Zero disables the accept timeout, so the loop blocks until a connection
                        // arrives or the socket is closed.
                        server.setSoTimeout(0);
                        while(!server.isClosed()){
                            final Socket socket = server.accept();
                            es.execute(new Handler(socket));
                        }
                        status = STATUS.stop;
                    } catch (IOException e) {
                        FRLogger.getLogger().error(e.getMessage());
                    }
                };
            }.start();
        }
    }

    private class Handler implements Runnable{
        private Socket socket;

        public Handler(Socket socket) {
            this.socket = socket;
        }

        public void run() {
            ObjectInputStream stream = null;
            ObjectOutputStream ostream = null;
            try {
                // Constructing the input stream first reads the peer's stream header; the filter
                // is installed before any readObject, so it covers all three reads.
                stream = new ObjectInputStream(socket.getInputStream());
                stream.setObjectInputFilter(PEER_CLASSES);
                ostream = new ObjectOutputStream(socket.getOutputStream());

                // 获取数据
                String className = (String)stream.readObject();
                String methodName = (String)stream.readObject();
                // The read order is fixed: class name, method name, then the parameter array; an
                // object of the wrong type throws ClassCastException, which is reported back.
                Serializable[] params = (Serializable[])stream.readObject();

                birpcService.dealWith(className, methodName, ostream, params);
            } catch (Throwable e) {
                FRLogger.getLogger().error(e.getMessage());
                // Reflection wraps a called method's exception in InvocationTargetException, so
                // its cause is sent back to give the caller the original exception.
                RPCSkeletonsService.writeObject(e instanceof InvocationTargetException ? e.getCause() : e, ostream);
            }finally {
                // Each stream and the socket are closed in their own try, so a failure closing one
                // still lets the rest close.
                if(stream != null){
                    try {
                        stream.close();
                    } catch (Exception e2) {
                        FRLogger.getLogger().error(e2.getMessage());
                    }
                }
                if(ostream != null){
                    try {
                        ostream.close();
                    } catch (Exception e2) {
                        FRLogger.getLogger().error(e2.getMessage());
                    }
                }
                if(socket != null){
                    try {
                        socket.close();
                    } catch (Exception e2) {
                        FRLogger.getLogger().error(e2.getMessage());
                    }
                }
            }
        }
    }
    
}
