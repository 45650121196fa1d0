/*
 * Key-value cache with two tiers: an in-memory LruCache sized in bytes, and one file per key under
 * the app's cache directory. Writes go to both tiers. Reads try memory first, then the file, and
 * copy a file hit into memory. Each entry carries an absolute expiry time in milliseconds that is
 * checked on every read, and an expired or malformed entry is deleted when found. Instances are
 * shared per cache name through get, so all callers of a name see the same memory tier and
 * directory.
 */
package com.ixdano.wkw.utils.util;

import android.content.Context;
import android.util.Log;
import android.util.LruCache;

import com.ixdano.wkw.utils.Charsets;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 简单的缓存，分内存缓存和文件缓存
 */

public final class ACache {
    private static final String TAG = ACache.class.getSimpleName();
    /**
     * One instance per cache name; memsize only takes effect on the first call for a name.
     */
    private static ConcurrentMap<String, ACache> instanceMap = new ConcurrentHashMap<String, ACache>();
    public static final int DEFAULT_MEMSIZE = 1024 * 1024; // 1M
    /**
     * Ends the header line and the key line in a cache file; loadCacheFromFile reads them back
     * with readLine.
     */
    private static final byte LINE_SEPERATOR = '\n';

    /**
     * Directory for this cache name's files; clear and the file helpers act only on files directly
     * inside it.
     */
    private final File rootDir;
    /**
     * This instance's memory tier; different cache names never share it.
     */
    private final Memcache memcache;

    public static ACache get(Context context) {
        return get(context, "ACache", DEFAULT_MEMSIZE);
    }

    public static ACache get(Context context, String cacheName) {
        return get(context, cacheName, DEFAULT_MEMSIZE);
    }

    public static ACache get(Context context, String cacheName, int memsize) {
        // An existing instance is returned without touching the disk.
        ACache manager = instanceMap.get(cacheName);
        if (manager == null) {
            // The directory and instance are built before the race check; putIfAbsent keeps
            // whichever instance was stored first.
            File file = new File(context.getCacheDir(), cacheName);
            createDirs(file);
            // Zero or negative sizes fall back to 1M.
            if (memsize <= 0) {
                memsize = DEFAULT_MEMSIZE;
            }
            manager = new ACache(file, memsize);
            ACache oldGet = instanceMap.putIfAbsent(cacheName, manager);
            if (oldGet != null) {
                manager = oldGet;
            }
        }
        return manager;
    }

    private static void createDirs(File file) {
        file.mkdirs();
    }

    private ACache(File cacheDir, int memsize) {
        this.rootDir = cacheDir;
        this.memcache = new Memcache(memsize);
    }

    /**
     * Capacity is counted in value bytes, as given by sizeOf, not in entries.
     */
    private static class Memcache extends LruCache<String, CacheItem> {

        /**
         * maxSize is in bytes as counted by sizeOf, with a default of 1048576.
         */
        public Memcache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected int sizeOf(String key, CacheItem value) {
            // A null value counts as 0 bytes, so such entries never use up capacity.
            return value.valueSize;
        }

    }

    private static class CacheItem {

        /**
         * The key is kept so validCache can remove both the memory entry and the file.
         */
        final String key;
        /**
         * Absolute expiry in milliseconds since the epoch, or Long.MAX_VALUE for no expiry; it is
         * not a creation time.
         */
        final long timeStamp;
        /**
         * At most one of stringValue and byteValue is set, depending on which constructor built
         * the item.
         */
        final String stringValue;
        final byte[] byteValue;
        final int valueSize;

        CacheItem(String key, long timeStamp, String value) {
            this.key = key;
            this.timeStamp = timeStamp;
            this.stringValue = value;
            this.byteValue = null;
            // Estimates the string's in-memory size at two bytes per char; for example, 10 chars
            // count as 20.
            this.valueSize = value == null ? 0 : value.length() * 2;
        }

        CacheItem(String key, long timeStamp, byte[] value) {
            this.key = key;
            this.timeStamp = timeStamp;
            this.stringValue = null;
            this.byteValue = value;
            // Byte entries count their exact length.
            this.valueSize = value == null ? 0 : value.length;
        }

    }

    /**
     * Only memory hits are checked here; file loads check expiry inside loadCacheFromFile. For
     * example, an entry put at time T with 60 seconds expires at T + 60000, and a read at T +
     * 60001 removes it.
     */
    private boolean validCache(CacheItem ci) {
        // A Long.MAX_VALUE expiry never fails this test. Expired entries are dropped from both
        // disk and memory.
        if (ci.timeStamp >= System.currentTimeMillis()) {
            return true;
        }
        removeCacheFile(rootDir, ci.key);
        memcache.remove(ci.key);
        return false;
    }

