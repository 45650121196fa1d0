package com.ixdano.wkw.utils.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A file cache of serialisable objects keyed by string, in the app's cache folder ("ACache"), so
 * entries outlive the process (Request keeps its server responses here to replay them).
 *
 * Each entry is one file, named by the MD5 of its key, holding its expiry time and the serialised
 * object. An entry is gone once its time has passed (put with saveTime); one put without a time
 * stays until it is replaced.
 */
public class ACache {

    private static final long NO_EXPIRY = Long.MAX_VALUE;

    private final File dir;

    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    private ACache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    /** Keeps value under key, replacing what was there, with no expiry. */
    public void put(String key, Serializable value) {
        write(key, value, NO_EXPIRY);
    }

    /** Keeps value under key for saveTime seconds, replacing what was there. */
    public void put(String key, Serializable value, int saveTime) {
        write(key, value, System.currentTimeMillis() + saveTime * 1000L);
    }

    /**
     * The object kept under key, or null when there is none, its time has passed, or it cannot be
     * read back (for instance a class that changed); the last two are deleted.
     */
    public synchronized Object getAsObject(String key) {
        File file = fileOf(key);
        if (!file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            if (System.currentTimeMillis() <= in.readLong()) {
                return in.readObject();
            }
        } catch (Exception e) {
            // unreadable: dropped below
        }
        file.delete();
        return null;
    }

    private synchronized void write(String key, Serializable value, long expiry) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fileOf(key)))) {
            out.writeLong(expiry);
            out.writeObject(value);
        } catch (Exception e) {
            fileOf(key).delete();    // a cache that cannot write only misses later
        }
    }

    private File fileOf(String key) {
        return new File(dir, MD5Util.MD5(key));
    }
}
