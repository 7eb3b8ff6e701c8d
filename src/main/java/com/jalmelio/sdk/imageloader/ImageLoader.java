/*
 * Loads bitmaps into RecyclingImageView targets, using the memory cache on the calling thread when
 * it has a hit and a background BitmapLoadTask on AsyncTask.EXECUTOR otherwise. Each view gets a
 * LoadingDrawable that weakly points to its current task. A newer request can then find and cancel
 * an older task for another url, and a finished task only updates a view it still owns. The task
 * tries the disk or zip disk cache for NET and NET_ZIP, then the source picked by LoadType, and
 * puts results in the memory cache keyed by url and view size. Loader threads wait on a shared
 * lock while paused.
 */
package com.jalmelio.sdk.imageloader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.jalmelio.sdk.imageloader.utils.AsyncTask;
import com.jalmelio.sdk.imageloader.utils.LogUtils;
import com.jalmelio.sdk.imageloader.utils.NetworkUtils;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片下载的管理类
 */
public class ImageLoader {
	/**
	 * volatile is needed by the double-checked locking in getInstance, so other threads never see
	 * a partly constructed instance.
	 */
	private static volatile ImageLoader instance;
	
	/**
	 * Monitor that loader threads wait on while paused; onLoadFinished calls notifyAll on it.
	 */
	private final Object lock = new Object();
	/**
	 * Read only under lock in loadBitmap; while true, uncancelled loads block before touching any
	 * cache or source.
	 */
	private boolean paused = false;

	private ImageCache imageCache;

	private ImageLoader() {
		imageCache = ImageCache.getInstance();
	}

