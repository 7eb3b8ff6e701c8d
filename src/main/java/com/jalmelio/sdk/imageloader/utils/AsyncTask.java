package com.jalmelio.sdk.imageloader.utils;

import java.util.concurrent.Executor;

/**
 * 图片加载task的父类，由系统AsyncTask执行
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {

    /** 加载用的线程池 */
    public static final Executor EXECUTOR = THREAD_POOL_EXECUTOR;
}
