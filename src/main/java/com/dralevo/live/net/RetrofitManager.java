/*
 * Builds Retrofit service proxies and caches them by interface name. On a cache miss, getService
 * creates a new OkHttpClient with 30-second timeouts, a disk cache, a cache-policy interceptor and
 * a header interceptor. It then builds a Retrofit instance on baseUrl plus urlTag, using a shared
 * Gson and RxJava2 call adapters. The singleton and the Gson are both created lazily on first use.
 */
package com.dralevo.live.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dralevo.live.MyApplication;
import com.dralevo.live.json.BooleanTypeAdapter;
import com.dralevo.live.json.DoubleTypeAdapter;
import com.dralevo.live.json.FloatTypeAdapter;
import com.dralevo.live.json.IntegerTypeAdapter;
import com.dralevo.live.json.LongTypeAdapter;
import com.dralevo.live.util.ApiConfig;
import com.dralevo.live.util.CommonDataManager;
import com.dralevo.live.util.PriceUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {
    private static final String baseUrl = ApiConfig.baseUrl;
    private static RetrofitManager instance;
    private static Gson gson;

    private HashMap<String, Object> serviceCache = new HashMap<>();

    private RetrofitManager() {
    }

    public static RetrofitManager getInstance() {
        // Double-checked, so the lock is only taken while the instance is still null.
        if (instance == null) {
            synchronized (RetrofitManager.class) {
                if (instance == null) {
                    instance = new RetrofitManager();
                }
            }
        }
        return instance;
    }


    public <T> T getService(Class<T> service, String urlTag) {
        Object cacheService;
        // urlTag is not part of the key, so the first call for an interface fixes its base URL;
        // later calls with another tag get that same proxy.
        if (serviceCache.containsKey(service.getName())) {
            cacheService = serviceCache.get(service.getName());
        } else {
            cacheService = createService(service, urlTag);
            serviceCache.put(service.getName(), cacheService);
        }
        // The unchecked cast holds because each cached value was created from the Class whose name
        // is its key.
        return (T) cacheService;
    }

    private <T> T createService(Class<T> tClass, String urlTag) {
        //声明okhttpClient
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

//设置超时
        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);

//设置OkHttp的缓存路径、大小
        File cacheFile = new File(MyApplication.getInstance().getCacheDir(), "OkHttpCache");
        // 10 * 1024 * 1024 = 10,485,760 bytes, stored in OkHttpCache under the app cache
        // directory.
        clientBuilder.cache(new Cache(cacheFile, 10 * 1024 * 1024));
//设置拦截器
        clientBuilder.addInterceptor(new CacheInterceptor());

        // Added after CacheInterceptor, so it runs inside that interceptor's proceed call and sees
        // any FORCE_CACHE it set.
        clientBuilder.addInterceptor(createHeaderInterceptor());

        OkHttpClient okHttpClient = clientBuilder.build();

        return buildRetrofitService(tClass, urlTag, okHttpClient);
    }

    private <T> T buildRetrofitService(Class<T> tClass, String urlTag, OkHttpClient okHttpClient) {

        Retrofit.Builder builder = new Retrofit.Builder();

        // Retrofit requires this base URL to end with '/', so the concatenation must produce one.
        builder.baseUrl(baseUrl + urlTag);

        Gson gson = getGson();
        builder.addConverterFactory(GsonConverterFactory.create(gson));
        // Lets the API interfaces return RxJava2 Observables.
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());

// setup OkHttpClient
        builder.client(okHttpClient);

//build retrofit
        Retrofit retrofit = builder.build();

        return retrofit.create(tClass);
    }

    private Interceptor createHeaderInterceptor() {

        return chain -> {
            Request request = chain.request();

            // add appends, so a header already on the request keeps its value next to the new one.
            Headers headers = request.headers().newBuilder()
                    .add("Content-Type", "application/json; charset=utf-8")
                    .add("Accept", "application/json")
                    .add("version", PriceUtil.getVersionName(MyApplication.getInstance()))
                    .add("access_token", CommonDataManager.getInstance().getUserInfoCache().getAccessToken())//用户操作令牌
                    .add("os_platform", "2")
                    .build();

            request = request.newBuilder()
                    .headers(headers)
                    .build();
            return chain.proceed(request);
        };
    }


    private static Gson getGson() {
        if (gson == null) {
            // Boxed and primitive forms get the same adapter class, so both kinds of field parse
            // the same way.
            gson = new GsonBuilder()
                    .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                    .registerTypeAdapter(int.class, new IntegerTypeAdapter())
                    .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                    .registerTypeAdapter(double.class, new DoubleTypeAdapter())
                    .registerTypeAdapter(Long.class, new LongTypeAdapter())
                    .registerTypeAdapter(long.class, new LongTypeAdapter())
                    .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                    .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                    .registerTypeAdapter(float.class, new FloatTypeAdapter())
                    .registerTypeAdapter(Float.class, new FloatTypeAdapter())
                    .create();
        }
        return gson;
    }

    private class CacheInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Response originalResponse;
            // Offline requests are served from cache only; with no cached entry, OkHttp returns a
            // 504 instead of using the network.
            if (!PriceUtil.isNetworkAvailable()) {
                request = request.newBuilder()
                        .cacheControl(CacheControl.FORCE_CACHE)
                        .build();
            }
            originalResponse = chain.proceed(request);
            // Connectivity is checked again after the call, so the header follows the state when
            // the response arrives.
            if (PriceUtil.isNetworkAvailable()) {
                //有网络的时候，超时时间为1小时
                int maxAge = 60 * 60;
                originalResponse = originalResponse.newBuilder()
                        .removeHeader("Pragma")
                        .header("Cache-Control", "public, max-age=" + maxAge)
                        .build();
            } else {
                //没有网络的时候，超时时间为4周
                int maxStale = 60 * 60 * 24 * 28;
                // max-stale here is 2,419,200 seconds (60*60*24*28).
                originalResponse = originalResponse.newBuilder()
                        .removeHeader("Pragma")
                        .header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
                        .build();
            }
            return originalResponse;
        }
    }
}