	/**
	 * The second null check inside the synchronized block stops two threads that both saw null
	 * from creating two instances.
	 */
	public static ImageLoader getInstance() {
		if (instance == null) {
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new ImageLoader();
				}
			}
		}

		return instance;
	}

	/**
	 * Width and height are read now and become the cache key and decode bounds; they are zero if
	 * the view is not laid out yet. A new task starts only when the view has no task for this same
	 * url, or its last load failed. For example, asking again for "a" while "a" is still loading
	 * and not failed is logged and skipped.
	 */
	void loadImage(RecyclingImageView imageView, String url, CacheConfig.LoadType type, CacheConfig.ShowType showType) {
		LogUtils.log("loadImage : " + url);
		imageView.onLoadStart();
		
		int width = imageView.getWidth();
		int height = imageView.getHeight();
		
		Bitmap bitmap = null;
		if (imageCache != null) {
			bitmap = imageCache.getBitmapFromMemCache(url, width, height);
		}
		if (bitmap != null) {
			LogUtils.log("loadImage getBitmapFromMemCache : " + url);
			imageView.showBitmap(bitmap, showType);
			imageView.onLoadSuccess();
		} else if (cancelPreviousTask(url, imageView) || imageView.getIsLoadFail()) {
			LogUtils.log("loadImage background : " + url);
			final BitmapLoadTask task = new BitmapLoadTask(url, imageView, type, showType);
			try {
				// The LoadingDrawable must be on the view before the task runs, because
				// getBitmapLoadTask and getTargetView find the task through it. An
				// OutOfMemoryError here is only logged and the task is still started.
				imageView.setImageDrawable(new LoadingDrawable(imageView.getResources(), null, task));
			} catch (OutOfMemoryError e) {
				LogUtils.logError(e);
			}
			
			task.executeOnExecutor(AsyncTask.EXECUTOR);
		} else {
			LogUtils.log("loadImage cancel : " + url);
		}
	}

	/**
	 * Returns true when the view has no task or its task targets a different url; that task is
	 * cancelled with interruption. Returns false only when the same url is already loading. An
	 * exception from cancel is logged and the result stays true.
	 */
	private static boolean cancelPreviousTask(String url, ImageView imageView) {
		boolean result = true;
		final BitmapLoadTask task = getBitmapLoadTask(imageView);
		if (task != null) {
			String taskUrl = task.url;
			if (taskUrl == null || !taskUrl.equals(url)) {
				try {
					task.cancel(true);
				}catch(Exception e) {
					LogUtils.logError(e);
				}
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Yields null for a null view, a drawable that is not a LoadingDrawable, or a task already
	 * collected.
	 */
	private static BitmapLoadTask getBitmapLoadTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof LoadingDrawable) {
				LoadingDrawable loadingDrawable = (LoadingDrawable) drawable;
				return loadingDrawable.getTask();
			}
		}
		return null;
	}
	
	/**
	 * Holds the task weakly, so the drawable on screen does not keep the task alive; it only marks
	 * which task owns the view.
	 */
	private static class LoadingDrawable extends BitmapDrawable {
		private final WeakReference<BitmapLoadTask> taskRef;
		
		LoadingDrawable(Resources res, Bitmap bitmap, BitmapLoadTask task) {
			super(res, bitmap);
			this.taskRef = new WeakReference<BitmapLoadTask>(task);
		}
		
		BitmapLoadTask getTask() {
			return taskRef.get();
		}
	}

	/**
	 * 图片下载task
	 */
	private class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap> {
		/**
		 * Weak, so getTargetView returns null once the view has been collected.
		 */
		private final WeakReference<RecyclingImageView> viewRef;
		
		/** 下载图片路径 */
		private String url;
		/** loadType 从哪里加载图片 */
		private CacheConfig.LoadType loadType;
		/** ShowType 显示效果 */
		private CacheConfig.ShowType showType;
		/** 图片的宽和高 */
		private int width;
		private int height;
		private Context context;

		BitmapLoadTask(String url, RecyclingImageView imageView, CacheConfig.LoadType loadType, CacheConfig.ShowType showType) {
			context = imageView.getContext();
			this.viewRef = new WeakReference<RecyclingImageView>(imageView);
			this.url = url;
			this.loadType = loadType;
			this.showType = showType;
			// Size is captured on the creating thread; the background steps use it as decode
			// bounds and as part of the cache key.
			this.width = imageView.getWidth();
			this.height = imageView.getHeight();
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			return loadBitmap(params);
		}
		
		/**
		 * Returns null without loading if the view no longer owns this task. Otherwise the order
		 * is: wait while paused, try the disk cache, then load from the source. Any Throwable from
		 * a source loader is logged and gives null.
		 */
		protected Bitmap loadBitmap(Void... params) {
			Bitmap bitmap = null;
			
			final RecyclingImageView imageView = getTargetView();
			if (imageView != null) {
				//clean old callback
				final Drawable drawable = imageView.getBackground();
		        if (drawable != null) {
		        	drawable.setCallback(null);
		        }
				
				synchronized (lock) {
					// The loop rechecks after each wake-up. cancel(true) interrupts the thread;
					// the caught InterruptedException lets isCancelled end the wait.
					while (paused && !isCancelled()) {
						LogUtils.log("load thread pause ...");
						try {
							lock.wait();
						} catch (InterruptedException e) {
							LogUtils.trace(e.toString());
						}
					}
				}
				
				// Only NET and NET_ZIP have a disk cache step; the other types go straight to
				// their source.
				if (imageCache != null && !isCancelled()) {
					if (loadType == CacheConfig.LoadType.NET) {
						bitmap = imageCache.getBitmapFromDiskCache(url, width, height);
					} else if (loadType == CacheConfig.LoadType.NET_ZIP) {
						bitmap = imageCache.getBitmapFromZipDiskCache(url, width, height);
					}
				}
				if (bitmap == null && !isCancelled()) {
					try {
						switch(loadType) {
						case NET:
							bitmap = loadFromNet();
							break;

						case LOCAL:
							bitmap = loadFromLocal();
							break;
							
						case UNINSTALL_APK:
							bitmap = loadFromUninstalledApk();
							break;
							
						case INSTALL_APK:
							bitmap = loadFromInstalledApk();
							break;
							
						case RESOURCE:
							bitmap = loadFromResource();
							break;
							
						case NET_ZIP:
							bitmap = loadFromNetZip();
							break;
						}
					} catch (Throwable e) {
						LogUtils.logError(e);
					}
				}
			}
			return bitmap;
		}
		
		protected void updateView(Bitmap bitmap) {
			// A cancelled task counts as a failure, so the view shows the default image if it
			// still owns this task.
			if (isCancelled()) {
				bitmap = null;
			}
			
			final RecyclingImageView imageView = getTargetView();
			if (imageView != null) {
				if (bitmap != null) {
					imageView.showBitmap(bitmap, showType);
					imageView.onLoadSuccess();
				} else {
					imageView.setDefaultImage();
					imageView.onLoadFailed();
				}
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			onLoadFinished(bitmap);
		}

		@Override
		protected void onCancelled(Bitmap bitmap) {
			// A task cancelled by cancelPreviousTask no longer owns the view, so getTargetView
			// returns null here and the newer task's drawable is left alone.
			updateView(bitmap);
		}
		
		/**
		 * Only this completion path wakes the threads waiting on lock.
		 */
		protected void onLoadFinished(Bitmap bitmap) {
			updateView(bitmap);
			synchronized (lock) {
				lock.notifyAll();
			}
		}
		
		private RecyclingImageView getTargetView() {
			final RecyclingImageView imageView = viewRef.get();
			final BitmapLoadTask task = getBitmapLoadTask(imageView);
			// Identity check: a view reused for another url holds a different task, so a late
			// result is dropped.
			if (task == this) {
				return imageView;
			}
			
			return null;
		}

		/**
		 * When the disk cache is usable, the stream is written to disk and then decoded back
		 * within width and height. Otherwise it is decoded at full size, through decodeWebp when
		 * the content type contains "webp". The disk cache is read again even when the network is
		 * unavailable.
		 */
		private Bitmap loadFromNet() {
			LogUtils.log("load from net : " + url);
			Bitmap bitmap = null;
			if (NetworkUtils.isNetworkAvailable(context)) {
				try {
					URL reqURL = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) reqURL.openConnection();
					conn.setRequestMethod("GET");
					// Connect and read timeouts are 10 * 1000 ms, which is 10 seconds.
					conn.setConnectTimeout(10 * 1000);
					conn.setReadTimeout(10 * 1000);
					if (null != imageCache && imageCache.isDiskCacheUsable()) {
						imageCache.addStreamToDiskCache(url, conn.getInputStream());
					}else {
						LogUtils.trace("decode stream from net");
						if (conn.getContentType() != null && conn.getContentType().contains("webp")) {
							bitmap = BitmapDecoder.decodeWebp(conn.getInputStream());
						} else {
							bitmap = BitmapFactory.decodeStream(conn.getInputStream());
						}
					}
					conn.disconnect();
				} catch (Throwable e) {
					LogUtils.logError(e);
				}
			}
			// This read only runs when the disk cache is usable, and then no direct decode
			// happened, so nothing decoded earlier is replaced.
			if (null != imageCache && imageCache.isDiskCacheUsable()) {
				bitmap = imageCache.getBitmapFromDiskCache(url, width, height);
			}
			if (bitmap != null) {
				imageCache.addBitmapToMemCache(bitmap, url, width, height);
			}
			return bitmap;
		}
		
		private Bitmap loadFromLocal() {
			LogUtils.trace("load from local : " + url);
			Bitmap bitmap = BitmapDecoder.decodeFile(url, width, height);
			if (imageCache != null && bitmap != null) {
				imageCache.addBitmapToMemCache(bitmap, url, width, height);
			}
			
			return bitmap;
		}
		
		private Bitmap loadFromUninstalledApk() {
			LogUtils.log("load from uninstalled apk : " + url);
			// Three resource names are tried in order and the first non-null bitmap wins.
			Bitmap bitmap = BitmapDecoder.decodeFromApk(context, url, "jalmelio_preview_thumbnail", width, height);
			if (bitmap == null) {
				bitmap = BitmapDecoder.decodeFromApk(context, url, "vlocker_widget_preview", width, height);
			}
			if (bitmap == null) {
				bitmap = BitmapDecoder.decodeFromApk(context, url, "jalmelio_preview", width, height);
			}
			if (imageCache != null && bitmap != null) {
				imageCache.addBitmapToMemCache(bitmap, url, width, height);
			}
			
			return bitmap;
		}
		
		private Bitmap loadFromInstalledApk() {
			LogUtils.log("load from installed apk : " + url);
			Bitmap bitmap = BitmapDecoder.decodeFromInstalledApk(context, url, "jalmelio_preview", width, height);
			if (imageCache != null && bitmap != null) {
				imageCache.addBitmapToMemCache(bitmap, url, width, height);
			}
			
			return bitmap;
		}
		
		private Bitmap loadFromResource() {
			LogUtils.log("load from resource : " + url);
			// The url holds a resource id as a decimal string; a non-numeric value throws
			// NumberFormatException, which loadBitmap catches, so the load fails.
			Bitmap bitmap = BitmapDecoder.decodeResource(context, Integer.valueOf(url), width, height);
			if (imageCache != null && bitmap != null) {
				imageCache.addBitmapToMemCache(bitmap, url, width, height);
			}
			return bitmap;
		}
		
		/**
		 * Same download as loadFromNet, but with no direct decode; without a usable disk cache it
		 * always returns null, and it reads back through getBitmapFromZipDiskCache.
		 */
		private Bitmap loadFromNetZip() {
			LogUtils.log("load from net zip : " + url);
			Bitmap bitmap = null;
			if (NetworkUtils.isNetworkAvailable(context)) {
				try {
					URL reqURL = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) reqURL.openConnection();
					conn.setRequestMethod("GET");
					conn.setConnectTimeout(10 * 1000);
					conn.setReadTimeout(10 * 1000);
					if (null != imageCache && imageCache.isDiskCacheUsable()) {
						imageCache.addStreamToDiskCache(url, conn.getInputStream());
					}else {
						LogUtils.trace("decode stream from net");
					}
					conn.disconnect();
				} catch (Throwable e) {
					LogUtils.logError(e);
				}
			}
			if (null != imageCache && imageCache.isDiskCacheUsable()) {
				bitmap = imageCache.getBitmapFromZipDiskCache(url, width, height);
			}
			if (bitmap != null) {
				imageCache.addBitmapToMemCache(bitmap, url, width, height);
			}
			return bitmap;
		}
	}
}
