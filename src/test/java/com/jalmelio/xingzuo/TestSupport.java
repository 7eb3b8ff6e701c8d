package com.jalmelio.xingzuo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmelio.sdk.imageloader.CacheConfig;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import stub.BackendStub;

/** Starts the backend stand-in for a test and waits for the app's background work. */
public class TestSupport {
    static {
        try {
            // one disk cache folder for the whole run: ImageCache keeps the first one it opens
            CacheConfig.cachePath = Files.createTempDirectory("imagecache").toString() + "/";
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static BackendStub startBackend() throws IOException {
        BackendStub stub = new BackendStub(0, new File("stubs/data"));
        ApiConfig.baseUrl = "http://localhost:" + stub.getPort() + "/";
        return stub;
    }

    /** Runs the main looper until the condition holds (io threads and AsyncTasks post to it). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The text a user sees in the view: its visible TextViews, in order. */
    public static String text(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** The bitmap an image view shows (the end of a fade-in too). */
    public static Bitmap bitmap(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (drawable instanceof TransitionDrawable) {
            drawable = ((TransitionDrawable) drawable).getDrawable(1);
        }
        return ((BitmapDrawable) drawable).getBitmap();
    }
}
