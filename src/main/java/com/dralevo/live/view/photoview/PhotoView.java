package com.dralevo.live.view.photoview;

import android.content.Context;
import android.widget.ImageView;

/**
 * Full-screen image page of the image viewer.
 */
public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }

    /**
     * Shows the whole image, centred.
     */
    public void init() {
        // FIT_CENTER keeps the aspect ratio, fits both dimensions and centres. This takes effect
        // only once init() is called.
        setScaleType(ScaleType.FIT_CENTER);
    }
}
