package com.ixdano.wkw.utils.util;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * A file cache of serialisable objects keyed by string, in the app's cache folder ("ACache"), so
 * entries outlive the process (Request keeps its server responses here to replay them).
 *
 * Each entry is one file, named by the MD5 of its key, holding its expiry time and the serialised
 * object. An entry is gone once its time has passed (put with saveTime); one put without a time
 * stays until it is replaced or evicted. The folder is kept under MAX_SIZE bytes by deleting the
 * entries used least recently. One instance serves each folder; its methods may be called from
 * any thread.
 */
public class ACache {

    private static final String DIR_NAME = "ACache";
    /** Total bytes of the entries above which the least recently used are deleted. */
    static final long MAX_SIZE = 50L * 1024 * 1024;
    private static final long NO_EXPIRY = Long.MAX_VALUE;
    private static final String TMP_SUFFIX = ".tmp";
    private static final Map<String, ACache> instances = new HashMap<String, ACache>();

    private final File dir;
    private long totalSize;

    public static ACache get(Context context) {
        File dir = new File(context.getCacheDir(), DIR_NAME);
        synchronized (instances) {
            ACache cache = instances.get(dir.getAbsolutePath());
            if (cache == null) {
                cache = new ACache(dir);
                instances.put(dir.getAbsolutePath(), cache);
            }
            return cache;
        }
    }

    private ACache(File dir) {
        this.dir = dir;
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().endsWith(TMP_SUFFIX)) {
                    f.delete();    // left by a write that did not finish
                } else {
                    totalSize += f.length();
                }
            }
        }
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
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(readAll(file)));
            long expiry = in.readLong();
            if (System.currentTimeMillis() > expiry) {
                remove(file);
                return null;
            }
            Object value = new ObjectInputStream(in).readObject();
            file.setLastModified(System.currentTimeMillis());
            return value;
        } catch (Exception e) {
            remove(file);
            return null;
        }
    }

    private void write(String key, Serializable value, long expiry) {
        byte[] data;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeLong(expiry);
            ObjectOutputStream objects = new ObjectOutputStream(out);
            objects.writeObject(value);
            objects.close();
            data = bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalArgumentException("value cannot be serialised: " + key, e);
        }

        File file = fileOf(key);
        synchronized (this) {
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }
            File tmp = new File(dir, file.getName() + TMP_SUFFIX);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(tmp);
                out.write(data);
                out.close();
                out = null;
                long old = file.isFile() ? file.length() : 0;
                if (!tmp.renameTo(file)) {
                    file.delete();
                    if (!tmp.renameTo(file)) {
                        tmp.delete();
                        totalSize -= old;
                        return;
                    }
                }
                totalSize += data.length - old;
            } catch (IOException e) {
                tmp.delete();
                return;    // a cache that cannot write only misses later
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        // already failing
                    }
                    tmp.delete();
                }
            }
            trim();
        }
    }

    /** Deletes the least recently used entries while the folder holds more than MAX_SIZE. */
    private void trim() {
        if (totalSize <= MAX_SIZE) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        final Map<File, Long> used = new HashMap<File, Long>();
        for (File f : files) {
            used.put(f, f.lastModified());
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return used.get(a).compareTo(used.get(b));
            }
        });
        for (File f : files) {
            if (totalSize <= MAX_SIZE) {
                break;
            }
            remove(f);
        }
    }

    private void remove(File file) {
        long length = file.length();
        if (file.delete()) {
            totalSize -= length;
        }
    }

    private File fileOf(String key) {
        return new File(dir, MD5Util.MD5(key));
    }

    private static byte[] readAll(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    throw new IOException("file shrank while read: " + file);
                }
                off += n;
            }
        } finally {
            in.close();
        }
        return data;
    }
}
