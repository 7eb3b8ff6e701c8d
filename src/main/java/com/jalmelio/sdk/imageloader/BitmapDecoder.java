/*
 * Decodes bitmaps from files, resources, descriptors, streams, zip entries and APK drawables, and
 * clips bitmaps into circles or rounded rectangles. The sized decoders read the same source twice
 * with one Options object. First, boundsOptions and a decode read only the dimensions. Then sample
 * turns those dimensions and the requested maximum into a power-of-two inSampleSize, and the
 * second decode returns pixels. Both APK paths look up a drawable by name and reuse the resource
 * decoder.
 */
package com.jalmelio.sdk.imageloader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 图片解码：按显示大小采样，以及圆形、圆角处理
 */
public class BitmapDecoder {

    public static Bitmap decodeFile(String path, int maxw, int maxh) {
        BitmapFactory.Options options = boundsOptions();
        // Bounds pass only: BitmapFactory returns no bitmap here but fills outWidth and outHeight
        // for sample.
        BitmapFactory.decodeFile(path, options);
        sample(options, maxw, maxh);
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeResource(Context context, int resId, int maxw, int maxh) {
        return decodeResource(context.getResources(), resId, maxw, maxh);
    }

    private static Bitmap decodeResource(Resources res, int resId, int maxw, int maxh) {
        BitmapFactory.Options options = boundsOptions();
        BitmapFactory.decodeResource(res, resId, options);
        sample(options, maxw, maxh);
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static Bitmap decodeFromDescriptor(FileDescriptor fd, int maxw, int maxh) {
        BitmapFactory.Options options = boundsOptions();
        BitmapFactory.decodeFileDescriptor(fd, null, options);
        sample(options, maxw, maxh);
        return BitmapFactory.decodeFileDescriptor(fd, null, options);
    }

    /**
     * Decodes at full size, with no bounds pass and no sampling.
     */
    public static Bitmap decodeWebp(InputStream in) {
        return BitmapFactory.decodeStream(in);
    }

    /** 解码zip包里名为entryName的文件 */
    public static Bitmap decodeFromZip(FileInputStream in, String entryName) throws IOException {
        ZipInputStream zip = new ZipInputStream(in);
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            // The first entry whose name matches exactly is decoded straight from the zip stream,
            // which yields only that entry's bytes; no match gives null.
            if (entryName.equals(entry.getName())) {
                return BitmapFactory.decodeStream(zip);
            }
        }
        return null;
    }

    /** 未安装apk里名为resName的图片 */
    public static Bitmap decodeFromApk(Context context, String apkPath, String resName, int maxw, int maxh) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
        if (info == null) {
            return null;
        }
        ApplicationInfo appInfo = info.applicationInfo;
        // Pointing both source paths at the archive lets getResourcesForApplication open the
        // resources of a package that is not installed.
        appInfo.sourceDir = apkPath;
        appInfo.publicSourceDir = apkPath;
        try {
            return decodeNamed(pm.getResourcesForApplication(appInfo), info.packageName, resName, maxw, maxh);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** 已安装应用里名为resName的图片 */
    public static Bitmap decodeFromInstalledApk(Context context, String packageName, String resName, int maxw, int maxh) {
        try {
            Resources res = context.getPackageManager().getResourcesForApplication(packageName);
            return decodeNamed(res, packageName, resName, maxw, maxh);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static Bitmap decodeNamed(Resources res, String packageName, String resName, int maxw, int maxh) {
        int resId = res.getIdentifier(resName, "drawable", packageName);
        // getIdentifier returns 0 for an unknown drawable name, which gives null without a decode.
        return resId == 0 ? null : decodeResource(res, resId, maxw, maxh);
    }

    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // Example: a 100x70 source gives a 70x70 circle of radius 35, and clip shifts the source
        // 15 px left to keep its middle columns.
        return clip(bitmap, size, size, size / 2f);
    }

    public static Bitmap toRoundCornerBitmap(Bitmap bitmap, int pixels) {
        return clip(bitmap, bitmap.getWidth(), bitmap.getHeight(), pixels);
    }

    // 居中裁成width x height，四角为radius的圆角
    private static Bitmap clip(Bitmap bitmap, int width, int height, float radius) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        // The antialiased rounded rectangle drawn first is the mask; SRC_IN keeps source pixels
        // only where it is opaque, so the corners stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, (width - bitmap.getWidth()) / 2f, (height - bitmap.getHeight()) / 2f, paint);
        return output;
    }

    private static BitmapFactory.Options boundsOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        return options;
    }

    /**
     * 采样率取2的幂，采样后仍不小于显示大小；0表示该方向不限
     */
    private static void sample(BitmapFactory.Options options, int maxw, int maxh) {
        int sampleSize = 1;
        // With neither bound set, both loop tests hold at every size and the doubling would have
        // no end, so this guard keeps 1.
        if (maxw > 0 || maxh > 0) {
            // Doubles while one more halving still leaves each bounded side at or above its bound;
            // 400x300 under 100x100 stops at 2 since 300/4 = 75 < 100, and a bound larger than the
            // image keeps 1.
            while ((maxw <= 0 || options.outWidth / (sampleSize * 2) >= maxw)
                    && (maxh <= 0 || options.outHeight / (sampleSize * 2) >= maxh)) {
                sampleSize *= 2;
            }
        }
        options.inSampleSize = sampleSize;
        // Clearing inJustDecodeBounds makes the caller's second decode with these options return
        // pixels.
        options.inJustDecodeBounds = false;
    }
}
