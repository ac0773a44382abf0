/*
 * Static helpers with no shared state. Each runs on the calling thread except saveBitmapToGallery.
 * That method takes the bitmap on the main thread, writes it on an io thread and posts the result
 * back on the main thread.
 */
package com.dralevo.live.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.dralevo.live.entity.EventEntity;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * File helpers: paths from uris, extensions, sizes, copies and saving a bitmap to the gallery.
 */
public class FileUtil {

    /**
     * The file path of a file: uri, or the DATA column of a content: uri.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // Only content: uris go through the resolver; any other scheme, such as file:, returns the
        // uri's own path.
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor == null) {
                return null;
            }
            try {
                // A cursor with no rows gives null, and the cursor is closed on every path out,
                // including the return.
                return cursor.moveToFirst() ? cursor.getString(0) : null;
            } finally {
                cursor.close();
            }
        }
        return uri.getPath();
    }

    /**
     * The text after the last dot of the name, or "" when there is none.
     */
    public static String getFileExtension(String path) {
        // Taking the name first keeps dots in folder names out: "a.b/readme" gives "", and
        // "x/clip.tar.gz" gives "gz".
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static long getFileSize(File file) {
        return file.length();
    }

    public static byte[] readFileBytes(String path) throws IOException {
        File file = new File(path);
        // The buffer is sized from the file length at the moment of the call.
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int read = 0;
            // read may return fewer bytes than asked, so it loops until the buffer is full; an
            // early end of stream leaves the remaining bytes zero.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } finally {
            in.close();
        }
        return data;
    }

    public static void copyFile(File source, File target) throws IOException {
        InputStream in = new FileInputStream(source);
        // FileOutputStream replaces any existing content of the target.
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read reports the end of the stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Takes the bitmap from the source on the main thread, writes it as a JPEG into the "QNLive"
     * folder and the gallery, then posts the file's path as an "image_path" event.
     */
    public static void saveBitmapToGallery(ObservableOnSubscribe<Bitmap> source, Context context) {
        Context app = context.getApplicationContext();
        // subscribeOn runs the source on the main thread, while compression, writing and the
        // scanner broadcast run on an io thread. Any error from the source or the write is
        // printed, and no event is posted.
        Observable.create(source)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .map(bitmap -> {
                    File dir = new File(Environment.getExternalStorageDirectory(), "QNLive");
                    dir.mkdirs();
                    String fileName = System.currentTimeMillis() + ".jpg";
                    File file = new File(dir, fileName);
                    OutputStream out = new FileOutputStream(file);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    } finally {
                        out.close();
                    }
                    // The media scanner broadcast is what makes the new file show up in the
                    // gallery.
                    app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    return file.getAbsolutePath();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(path -> EventBus.getDefault().post(new EventEntity("image_path", path)), Throwable::printStackTrace);
    }
}
