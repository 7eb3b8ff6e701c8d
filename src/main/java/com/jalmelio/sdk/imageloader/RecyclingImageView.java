/*
 * ImageView that loads its image from a URL through the shared ImageLoader and holds off until its
 * first layout. setImageUrl stores the URL with its load and show types and calls loadImage.
 * Before the first onLayout, loadImage returns early; onLayout then calls it once with the stored
 * values. An empty URL shows the default image, and a non-empty one is handed to the loader with
 * this view. showBitmap applies the round or round-corner transform and an optional fade, and the
 * onLoad hooks keep the three state flags and notify the listener.
 */
package com.jalmelio.sdk.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalmelio.sdk.imageloader.CacheConfig.LoadType;
import com.jalmelio.sdk.imageloader.CacheConfig.ShowType;
import com.jalmelio.sdk.imageloader.utils.DebugLog;

/**
 * 需要应用显示时需使用的控件
 * 
 * 
 */
public class RecyclingImageView extends ImageView {

    private String imageUrl;
    private int defaultImageResId;
    /**
     * Corner radius in pixels, default 5; only the ROUND_CORNER show type reads it.
     */
    private int roundPixels = 5;
    private boolean fadeInBitmap = false;

    /**
     * All three start false and change only in the onLoad hooks, each of which leaves at most one
     * of them true.
     */
    private boolean isLoading = false;
    private boolean isLoaded = false;
    private boolean isLoadFailed = false;

    private LoadType loadType;
    private ShowType showType;

    /**
     * Stays true until the first onLayout; any load requested before then is held off and run from
     * onLayout.
     */
    private boolean needLayout = true;
    private ImageLoader loader;
    private LoadListener loadListener;

    public RecyclingImageView(Context context) {
        super(context);
        initLoader(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLoader(context);
    }

    private void initLoader(Context context) {
        loader = ImageLoader.getInstance();
    }

    /**
     * 设置加载时的监听
     * 
     * @param listener
     */
    public void setImageLoadListener(LoadListener listener) {
        this.loadListener = listener;
    }

    /**
     * 设置默认图标的ID
     * 
     * @param resId
     */
    public void setDefaultImageResId(int resId) {
        this.defaultImageResId = resId;
    }

    /**
     * 设置圆角半径
     * 
     * @param pixels
     *            圆角半径
     */
    public void setRoundPixels(int pixels) {
        this.roundPixels = pixels;
    }

    /**
     * 设置是否淡入显示
     * 
     * @param fadeIn
     *            淡入
     */
    public void setFadeInBitmap(boolean fadeIn) {
        this.fadeInBitmap = fadeIn;
    }

    void setDefaultImage() {
        DebugLog.log("setDefaultImageOrNull");
        try {
            // A resId of 0 means no default, so the view is cleared; a failure such as a missing
            // resource is logged rather than thrown.
            if (defaultImageResId != 0) {
                setImageResource(defaultImageResId);
            } else {
                setImageBitmap(null);
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * 异步加载后的图片显示
     * 
     * @param bitmap
     *            加载的图片
     * @param type
     *            显示的类型（是否显示为圆形等）
     */
    protected void showBitmap(Bitmap bitmap, ShowType type) {
        // The transform runs before any fade; NORMAL, or a null type, leaves the bitmap unchanged.
        if (type == ShowType.ROUND) {
            bitmap = BitmapDecoder.toRoundBitmap(bitmap);
        } else if(type == ShowType.ROUND_CORNER) {
            bitmap = BitmapDecoder.toRoundCornerBitmap(bitmap, roundPixels);
        }
        if (fadeInBitmap) {
            final BitmapDrawable drawable = new BitmapDrawable(
                    getContext().getResources(), bitmap);

            // Fades from a fully transparent layer to the bitmap over 400 ms.
            final TransitionDrawable td = new TransitionDrawable(
                    new Drawable[] { new ColorDrawable(0x00000000), drawable });
            setImageDrawable(td);
            td.startTransition(400);
        } else {
            setImageBitmap(bitmap);
        }
    }

    /**
     * 设置图片url，异步加载、显示图片
     * 
     * @param url
     *            图片url
     */
    public void setImageUrl(String url) {
        setImageUrl(url, LoadType.NET);
    }

    /**
     * 设置图片url，异步加载、显示图片
     * 
     * @param url
     *            图片url
     * @param type
     *            图片加载方式
     */
    public void setImageUrl(String url, LoadType type) {
        setImageUrl(url, type, ShowType.NORMAL);
    }

    /**
     * 设置图片url，异步加载、显示图片
     * 
     * @param url
     *            图片url
     * @param loadType
     *            图片加载方式
     * @param showType
     *            显示方式
     */
    public void setImageUrl(String url, LoadType loadType, ShowType showType) {
        DebugLog.log("setImageUrl url = " + url + " loadType = " + loadType + " showType = " + showType);

        // An empty URL always proceeds, so clearing shows the default image. A non-empty URL equal
        // to the current one is skipped even if the types differ; for example, calling with "a"
        // twice loads only once.
        if (TextUtils.isEmpty(url) || (!url.equals(imageUrl))) {
            this.imageUrl = url;
            this.loadType = loadType;
            this.showType = showType;
            loadImage(false);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // 首次布局完成后加载图片
        if (needLayout) {
            needLayout = false;
            loadImage(true);
        }
    }

    private void loadImage(boolean calledFromLayout) {
        if (!calledFromLayout && needLayout) {
            DebugLog.log("loadImageForMe isNeedLayout return");
            return;
        }

        // From layout, an empty URL leaves the current drawable untouched; from setImageUrl, it
        // shows the default image.
        if (TextUtils.isEmpty(imageUrl)) {
            if (!calledFromLayout) {
                setDefaultImage();
            }
        } else {
            try {
                // Exceptions from the loader are logged so a bad load never reaches the caller of
                // setImageUrl or onLayout.
                loader.loadImage(this, imageUrl, loadType, showType);
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws so the view reflects its new drawable state.
        invalidate();
    }

    public boolean getIsLoading() {
        return isLoading;
    }

    public boolean getIsLoad() {
        return isLoaded;
    }

    public boolean getIsLoadFail() {
        return isLoadFailed;
    }

    /**
     * Start only resets the flags; success and failure also notify the listener when one is set.
     */
    protected void onLoadStart() {
        isLoading = true;
        isLoaded = false;
        isLoadFailed = false;
    }

    protected void onLoadSuccess() {
        isLoading = false;
        isLoaded = true;
        isLoadFailed = false;
        if (loadListener != null) loadListener.onSuccess();
    }

    protected void onLoadFailed() {
        isLoading = false;
        isLoaded = false;
        isLoadFailed = true;
        if (loadListener != null) loadListener.onFailed();
    }

    public interface LoadListener {
        public void onSuccess();

        public void onFailed();
    }
}