    public String getString(String key) {
        // null means the key is missing, has expired, is held in memory as bytes, or holds a
        // stored null.
        String value = null;
        // String and byte entries share keys. A memory hit stored as bytes yields null here, while
        // a disk load decodes the bytes as UTF-8.
        CacheItem ci = memcache.get(key);
        if (ci != null) {
            if (validCache(ci)) {
                Log.i(TAG, "get memcache string key=" + key);
                value = ci.stringValue;
            } else {
                Log.i(TAG, "expire memcache string key=" + key);
            }
        } else {
            // A disk hit is promoted to memory so later reads skip the file.
            ci = loadCacheFromFile(rootDir, key, true);
            if (ci != null) {
                Log.i(TAG, "get filecache string key=" + key);
                // Adding the item counts against the memory capacity and can evict the least
                // recently used entries.
                memcache.put(key, ci);
                value = ci.stringValue;
            }
        }
        return value;
    }

    public byte[] getBytes(String key) {
        byte[] value = null;
        CacheItem ci = memcache.get(key);
        if (ci != null) {
            if (validCache(ci)) {
                Log.i(TAG, "get memcache bytes key=" + key);
                value = ci.byteValue;
            } else {
                Log.i(TAG, "expire memcache bytes key=" + key);
            }
        } else {
            // The file's bytes are returned unchanged, so a string saved earlier comes back as its
            // UTF-8 bytes.
            ci = loadCacheFromFile(rootDir, key, false);
            if (ci != null) {
                Log.i(TAG, "get filecache bytes key=" + key);
                memcache.put(key, ci);
                value = ci.byteValue;
            }
        }
        return value;
    }

    public void put(String key, String value) {
        // A lifetime of 0 makes the entry never expire.
        put(key, value, 0);
    }

    public void put(String key, String value, int saveSeconds) {
        long timeStamp;
        // A non-positive lifetime means the entry never expires.
        if (saveSeconds <= 0) {
            timeStamp = Long.MAX_VALUE;
        } else {
            // The 1000L keeps the product in long; 3,000,000 s is 3,000,000,000 ms, which is past
            // the int range.
            timeStamp = System.currentTimeMillis() + saveSeconds * 1000L;
        }
        CacheItem item = new CacheItem(key, timeStamp, value);

        // Memory is updated even when the disk write fails.
        memcache.put(key, item);
        saveCacheFile(rootDir, item);
        Log.i(TAG, "put cache string key=" + key);
    }

    public void put(String key, byte[] value) {
        put(key, value, 0);
    }

    public void put(String key, byte[] value, int saveSeconds) {
        long timeStamp;
        if (saveSeconds <= 0) {
            timeStamp = Long.MAX_VALUE;
        } else {
            timeStamp = System.currentTimeMillis() + saveSeconds * 1000L;
        }
        CacheItem item = new CacheItem(key, timeStamp, value);

        memcache.put(key, item);
        saveCacheFile(rootDir, item);
        Log.i(TAG, "put cache bytes key=" + key);
    }

