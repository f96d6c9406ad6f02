/*
 * Exercises RPC against skeletons registered in this JVM. Remote counts the calls it executes
 * (served) and the copies it hands out (fetched), so each assertion can tell whether a call
 * reached the server or was answered from the proxy's cached copy. register picks a free port,
 * registers a Remote and returns a caching proxy; the annotation on each Remote method decides how
 * its call goes, as the tests show. Some calls read the copy, add changes the copy and later the
 * server, and reset and resetAll drop cached copies. The other tests cover the classes a server
 * will read and reconnection after RPC.release.
 */
package com.fr.cluster.rpc;

import com.fr.cluster.rpc.annotation.CachedMethod;
import com.fr.cluster.rpc.annotation.InvalidAllCaches;
import com.fr.cluster.rpc.annotation.InvalidCache;
import com.fr.cluster.rpc.annotation.SynchronizedMethod;
import com.fr.cluster.rpc.cache.SkeletonPipe;
import org.junit.Test;
import org.junit.runner.Description;

import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The cached-call paths of a proxy made with localizationCache, a proxy reconnecting after
 * the RPC servers were released, and the classes a server reads, on skeletons registered in this
 * JVM on free ports.
 */
public class RPCCacheTest {

    /**
     * Extends SkeletonPipe, whose fetchSkeleton Remote implements to hand a copy to a caching
     * proxy.
     */
    public interface Counter extends SkeletonPipe {
        int value();

        void add(int n);

        void reset();

        void resetAll();

        int served();
    }

    /** The remote object; its copies are what the proxies cache. */
    public static class Remote implements Counter, Serializable {
        /**
         * volatile because RPC server threads write it while the test thread polls it.
         */
        volatile int value;
        /**
         * transient, so a copy sent to a proxy starts with zero counts; served counts only calls
         * executed on this object.
         */
        transient volatile int served;
        transient volatile int fetched;

        @CachedMethod
        public int value() {
            served++;
            return value;
        }

        @SynchronizedMethod
        public void add(int n) {
            value += n;
        }

        @InvalidCache
        public void reset() {
            value = 0;
        }

        @InvalidAllCaches
        public void resetAll() {
            value = 0;
        }

        public int served() {
            return served;
        }

        /**
         * The copy carries only value; each call here adds one to fetched, which the tests use to
         * count refetches.
         */
        public Object fetchSkeleton(Serializable uid) {
            fetched++;
            Remote copy = new Remote();
            copy.value = value;
            return copy;
        }
    }

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * True only when a connection attempt to the port fails.
     */
    private static boolean refuses(int port) {
        try (Socket s = new Socket("127.0.0.1", port)) {
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    private static Counter register(Remote remote) throws Exception {
        int port = freePort();
        RPC.registerSkeleton(remote, port);
        // The last argument asks for a proxy that caches a copy of the remote object.
        return (Counter) RPC.getProxy(Remote.class, "127.0.0.1", port, true);
    }

    @Test
    public void cachedCallsAnswerFromTheLocalCopyUntilInvalidated() throws Exception {
        Remote remote = new Remote();
        remote.value = 3;
        Counter proxy = register(remote);
        // The first call fetches a copy holding 3 and answers from it.
        assertEquals(3, proxy.value());
        remote.value = 4;
        // The server's change to 4 is not seen, and served stays 0, so value() never ran on the
        // server.
        assertEquals(3, proxy.value());
        assertEquals(0, remote.served);
        assertEquals(1, remote.fetched);

        // add changes the cached copy at once (3 + 2 = 5), while the server goes from 4 to 6
        // later, hence the polling of up to 100 × 50 ms.
        proxy.add(2);
        assertEquals(5, proxy.value());
        for (int i = 0; i < 100 && remote.value != 6; i++) {
            Thread.sleep(50);
        }
        assertEquals(6, remote.value);

        // reset runs on the server and drops the copy, so the next value() fetches a second copy
        // holding 0.
        proxy.reset();
        assertEquals(0, remote.value);
        assertEquals(0, proxy.value());
        assertEquals(2, remote.fetched);
        // served() has no annotation and runs on the server, which still reports 0 because no
        // value() call ever executed there.
        assertEquals(0, proxy.served());
    }

    @Test
    public void invalidAllCachesRefreshesEveryProxy() throws Exception {
        Remote first = new Remote();
        Remote second = new Remote();
        Counter firstProxy = register(first);
        Counter secondProxy = register(second);
        // Each proxy caches its own copy: the second one fetches second's copy holding 0.
        firstProxy.value();
        assertEquals(0, secondProxy.value());
        // The change is hidden behind second's cached copy.
        second.value = 8;
        assertEquals(0, secondProxy.value());
        // resetAll, called through the first proxy, drops the cached copy of the second proxy too,
        // so it refetches and sees 8 (fetched 2).
        firstProxy.resetAll();
        assertEquals(8, secondProxy.value());
        assertEquals(2, second.fetched);
    }

    @Test
    public void serverReadsOnlyTheClassesOfTheJdkAndOfTheProgram() throws Exception {
        int port = freePort();
        RPC.registerSkeleton(new Remote(), port);
        // Speaks the RPC wire format directly: the encoded class name, the method name and then
        // the argument array.
        try (Socket s = new Socket("127.0.0.1", port)) {
            ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
            out.writeObject(RPCUtil.encodeClassName(Remote.class, port));
            out.writeObject("add");
            // The argument is a JUnit Description, a class outside the set the server reads, so
            // the server answers with an InvalidClassException object instead of running add.
            out.writeObject(new Serializable[]{Description.createSuiteDescription("x")});
            out.flush();
            Object answer = new ObjectInputStream(s.getInputStream()).readObject();
            assertTrue(String.valueOf(answer), answer instanceof InvalidClassException);
        }
    }

    @Test
    public void releasedClientReconnects() throws Exception {
        Remote remote = new Remote();
        int port = freePort();
        RPC.registerSkeleton(remote, port);
        // Made without the cache flag, so every call runs on the server.
        Counter proxy = (Counter) RPC.getProxy(Remote.class, "127.0.0.1", port);
        assertEquals(0, proxy.served());
        assertEquals(0, proxy.value());
        // value() ran on the server this time and raised served to 1.
        assertEquals(1, proxy.served());
        RPC.release();
        // a connection made while the server socket closes may still be accepted: wait until it refuses
        for (int i = 0; i < 100 && !refuses(port); i++) {
            Thread.sleep(20);
        }
        Exception refused = null;
        try {
            // With no server listening on the port, the call throws.
            proxy.served();
        } catch (Exception e) {
            refused = e;
        }
        assertNotNull(refused);
        // The same object is registered on the same port again; the proxy reconnects and sees
        // served still at 1.
        RPC.registerSkeleton(remote, port);
        assertEquals(1, proxy.served());
    }
}
