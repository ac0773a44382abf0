package com.dralevo.live.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Starts the system crop screen; the result comes back to the activity under requestCode.
 */
public class ImageCropper {

    /**
     * Crops source at the aspect ratio aspectX:aspectY into output. returnData asks for the
     * bitmap in the result as well.
     */
    public static void startCrop(Activity activity, Uri source, Uri output, boolean returnData, int aspectX, int aspectY, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        // Lets the crop activity read the source when it is a content URI that this app grants
        // access to. Without it, the crop screen cannot open such a source.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", returnData);
        // The crop is written to output. Whether the bitmap is also in the result depends on
        // returnData.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        activity.startActivityForResult(intent, requestCode);
    }
}
