package com.fr.fs.cache;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one lock object per id, so work on one id can be serialized without blocking other
 * ids. Each {@link #getIDLock(long)} must be followed by {@link #releaseIDLock()} on the same
 * thread (in a finally block); the lock object is dropped when no thread holds it any more.
 */
public class IDLockCreator {

    private final Map<Long, Lock> locks = new HashMap<Long, Lock>();

    /** The ids this thread got locks for and has not released yet, the last one first. */
    private final ThreadLocal<Deque<Long>> taken = new ThreadLocal<Deque<Long>>() {
        @Override
        protected Deque<Long> initialValue() {
            return new ArrayDeque<Long>();
        }
    };

    /**
     * @param id the id
     * @return the object to synchronize on for that id
     */
    public Object getIDLock(long id) {
        Lock lock;
        synchronized (locks) {
            lock = locks.get(id);
            if (lock == null) {
                lock = new Lock(id);
                locks.put(id, lock);
            }
            // Counts the threads holding this id. It is taken and counted under the map lock, so a
            // release can't drop a lock another thread just got.
            lock.users++;
        }
        // Kept per thread, so releaseIDLock needs no id and nested locks are released last one
        // first.
        taken.get().push(id);
        return lock;
    }

    /**
     * Releases the lock this thread got last.
     */
    public void releaseIDLock() {
        Deque<Long> ids = taken.get();
        // A release with no matching get does nothing.
        if (ids.isEmpty()) {
            return;
        }
        Long id = ids.pop();
        synchronized (locks) {
            Lock lock = locks.get(id);
            // At zero users the object leaves the map, so the map doesn't keep every id ever
            // locked. The next get for that id makes a new object.
            if (lock != null && --lock.users <= 0) {
                locks.remove(id);
            }
        }
    }

    private static final class Lock {
        private final long id;
        private int users;

        private Lock(long id) {
            this.id = id;
        }

        @Override
        public String toString() {
            return "IDLock[" + id + "]";
        }
    }
}