    /** Keeps a serialisable object (as its serialised bytes), with no expiry. */
    public void put(String key, Serializable value) {
        // If the object graph can't be written, for example because a field is not serialisable,
        // NotSerializableException, an IOException, ends the method. Nothing is stored, and any
        // old value under key stays.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            Log.w(TAG, "serialise error", e);
            return;
        }
        // Uses the byte put with no lifetime.
        put(key, bytes.toByteArray());
    }

    /** The object kept under key, or null when there is none, it expired or it can't be read back. */
    public Object getAsObject(String key) {
        // getBytes applies the expiry check and the memory-then-file lookup.
        byte[] bytes = getBytes(key);
        if (bytes == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            // The class must be loadable and compatible. Otherwise ClassNotFoundException or an
            // IOException such as InvalidClassException is caught, and the method returns null.
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            Log.w(TAG, "deserialise error", e);
            return null;
        }
    }

    public void clear() {
        // Empties both tiers for this cache name only; other names' directories are untouched.
        clearCacheFiles(rootDir);
        memcache.evictAll();
    }

    /**
     * The file name is the hash of the key's UTF-8 bytes. When hashSHA returns null the key has no
     * file and the disk steps are skipped.
     */
    private static File getFileByKey(File rootDir, String key) {
        String fileName = EncryptDecryptUtil.hashSHA(key.getBytes(Charsets.UTF8));
        if (fileName == null)
            return null;
        return new File(rootDir, fileName);
    }

    private static CacheItem loadCacheFromFile(File rootDir, String key,
            boolean convertString) {

        // Any malformed, expired, mismatched or short file is deleted in finally through
        // cleanFile.
        File file = getFileByKey(rootDir, key);
        // A missing file returns null and deletes nothing.
        if (file != null && file.exists()) {

            RandomAccessFile raf = null;
            boolean cleanFile = false;
            try {
                raf = new RandomAccessFile(file, "r");
                // RandomAccessFile.readLine turns each byte into one char and stops at the
                // newline, which is enough for the plain ASCII header.
                String headline = raf.readLine();
                if (headline == null) {
                    cleanFile = true;
                    return null;
                }
                // The header is "A <expiry ms> <value length>"; only fields 1 and 2 are read.
                String[] headerVals = headline.split(" ");
                // Fewer than three space-separated fields means the header is malformed.
                if (headerVals.length < 3) {
                    cleanFile = true;
                    return null;
                }

                long timeStamp, fileSize;
                try {
                    timeStamp = Long.parseLong(headerVals[1]);
                    fileSize = Long.parseLong(headerVals[2]);
                } catch (NumberFormatException e) {
                    Log.w(TAG, "Load header error: " + headline);
                    cleanFile = true;
                    return null;
                }
                // Equal to the current time still counts as live, matching validCache.
                if (timeStamp < System.currentTimeMillis()) {
                    cleanFile = true;
                    return null;
                }

                // The second line holds the full key, so two keys with the same hash are told
                // apart.
                String fileKey = raf.readLine();
                if (fileKey != null) {
                    // readLine made one char per byte, so re-encoding as ISO-8859-1 recovers the
                    // raw bytes, which are then decoded as UTF-8. For example, é was saved as two
                    // bytes, read as two chars, and rebuilt here into one char.
                    fileKey = new String(fileKey.getBytes(StandardCharsets.ISO_8859_1), Charsets.UTF8);
                }
                if (!key.equals(fileKey)) {
                    Log.w(TAG, "Hash conflict key=" + key + " fileKey=" + fileKey);
                    cleanFile = true;
                    return null;
                }

                // Fewer bytes left than declared means a truncated write; extra trailing bytes are
                // ignored.
                if (raf.length() - raf.getFilePointer() < fileSize) {
                    Log.w(TAG, "File size error");
                    cleanFile = true;
                    return null;
                }
                byte[] byteValue = null;
                // A zero length reads back as a null value.
                if (fileSize > 0) {
                    // Lengths written by saveCacheFile come from an int array length, so the cast
                    // keeps them whole.
                    byteValue = new byte[(int) fileSize];
                    raf.readFully(byteValue);
                }
                if (convertString) {
                    String strValue = byteValue == null ? null : new String(byteValue, Charsets.UTF8);
                    // The expiry read from the file is kept, so the copy in memory expires at the
                    // same moment.
                    return new CacheItem(key, timeStamp, strValue);
                } else {
                    return new CacheItem(key, timeStamp, byteValue);
                }
            } catch (FileNotFoundException e) {
                // Case 1: Another thread has deleted the cache file
                cleanFile = false;
                // The file vanished between exists() and open, so there is nothing to delete.
                return null;
            } catch (IOException e) {
                Log.w(TAG, "load error", e);
                // Any other read error treats the file as corrupt and deletes it.
                cleanFile = true;
                return null;
            } finally {
                if (raf != null) {
                    try {
                        // Close failures are ignored; the load result stands.
                        raf.close();
                    } catch (Exception e) {
                    }
                }

                if (cleanFile) {
                    Log.i(TAG, "expire filecache key=" + key + " string=" + convertString);
                    file.delete();
                }
            }
        }

        return null;
    }

    /**
     * Returns true only when every byte has been written and flushed. For example, key k with
     * value hi and no expiry is stored as the header A 9223372036854775807 2, a newline, k, a
     * newline, and then the two value bytes.
     */
    private static boolean saveCacheFile(File rootDir, final CacheItem cacheItem) {
        File file = getFileByKey(rootDir, cacheItem.key);
        if (file != null) {
            DataOutputStream dos = null;
            try {
                byte[] fileValue;
                if (cacheItem.stringValue != null) {
                    fileValue = cacheItem.stringValue.getBytes(Charsets.UTF8);
                } else if (cacheItem.byteValue != null) {
                    fileValue = cacheItem.byteValue;
                } else {
                    // Null values are written with length 0.
                    fileValue = new byte[0];
                }

                // The layout must match loadCacheFromFile: header line, key line, then raw value
                // bytes. The length is in encoded bytes, not chars.
                String header = "A " + Long.toString(cacheItem.timeStamp) + " "
                        + Integer.toString(fileValue.length);
                // Opening the stream truncates any existing file for this key.
                dos = new DataOutputStream(new FileOutputStream(file));
                dos.write(header.getBytes(Charsets.UTF8));
                dos.write(LINE_SEPERATOR);
                dos.write(cacheItem.key.getBytes(Charsets.UTF8));
                dos.write(LINE_SEPERATOR);
                dos.write(fileValue);
                dos.flush();
                // finally still runs after this return and closes the stream.
                return true;
            } catch (IOException e) {
                // A partly written file is left in place. A later load finds it malformed,
                // mismatched or short, and deletes it.
                Log.w(TAG, "save error", e);
            } finally {
                if (dos != null) {
                    try {
                        dos.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return false;
    }

    private static boolean removeCacheFile(File rootDir, String key) {
        File file = getFileByKey(rootDir, key);
        if (file != null && file.exists()) {
            // Returns the result of delete, so false means the file is still there.
            return file.delete();
        }
        // A missing file counts as removed.
        return true;
    }

    private static void clearCacheFiles(File rootDir) {
        // listFiles returns null when rootDir is missing or is not a directory, and then nothing
        // is deleted.
        File[] files = rootDir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Subdirectories are left in place.
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }

}
