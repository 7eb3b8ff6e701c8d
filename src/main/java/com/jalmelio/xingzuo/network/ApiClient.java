/*
 * Wraps a blocking HTTP GET in an RxJava Observable. The URL is built with encoded query
 * parameters, the response body is parsed by Gson into the given class, and that single value is
 * emitted. Nothing runs until subscription; the work then runs on the io scheduler, and results
 * and errors arrive on the Android main thread, so subscribers may touch views.
 */
package com.jalmelio.xingzuo.network;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * GET请求，json结果解析为clazz；在io线程请求，在主线程回调
 */
public class ApiClient {

    public static <T> Observable<T> request(String url, Class<T> clazz) {
        return request(url, null, clazz);
    }

    public static <T> Observable<T> request(final String url, final Map<String, String> params, final Class<T> clazz) {
        return Observable.fromCallable(new Callable<T>() {
            @Override
            public T call() throws Exception {
                StringBuilder builder = new StringBuilder(url);
                if (params != null) {
                    // The first parameter follows '?' and each later one '&'; URLEncoder turns a
                    // space into '+', so {a=1, b=x y} on base u gives u?a=1&b=x+y.
                    char separator = '?';
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        builder.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8"))
                                .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
                        separator = '&';
                    }
                }
                HttpURLConnection conn = (HttpURLConnection) new URL(builder.toString()).openConnection();
                try {
                    Reader reader = new InputStreamReader(conn.getInputStream(), "UTF-8");
                    return new Gson().fromJson(reader, clazz);
                } finally {
                    // The connection is released even when reading or parsing throws; fromCallable
                    // then delivers that exception to the subscriber as onError.
                    conn.disconnect();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
