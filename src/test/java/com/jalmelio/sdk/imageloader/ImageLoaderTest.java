/*
 * Runs the image SDK end to end under Robolectric with native graphics. Each test lays out a
 * RecyclingImageView, asks it for a url of one LoadType, and idles the main looper until its load
 * listener fires. It then checks the shown pixels, sizes and cache entries. A local BackendStub
 * serves the network images, and TestSupport points ApiConfig.baseUrl at it. The last tests call
 * ImageCache and BitmapDecoder directly for key format, memory and disk cache rules, disk cache
 * sizing and sample sizes.
 */
package com.jalmelio.sdk.imageloader;

import static com.jalmelio.xingzuo.TestSupport.bitmap;
import static com.jalmelio.xingzuo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.widget.FrameLayout;

import com.jakewharton.disklrucache.DiskLruCache;
import com.jalmelio.sdk.imageloader.CacheConfig.LoadType;
import com.jalmelio.sdk.imageloader.CacheConfig.ShowType;
import com.jalmelio.xingzuo.ApiConfig;
import com.jalmelio.xingzuo.R;
import com.jalmelio.xingzuo.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import stub.BackendStub;

/** The image SDK's jobs, from RecyclingImageView.setImageUrl, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {
    private static final String APK = new File("src/test/resources/preview.apk").getAbsolutePath();
    /**
     * Colour expected at the sampled pixel of the APK preview, shared by both APK tests.
     */
    private static final int PREVIEW_COLOR = 0xffd35400;

    private BackendStub backend;
    private Activity activity;
    private FrameLayout root;
    /**
     * Success adds 1 and failure adds 100, so one counter records both: 103 means three successes
     * and one failure.
     */
    private int results;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** A 100x70 view, laid out, then asked for the url; waits for its listener. */
    private RecyclingImageView show(String url, LoadType loadType, ShowType showType, boolean fadeIn) throws Exception {
        RecyclingImageView view = new RecyclingImageView(activity);
        view.setFadeInBitmap(fadeIn);
        // The default image is what a failed load leaves on screen, checked at the end of
        // showTypesFadeInAndFailure.
        view.setDefaultImageResId(R.mipmap.me);
        view.setImageLoadListener(new RecyclingImageView.LoadListener() {
            @Override
            public void onSuccess() {
                results++;
            }

            @Override
            public void onFailed() {
                results += 100;
            }
        });
        root.addView(view, new FrameLayout.LayoutParams(100, 70));
        // Idling lays the view out at 100x70 before the request, so the loader sees its final
        // size.
        shadowOf(Looper.getMainLooper()).idle();
        // The count before this request, so the wait ends on this view's callback and not an
        // earlier one.
        int before = results;
        view.setImageUrl(url, loadType, showType);
        // waitFor idles the main looper between polls, which is where the loader's results are
        // delivered.
        waitFor(() -> results != before);
        return view;
    }

    private RecyclingImageView show(String url, LoadType loadType) throws Exception {
        return show(url, loadType, ShowType.NORMAL, false);
    }

    private static int center(RecyclingImageView view) {
        Bitmap bitmap = bitmap(view);
        // Row 3 at the middle column lies inside both the circle and the rounded corners, so it
        // shows the source colour for every ShowType.
        return bitmap.getPixel(bitmap.getWidth() / 2, 3);
    }

    @Test
    public void netDownloadsPngAndWebpIntoBothCachesOnce() throws Exception {
        String url = ApiConfig.baseUrl + "img/a1.png";
        RecyclingImageView first = show(url, LoadType.NET);
        assertEquals(1, results);
        assertEquals(0xff2874a6, center(first));
        // The decoded width matches the 100 px view width.
        assertEquals(100, bitmap(first).getWidth());
        // DiskLruCache stores value 0 of a key in a file named key.0, so this file is the
        // committed download.
        assertTrue(new File(CacheConfig.cachePath, ImageCache.hashKeyForDisk(url) + ".0").isFile());
        // The memory cache returns the very bitmap shown when asked with the same url and view
        // size.
        assertSame(bitmap(first), ImageCache.getInstance().getBitmapFromMemCache(url, 100, 70));

        int webp = center(show(ApiConfig.baseUrl + "img/a2.webp", LoadType.NET));
        // lossy: near #b03a2e
        assertEquals(0xb0, Color.red(webp), 4);
        assertEquals(0x3a, Color.green(webp), 4);

        // With the server gone, this load can succeed only from a cache; 3 counts the PNG, the
        // WebP and this one.
        backend.stop();
        RecyclingImageView second = show(url, LoadType.NET);
        assertEquals(3, results);
        assertEquals(0xff2874a6, center(second));
    }

    @Test
    public void localDecodesAFile() throws Exception {
        File file = File.createTempFile("local", ".png");
        Bitmap source = Bitmap.createBitmap(400, 280, Bitmap.Config.ARGB_8888);
        source.eraseColor(0xff00aa00);
        try (FileOutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // 400x280 under a 100x70 bound halves twice to exactly 100x70, so BitmapDecoder.sample
        // picks 4 and the width is 400/4 = 100.
        RecyclingImageView view = show(file.getPath(), LoadType.LOCAL);
        assertEquals(0xff00aa00, center(view));
        assertEquals(100, bitmap(view).getWidth());
    }

    @Test
    public void resourceDecodesAnIdInDecimal() throws Exception {
        RecyclingImageView view = show(String.valueOf(R.mipmap.heart), LoadType.RESOURCE);
        assertEquals(1, results);
        assertEquals(0xffe91e63, center(view));
    }

    @Test
    public void netZipShowsItsPreview() throws Exception {
        assertEquals(0xff7d3c98, center(show(ApiConfig.baseUrl + "img/theme.zip", LoadType.NET_ZIP)));
    }

    @Test
    public void uninstalledApkFallsBackToJalmelioPreview() throws Exception {
        assertEquals(PREVIEW_COLOR, center(show(APK, LoadType.UNINSTALL_APK)));
    }

    @Test
    public void installedApkShowsJalmelioPreview() throws Exception {
        // the host's part: the package is installed, and its resources are the APK's
        PackageManager pm = activity.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(APK, 0);
        // Parsing the archive and pointing the source paths at it follows
        // BitmapDecoder.decodeFromApk, so the registered Resources are the APK's own.
        info.applicationInfo.sourceDir = APK;
        info.applicationInfo.publicSourceDir = APK;
        // Robolectric's static resources map supplies what getResourcesForApplication returns for
        // this package name.
        ShadowPackageManager.resources.put(info.packageName, pm.getResourcesForApplication(info.applicationInfo));
        // Installing the parsed package lets INSTALL_APK resolve it by package name alone.
        shadowOf(pm).installPackage(info);

        assertEquals(PREVIEW_COLOR, center(show(info.packageName, LoadType.INSTALL_APK)));
    }

    @Test
    public void showTypesFadeInAndFailure() throws Exception {
        String url = ApiConfig.baseUrl + "img/a3.png";
        Bitmap normal = bitmap(show(url, LoadType.NET));
        assertEquals(0xff1d8348, normal.getPixel(0, 0));

        // A query suffix gives each shape its own url and so its own cache entry, apart from the
        // normal bitmap.
        RecyclingImageView round = show(url + "?round", LoadType.NET, ShowType.ROUND, false);
        // ROUND crops to the shorter side: min(100, 70) = 70.
        assertEquals(70, bitmap(round).getWidth());
        // Alpha is 0 at (5,5), outside the circle, while (35,1) at the top of the circle keeps the
        // colour.
        assertEquals(0, bitmap(round).getPixel(5, 5) >>> 24);
        assertEquals(0xff1d8348, bitmap(round).getPixel(35, 1));

        RecyclingImageView corner = show(url + "?corner", LoadType.NET, ShowType.ROUND_CORNER, true);
        // Fading in wraps the result in a TransitionDrawable; TestSupport.bitmap reads its end
        // layer.
        assertTrue(corner.getDrawable() instanceof TransitionDrawable);
        assertEquals(100, bitmap(corner).getWidth());
        // The corner pixel is cleared, while (5,0) on the top edge already lies past the rounding.
        assertEquals(0, bitmap(corner).getPixel(0, 0) >>> 24);
        assertEquals(0xff1d8348, bitmap(corner).getPixel(5, 0));
        assertEquals(3, results);

        RecyclingImageView missing = show(ApiConfig.baseUrl + "img/none.png", LoadType.NET);
        // The missing image fails once: 3 + 100 = 103.
        assertEquals(103, results);
        assertTrue(missing.getIsLoadFail());
        assertEquals(R.mipmap.me, shadowOf(missing.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void cacheKeys() {
        // MD5 in lowercase hex, each byte two digits
        assertEquals("0cc175b9c0f1b6a831c399e269772661", ImageCache.hashKeyForDisk("a"));
        // the memory key holds the size
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ImageCache.getInstance().addBitmapToMemCache(bitmap, "key", 4, 4);
        assertSame(bitmap, ImageCache.getInstance().getBitmapFromMemCache("key", 4, 4));
        // Same key at 8x8 misses, because the size is part of the memory key.
        assertNull(ImageCache.getInstance().getBitmapFromMemCache("key", 8, 8));
        // a bitmap over 32 KB stays too
        Bitmap big = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // 100 x 100 x 4 bytes = 40000, above 32768.
        ImageCache.getInstance().addBitmapToMemCache(big, "big", 100, 100);
        assertSame(big, ImageCache.getInstance().getBitmapFromMemCache("big", 100, 100));
    }

    @Test
    public void diskCacheCommitsWholeStreamsAndDropsBrokenOnes() throws Exception {
        ImageCache cache = ImageCache.getInstance();
        File png = new File("stubs/data/a1.png");
        cache.addStreamToDiskCache("whole", new FileInputStream(png));
        Field disk = ImageCache.class.getDeclaredField("diskCache");
        // diskCache is private, so reflection reads it to check the stored length;
        // try-with-resources closes the snapshot.
        disk.setAccessible(true);
        try (DiskLruCache.Snapshot entry = ((DiskLruCache) disk.get(cache)).get(ImageCache.hashKeyForDisk("whole"))) {
            assertEquals(png.length(), entry.getLength(0));
        }

        // a read error midway keeps nothing, and the key takes the next stream
        cache.addStreamToDiskCache("broken", new InputStream() {
            // Ten zero bytes arrive, then every later read throws, like a connection dropped
            // mid-download.
            private int sent;

            @Override
            public int read() throws IOException {
                if (sent++ < 10) {
                    return 0;
                }
                throw new IOException("connection reset");
            }
        });
        assertNull(cache.getBitmapFromDiskCache("broken", 0, 0));
        cache.addStreamToDiskCache("broken", new FileInputStream(png));
        assertNotNull(cache.getBitmapFromDiskCache("broken", 0, 0));
    }

    @Test
    public void diskCacheSizeHalvesFrom400MbToTheUsableSpace() throws Exception {
        Method size = ImageCache.class.getDeclaredMethod("calculateDiskCacheSize", File.class);
        size.setAccessible(true);
        long mb = 1024 * 1024;
        // Each pair is usable space and expected size; 400 MB is halved until it fits: 300 MB
        // gives 200 MB after one halving, 10 MB gives 400/64 = 6.25 MB after six, 4000 MB keeps
        // 400 MB, and 5 MB must give -1.
        long[][] cases = {{5 * mb, -1}, {10 * mb, 400 * mb / 64}, {300 * mb, 200 * mb}, {4000 * mb, 400 * mb}};
        for (long[] c : cases) {
            // An anonymous File subclass fixes the reported free space without touching a real
            // partition.
            File dir = new File("cache") {
                @Override
                public long getUsableSpace() {
                    return c[0];
                }
            };
            // The long result comes back boxed from invoke, so assertEquals compares two Long
            // objects by value.
            assertEquals(c[1], size.invoke(ImageCache.getInstance(), dir));
        }
    }

    @Test
    public void decodeSamplesDownToTheViewSize() throws Exception {
        File file = File.createTempFile("sample", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Rows are maxw, maxh and expected width for a 400x300 PNG. No bound keeps 400. 100x100
        // stops at sample 2, since 300/4 = 75 < 100. Width 100 alone reaches 4, since 400/8 = 50 <
        // 100. Height 300 cannot halve once, since 150 < 300. 500x500 exceeds the image and keeps
        // 1.
        int[][] cases = {{0, 0, 400}, {100, 100, 200}, {100, 0, 100}, {0, 300, 400}, {500, 500, 400}};
        for (int[] c : cases) {
            assertEquals(c[2], BitmapDecoder.decodeFile(file.getPath(), c[0], c[1]).getWidth());
        }
    }
}
