/*
 * Builds each endpoint by appending a path to the mutable baseUrl, so changing baseUrl redirects
 * every later call.
 */
package com.jalmelio.xingzuo;

/**
 * 服务地址
 */
public class ApiConfig {
    /** 星座服务的地址，默认为本机上的服务 */
    public static String baseUrl = "http://localhost:8642/";

    public static String getHoroscopeUrl() {
        return baseUrl + "horoscope";
    }

    public static String getConstellationDecodeUrl() {
        return baseUrl + "decode";
    }
}
