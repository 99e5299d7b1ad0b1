/*
 * Stand-in for the place SDK's internals (com.ralrelix.*), which no registry serves: only the
 * members that the SDK's own files in this repository (internal/experience) call.
 */
package com.ralrelix.internal.persistance;

import java.util.concurrent.locks.ReentrantLock;

/** A store's lock, held while it is changed. */
public final class Locking {

    private Locking() {
    }

    public static final class Lock {
        private final ReentrantLock mLock;

        Lock(ReentrantLock lock) {
            mLock = lock;
            mLock.lock();
        }

        public void release() {
            mLock.unlock();
        }
    }
}
