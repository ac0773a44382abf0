// Stand-in for OkGo 2's request (com.lzy.okgo.request.BaseRequest): a GET on OkHttp whose
// callbacks run on the main thread.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.utils.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Unlike OkGo, whose execute accepts any AbsCallback, this stub's execute takes only a
 * FileCallback.
 */
public class BaseRequest {
    private static final OkHttpClient client = new OkHttpClient();

    public Map<String, String> headers = new LinkedHashMap<>();
    private final String url;
    private Object tag;

    public BaseRequest(String url) {
        this.url = url;
    }

    public BaseRequest tag(Object tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Starts the request in the background; onBefore, progress, success and error are posted to
     * the main thread in that order.
     */
    public void execute(final FileCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> callback.onBefore(this));
        Request request = HttpUtils.createRequestBuilder(this).url(url).tag(tag).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> callback.onError(call, null, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " for " + url);
                    }
                    File file = callback.convertSuccess(response);
                    mainHandler.post(() -> callback.onSuccess(file, call, response));
                } catch (Exception e) {
                    mainHandler.post(() -> callback.onError(call, response, e));
                } finally {
                    response.close();
                }
            }
        });
    }
}
