/*
 * Stand-in for the place SDK's internals (com.ralrelix.*), which no registry serves: only the
 * members that the SDK's own files in this repository (internal/experience) call.
 */
package com.ralrelix.internal.persistance;

import android.content.SharedPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Objects of one type kept under their keys (getKey). This stand-in keeps them in memory;
 * the preferences only count how many there are.
 */
public abstract class ObjectStore {

    private final SharedPreferences mPreferences;
    private final Class<?> mType;
    private final Map<String, Object> mObjects = new LinkedHashMap<String, Object>();
    private final ReentrantLock mLock = new ReentrantLock();

    protected ObjectStore(SharedPreferences preferences, Class<?> type) {
        mPreferences = preferences;
        mType = type;
    }

    protected abstract Object getKey(Object obj);

    public void save(Object obj) throws IOException {
        if (!mType.isInstance(obj)) {
            throw new IOException("not a " + mType.getName());
        }
        Locking.Lock lock = acquireLock();
        try {
            mObjects.put(String.valueOf(getKey(obj)), obj);
            count();
        } finally {
            lock.release();
        }
    }

    public Object get(String key) {
        return mObjects.get(key);
    }

    public void delete(Object key) throws IOException {
        Locking.Lock lock = acquireLock();
        try {
            deleteLocked(lock, String.valueOf(key));
        } finally {
            lock.release();
        }
    }

    protected void deleteLocked(Locking.Lock lock, String key) {
        mObjects.remove(key);
        count();
    }

    public List<String> keys() {
        return new ArrayList<String>(mObjects.keySet());
    }

    @SuppressWarnings("unchecked")
    public <T> Iterator<T> valueIterator() throws IOException {
        return (Iterator<T>) new ArrayList<Object>(mObjects.values()).iterator();
    }

    protected Locking.Lock acquireLock() throws IOException {
        return new Locking.Lock(mLock);
    }

    private void count() {
        mPreferences.edit().putInt(mType.getName() + ".count", mObjects.size()).apply();
    }
}
