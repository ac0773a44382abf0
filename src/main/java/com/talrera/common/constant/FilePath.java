/*
 * Returns a named directory under the external storage root when that storage is mounted, else
 * under the app cache dir, and creates the directory first if it is missing.
 */
package com.talrera.common.constant;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FilePath {

    public static File getTempFileDir(Context context, String dirName) {
        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cachePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            cachePath = context.getCacheDir().getAbsolutePath();
        }
        // For dirName "img" this yields <external root>/img or <cache dir>/img; mkdirs also
        // creates every missing parent of a nested name.
        File f = new File(cachePath + File.separator + dirName);
        if (!f.exists()) {
            f.mkdirs();
        }
        return f;
    }

}
