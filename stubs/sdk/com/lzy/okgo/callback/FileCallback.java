// Stand-in for OkGo 2's FileCallback (com.lzy.okgo.callback.FileCallback): saves a response body
// as destFileDir/destFileName and reports the download's progress on the main thread.
package com.lzy.okgo.callback;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lzy.okgo.request.BaseRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Unlike OkGo's callback, this stub has no onAfter hook, and it uses destFileDir and destFileName
 * exactly as given, with no default folder or file name taken from the response.
 */
public abstract class FileCallback {
    private static final long PROGRESS_INTERVAL_MS = 200;

    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    public void onBefore(BaseRequest request) {
    }

    public abstract void onSuccess(File file, Call call, Response response);

    public void onError(Call call, Response response, Exception e) {
    }

    /**
     * progress runs from 0 to 1; networkSpeed is in bytes per second; totalSize is -1 when the
     * server sends no length.
     */
    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }

    /**
     * Writes the body to the destination file on the calling (background) thread.
     */
    public File convertSuccess(Response response) throws IOException {
        File dir = new File(destFileDir);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, destFileName);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        long total = response.body().contentLength();
        long current = 0;
        long lastTime = SystemClock.elapsedRealtime();
        long lastSize = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                current += read;
                long now = SystemClock.elapsedRealtime();
                if (now - lastTime >= PROGRESS_INTERVAL_MS || current == total) {
                    long speed = (current - lastSize) * 1000 / Math.max(1, now - lastTime);
                    postProgress(mainHandler, current, total, speed);
                    lastTime = now;
                    lastSize = current;
                }
            }
        }
        if (current != lastSize) {
            long now = SystemClock.elapsedRealtime();
            postProgress(mainHandler, current, total, (current - lastSize) * 1000 / Math.max(1, now - lastTime));
        }
        return file;
    }

    private void postProgress(Handler mainHandler, long current, long total, long speed) {
        float progress = total > 0 ? (float) current / total : 0f;
        mainHandler.post(() -> downloadProgress(current, total, progress, speed));
    }
}
