// Stand-in for xUtils 2's HttpUtils (com.lidroid.xutils.HttpUtils): file downloads on OkHttp,
// with callbacks on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils {
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Downloads url into target. With autoResume, an existing partial file is continued with a
     * Range request when the server answers 206; otherwise the file is written from the start.
     */
    public HttpHandler<File> download(String url, String target, boolean autoResume, final RequestCallBack<File> callback) {
        final File file = new File(target);
        final long existing = autoResume && file.exists() ? file.length() : 0;
        Request.Builder builder = new Request.Builder().url(url);
        if (existing > 0) {
            builder.header("Range", "bytes=" + existing + "-");
        }
        final Call call = client.newCall(builder.build());
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(new HttpException(e.getMessage(), e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // 416: the partial file already holds the whole body.
                    if (!(existing > 0 && response.code() == 416)) {
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code() + " " + response.message());
                        }
                        // The callback's onStart and onLoading are never called here, so no
                        // progress is reported. xUtils calls them at the start of the download and
                        // as bytes arrive.
                        save(response, file, existing > 0 && response.code() == 206);
                    }
                    mainHandler.post(() -> {
                        if (!call.isCanceled()) callback.onSuccess(new ResponseInfo<>(file));
                    });
                } catch (IOException e) {
                    fail(new HttpException(e.getMessage(), e));
                } finally {
                    response.close();
                }
            }

            private void fail(HttpException error) {
                mainHandler.post(() -> {
                    if (!call.isCanceled()) callback.onFailure(error, error.getMessage());
                });
            }
        });
        return new HttpHandler<>(call);
    }

    private static void save(Response response, File file, boolean append) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        byte[] buffer = new byte[8192];
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file, append)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
