/*
 * Static API and IM query URLs; loading the class also runs ServerConfig.init.
 */
package com.dralevo.live.util;

public class ApiConfig {
    public static String baseUrl = "http://api.streaming.example/";

    public static String imQueryUrl = "http://im.streaming.example/query";

    static {
        ServerConfig.init();
    }
}
