/*
 * Shared settings for the image loader: where the disk cache lives, whether caching is on, and the
 * enums naming load sources and display shapes.
 */
package com.jalmelio.sdk.imageloader;

import android.os.Environment;

public class CacheConfig {
    /**
     * Built once when the class loads, from the external storage root; ImageCache reads it each
     * time it opens or checks the disk cache directory.
     */
    public static String cachePath = Environment.getExternalStorageDirectory().toString() + "/acmeapps/picture/pic/";
    public static boolean enabled = false;

    public static enum ShowType {
        NORMAL, ROUND, ROUND_CORNER;
    }

    public static enum LoadType {
        /** 通过网络加载 */
        NET,
        /** 通过本地sdcard加载 */
        LOCAL,
        /** 卸载的已安装apk **/
        UNINSTALL_APK,
        /** 已安装的应用的icon **/
        INSTALL_APK,
        /** 从res加载 **/
        RESOURCE,

        /** 网络加载，带preview.png的zip格式 **/
        NET_ZIP;
    }
}
