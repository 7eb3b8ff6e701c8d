/*
 * Two-level image cache held as a lazily created singleton: an in-memory LRU of decoded bitmaps
 * keyed by URL plus display size, and a disk LRU of raw streams keyed by an MD5 of the URL alone.
 * The constructor builds the memory cache at once and opens the disk cache on a background thread.
 * Every disk method holds diskLock and waits until diskReady is set. initDiskCache sets it whether
 * opening succeeds or fails, so no caller blocks forever. Disk reads decode either the stored file
 * directly with size bounds or the preview.png entry of a stored zip.
 */
package com.jalmelio.sdk.imageloader;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.jalmelio.sdk.imageloader.utils.DebugLog;
import com.jakewharton.disklrucache.DiskLruCache;
import com.jakewharton.disklrucache.DiskLruCache.Editor;
import com.jakewharton.disklrucache.DiskLruCache.Snapshot;
import com.jalmelio.sdk.imageloader.utils.NetworkUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ImageCache {

    /**
     * volatile so a thread that skips the synchronized block in getInstance still sees a fully
     * constructed instance.
     */
    private static volatile ImageCache instance;

    /**
     * diskLock guards diskCache and diskReady and is the monitor disk readers and writers wait on
     * until the first initialization finishes.
     */
    private final Object diskLock = new Object();
    /** 磁盘缓存是否已初始化完成 */
    private boolean diskReady = false;

    /** 缓存到内存 */
    private LruCache<String, Bitmap> memCache;
    /** 缓存到磁盘 */
    private DiskLruCache diskCache;

    /**
     * The memory cache is ready when the constructor returns, but the disk cache may not be, so
     * disk calls made early block in their wait loops instead of seeing an unopened cache.
     */
    private ImageCache() {
        initMemCache();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 初始化磁盘缓存
                initDiskCache(false);
            }
        }).start();
    }

    /**
     * 获取管理器实例
     * 
     * @return
     */
    public static ImageCache getInstance() {
        // Double-checked locking: the outer check avoids locking once the instance exists; the
        // inner check stops two threads that both saw null from each building one.
        if (instance == null) {
            synchronized (ImageCache.class) {
                if (instance == null) {
                    instance = new ImageCache();
                }
            }
        }
        return instance;
    }

    private void initMemCache() {
        DebugLog.log("initMemCache");
        // 取最大内存的1/8（单位KB）作为缓存大小，上限为32MB
        int eighthOfMemory = Math.round(0.125f * Runtime.getRuntime().maxMemory() / 1024.0f);
        int cacheSize = eighthOfMemory > 32 * 1024 ? 32 * 1024 : eighthOfMemory;

        // Entry sizes are in KB to match the capacity above, so the LRU evicts once the total KB
        // of held bitmaps exceeds cacheSize.
        memCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return calcSize(key, value);
            }

            protected int calcSize(String key, Bitmap value) {
                int kb = getBitmapSize(value) / 1024;
                // Integer division gives 0 for bitmaps under 1024 bytes; forcing 1 keeps every
                // entry counted. Example: 500 bytes weighs 1, 40000 bytes weighs 39.
                return kb == 0 ? 1 : kb;
            }
        };
    }

    /**
     * Initialize the disk cache. Note that this includes disk access so this
     * should not be executed on the main/UI thread.
     */
    private void initDiskCache(boolean reInit) {
        DebugLog.log("initDiskCache");
        // Set up disk cache
        synchronized (diskLock) {
            // A plain call with an already open cache skips this block and only marks the cache
            // ready; reInit forces a close and reopen.
            if (diskCache == null || diskCache.isClosed() || reInit) {
                try {
                    if (diskCache != null && reInit) {
                        // Nulling after close means a failed or skipped reopen below leaves
                        // diskCache null rather than pointing at a closed cache.
                        diskCache.close();
                        diskCache = null;
                    }
                } catch (IOException e) {
                    DebugLog.log("mDiskLruCache delete=" + e);
                }
                File diskCacheDir = new File(CacheConfig.cachePath);
                if (!diskCacheDir.exists()) {
                    DebugLog.log("mkdirs for diskcache");
                    diskCacheDir.mkdirs();
                }
                long cacheSize = calculateDiskCacheSize(diskCacheDir);
                DebugLog.log("initDiskCache diskCacheSize ＝ " + cacheSize);
                // When there is too little space, no cache is opened and diskCache stays null (a
                // re-init has dropped the closed one), so the disk methods do nothing or return null.
                if (cacheSize > 0) {
                    try {
                        // Version 2 with one value per entry; index 0 is the only slot the read
                        // and write methods use. The library discards a cache whose journal was
                        // written under a different version.
                        diskCache = DiskLruCache.open(diskCacheDir, 2, 1,
                                cacheSize);
                    } catch (IOException e) {
                        diskCache = null;
                        DebugLog.logException(e);
                    }
                } else {
                    DebugLog.logWarning("disk space not enough! space = "
                            + NetworkUtils.getUsableSpace(diskCacheDir));
                }
            }
            // Set on every path, including open failure or too little space, so waiters wake and
            // then see diskCache null and give up.
            diskReady = true;
            // Wake any waiting threads
            diskLock.notifyAll();
        }
    }

    /**
     * Returns true only when the cache is open and its directory exists and is readable and
     * writable. If the cache is open but the directory is not accessible, it starts a reinit on a
     * new thread and returns false for this call. If diskCache is null it returns false without
     * retrying.
     */
    boolean isDiskCacheUsable() {
        // 在此做个保护，若初始化时sd卡未准备完毕，将在后面再初始化
        if (diskCache != null) {
            File diskCacheDir = new File(CacheConfig.cachePath);
            if (diskCacheDir.exists() && diskCacheDir.canRead()
                    && diskCacheDir.canWrite()) {
                return true;
            } else {
                // 重新始化disk缓存，sd卡可能已经挂载
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        initDiskCache(true);
                    }
                }).start();
            }
        }
        return false;
    }

    /**
     * Adds a bitmap to the memory cache.
     *
     * @param key 图片url
     * @param bitmap 图片内容
     * @param maxw 图片显示最大宽度
     * @param maxh 图片显示最大高度
     */
    void addBitmapToMemCache(Bitmap bitmap, String key, int maxw, int maxh) {
        DebugLog.log("addBitmapToMemCache url = " + key + " width = " + maxw
                + " height = " + maxh);
        // Add to memory cache
        if (!TextUtils.isEmpty(key) && bitmap != null && memCache != null) {
            // The key includes maxw and maxh, so one URL decoded at two sizes gives two entries; a
            // second put under the same key replaces the older bitmap.
            memCache.put(buildMemKey(key, maxw, maxh), bitmap);
        }
    }

    /**
     * Get from memory cache.
     * 
     * @param key 图片url
     * @param maxw 图片显示最大宽度
     * @param maxh 图片显示最大高度
     * @return The bitmap if found in cache, null otherwise
     */
    Bitmap getBitmapFromMemCache(String key, int maxw, int maxh) {
        DebugLog.log("getBitmapFromMemCache url = " + key + " width = " + maxw
                + " height = " + maxh);

        // Lookups must pass the same maxw and maxh used when adding. Example: an entry stored at
        // 100x80 is not found by a request for 200x160.
        String memKey = buildMemKey(key, maxw, maxh);
        Bitmap bitmap = null;
        if (memCache != null) {
            bitmap = memCache.get(memKey);
        }
        return bitmap;
    }

    /**
     * 添加流到磁盘缓存，该方法会关闭输入流
     * 
     * @param key 图片url
     * @param in 流
     */
    void addStreamToDiskCache(String key, InputStream in) {
        DebugLog.log("addStreamToDiskCache url = " + key);

        synchronized (diskLock) {
            // A loop rather than a single wait guards against spurious wakeups; an interrupt is
            // logged and waiting resumes.
            while (!diskReady) {
                try {
                    diskLock.wait();
                } catch (InterruptedException e) {
                    DebugLog.logException(e);
                }
            }
            // Add to disk cache
            if (diskCache != null) {
                Editor editor = null;
                BufferedInputStream bufIn = null;
                BufferedOutputStream bufOut = null;
                // The disk key depends only on the URL, so one stored stream serves every display
                // size; sizing happens when it is decoded.
                String diskKey = hashKeyForDisk(key);
                try {
                    editor = diskCache.edit(diskKey);
                    // edit returns null while another edit on the same key is open; the input is
                    // closed here so the method still closes the stream.
                    if (null == editor) {
                        in.close();
                        return;
                    }
                    bufIn = new BufferedInputStream(in);
                    OutputStream os = editor.newOutputStream(0);
                    bufOut = new BufferedOutputStream(os);
                    int byteVal;
                    // Bytes are copied one at a time through buffered streams, so the underlying
                    // reads and writes happen in buffer-sized chunks.
                    while ((byteVal = bufIn.read()) != -1) {
                        bufOut.write(byteVal);
                    }
                    bufOut.flush();
                    // Commit happens only after the stream is fully copied and flushed. If an
                    // exception occurs first, the edit is aborted.
                    editor.commit();
                } catch (Exception e) {
                    DebugLog.logException(e);
                } finally {
                    // After a commit this does nothing; otherwise it discards the partial entry,
                    // so a half-written file never becomes readable.
                    if (editor != null) editor.abortUnlessCommitted();
                    try {
                        // Closing bufIn also closes the caller's stream in, since
                        // BufferedInputStream.close closes the stream it wraps.
                        if (bufIn != null) bufIn.close();
                        if (bufOut != null) bufOut.close();
                    } catch (IOException e) {
                        DebugLog.logException(e);
                    }
                }
            }
        }
    }

    /**
     * 从磁盘缓存中获取图片
     * 
     * @param key 图片url
     * @param maxw 图片显示最大宽度
     * @param maxh 图片显示最大高度
     * @return 若无则为null
     */
    Bitmap getBitmapFromDiskCache(String key, int maxw, int maxh) {
        DebugLog.log("getBitmapFromDiskCache url = " + key + " width = " + maxw
                + " height = " + maxh);

        final String diskKey = hashKeyForDisk(key);
        synchronized (diskLock) {
            while (!diskReady) {
                try {
                    diskLock.wait();
                } catch (InterruptedException e) {
                    DebugLog.logException(e);
                }
            }
            if (diskCache != null) {
                InputStream inputStream = null;
                try {
                    // A null snapshot means the key has no committed entry, which is reported as a
                    // cache miss.
                    final Snapshot snapshot = diskCache.get(diskKey);
                    if (snapshot == null) {
                        return null;
                    }
                    inputStream = snapshot.getInputStream(0);
                    if (inputStream != null) {
                        // The cast relies on snapshot streams being FileInputStreams; passing the
                        // descriptor lets the decoder read the file directly within the maxw and
                        // maxh bounds.
                        FileInputStream fd = (FileInputStream) inputStream;
                        // The return value is computed before the finally block closes the stream,
                        // so decoding finishes while the descriptor is still open.
                        return BitmapDecoder.decodeFromDescriptor(fd.getFD(), maxw, maxh);
                    }
                } catch (IOException e) {
                    DebugLog.logException(e);
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            DebugLog.logException(e);
                        }
                    }
                }
            }
            return null;
        }
    }

    /**
     * Same locking and miss handling as getBitmapFromDiskCache, but it treats the stored entry as
     * a zip archive and decodes its preview.png entry with no size bounds, the format the NET_ZIP
     * load type describes.
     */
    Bitmap getBitmapFromZipDiskCache(String key, int maxw, int maxh) {
        DebugLog.log("getBitmapFromZipDiskCache url = " + key + " width = " + maxw
                + " height = " + maxh);

        final String diskKey = hashKeyForDisk(key);
        synchronized (diskLock) {
            while (!diskReady) {
                try {
                    diskLock.wait();
                } catch (InterruptedException e) {
                    DebugLog.logException(e);
                }
            }
            if (diskCache != null) {
                InputStream inputStream = null;
                try {
                    final Snapshot snapshot = diskCache.get(diskKey);
                    if (snapshot == null) {
                        return null;
                    }
                    inputStream = snapshot.getInputStream(0);
                    if (inputStream != null) {
                        return BitmapDecoder.decodeFromZip((FileInputStream) inputStream,
                                "preview.png");
                    }
                } catch (IOException e) {
                    DebugLog.logException(e);
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            DebugLog.logException(e);
                        }
                    }
                }
            }
            return null;
        }
    }

    /**
     * 获取缓存大小：可用空间不足10MB时返回-1，否则从400MB起减半直到不超过可用空间
     */
    private long calculateDiskCacheSize(File dir) {
        long usable = NetworkUtils.getUsableSpace(dir);
        long size;
        // Example: 9 MB usable gives -1 and no cache is opened; 150 MB usable halves 400 to 200 to
        // 100 MB. Otherwise the result is 400 MB or lies above half the usable space and at most
        // all of it.
        if (usable < 10485760L) {
            size = -1;
        } else {
            size = 419430400L;
            while (size > usable) {
                size = size / 2;
            }
        }
        return size;
    }

    private String buildMemKey(String url, int width, int height) {
        StringBuilder builder = new StringBuilder();
        builder.append(url);
        builder.append("#W").append(width);
        builder.append("#H").append(height);
        return builder.toString();
    }

    /**
     * A hashing method that changes a string (like a URL) into a hash suitable
     * for using as a disk filename.
     *
     * @param key The key used to store the file
     * @return A unique file name for the given key
     */
    public static String hashKeyForDisk(String key) {
        // MD5 yields 32 lowercase hex characters usable as a file name; the fallback is the
        // decimal hashCode, which may start with '-'. key must be non-null, and getBytes uses the
        // platform default charset.
        String cacheKey;
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(key.getBytes());
            cacheKey = bytesToHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // & 0xFF turns the signed byte into 0..255: byte -1 gives "ff", and byte 10 gives "a",
            // padded below to "0a", so each byte takes exactly two characters.
            String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() == 1) {
                builder.append('0');
            }
            builder.append(hex);
        }
        return builder.toString();
    }

    /**
     * Get the size in bytes of a bitmap.
     *
     * @param bitmap
     * @return size in bytes
     */
    @SuppressLint("NewApi")
    private static int getBitmapSize(Bitmap bitmap) {
        // Each branch returns a byte count, chosen by the NetworkUtils checks. Example: a 100x100
        // ARGB_8888 bitmap with 400 row bytes gives 40000.
        if (NetworkUtils.prefersRowBytes()) {
            return bitmap.getRowBytes() * bitmap.getHeight();
        } else if (NetworkUtils.supportsByteCount()) {
            return bitmap.getByteCount();
        }
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
