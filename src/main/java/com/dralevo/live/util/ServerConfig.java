package com.dralevo.live.util;

/**
 * Lets a run point the API at another server: the system property "live.api.baseUrl" (for
 * example "http://127.0.0.1:8080/"), when set, replaces ApiConfig.baseUrl.
 */
public class ServerConfig {

    public static void init() {
        String baseUrl = System.getProperty("live.api.baseUrl");
        // An empty property counts as unset and leaves the current base URL alone.
        if (baseUrl != null && !baseUrl.isEmpty()) {
            ApiConfig.baseUrl = baseUrl;
        }
    }
}
