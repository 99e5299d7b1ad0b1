package com.lormeno.mobileapp.utilities.imagemanager.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.FileIOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The image cache on disk: one file a key in a folder of its version, the least recently used
 * files removed once the folder grows past its size.
 */
public class DiskCache {

    private final File mDir;
    private final long mMaxSize;

    private DiskCache(File dir, long maxSize) {
        mDir = dir;
        mMaxSize = maxSize;
    }

    /** Opens the cache of this version in the folder; the other versions' files are dropped. */
    public static DiskCache open(File dir, int version, long maxSize) throws IOException {
        // Every other entry in dir is deleted, not only older versions' folders, so dir must hold
        // nothing else.
        File versionDir = new File(dir, "v" + version);
        File[] old = dir.listFiles();
        if (old != null) {
            for (File f : old) {
                if (!f.equals(versionDir)) {
                    deleteRecursively(f);
                }
            }
        }
        // An existing folder of this version is reused with its files.
        if (!versionDir.isDirectory() && !versionDir.mkdirs()) {
            throw new IOException("Can't create " + versionDir);
        }
        return new DiskCache(versionDir, maxSize);
    }

    /** Stores the stream's bytes under the key and closes the stream. */
    public synchronized void put(String key, InputStream in) throws IOException {
        File file = fileFor(key);
        OutputStream out = new FileOutputStream(file);
        // If the copy fails, the partial file is deleted, so a later get can't find a cut-off
        // image.
        boolean done = false;
        try {
            FileIOUtils.copyFileStream(in, out);
            done = true;
        } finally {
            if (!done) {
                file.delete();
            }
            out.close();
            in.close();
        }
        // The new file is the most recent, so it is removed last. Only when it alone exceeds
        // mMaxSize does the trim delete it too.
        trimToSize();
    }

    /** @return the stored bytes, or null when the key isn't cached */
    public synchronized InputStream getInputStream(String key) throws IOException {
        File file = fileFor(key);
        if (!file.exists()) {
            return null;
        }
        // Touching the file marks it as recently used for trimToSize's order.
        file.setLastModified(System.currentTimeMillis());
        return new FileInputStream(file);
    }

    /** @return the image stored under the key, or null when it isn't cached */
    public synchronized BitmapDrawable getBitmap(String key) {
        File file = fileFor(key);
        if (!file.exists()) {
            return null;
        }
        file.setLastModified(System.currentTimeMillis());
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        // A file that doesn't decode gives null and is kept.
        return (bitmap != null) ? new BitmapDrawable(null, bitmap) : null;
    }

    public synchronized void clear() {
        File[] files = mDir.listFiles();
        if (files != null) {
            for (File f : files) {
                // The folder is flat, so deleting its files empties it.
                f.delete();
            }
        }
    }

    private File fileFor(String key) {
        // Hashing turns any key into a valid file name. The same key always maps to the same file,
        // so a put overwrites the earlier value.
        return new File(mDir, AppUtility.generateHash(key, null));
    }

    private void trimToSize() {
        File[] files = mDir.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        for (File f : files) {
            size += f.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // Oldest first, until the total fits. For example, files of 40, 30 and 50 KB (oldest to
        // newest) with a 100 KB limit make 120 KB; removing the 40 KB file leaves 80.
        for (int i = 0; i < files.length && size > mMaxSize; i++) {
            size -= files[i].length();
            files[i].delete();
        }
    }

    private static void deleteRecursively(File f) {
        // Folders are emptied first, since File.delete fails on a folder that isn't empty. A plain
        // file lists null.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteRecursively(c);
            }
        }
        f.delete();
    }
}
