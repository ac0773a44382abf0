package com.dralevo.live.multi_image_selector;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the image picker for a result: up to count images (9 unless set), whose paths come back
 * as a string list under "select_result".
 */
public class ImageSelector {

    private int count = 9;

    public static ImageSelector create() {
        return new ImageSelector();
    }

    /**
     * No bound is checked here; the picker stops adding selections once this many are chosen.
     */
    public ImageSelector count(int count) {
        this.count = count;
        return this;
    }

    /**
     * The selected paths come back to this request code in the activity's onActivityResult.
     */
    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelector.class);
        intent.putExtra(MultiImageSelector.EXTRA_COUNT, count);
        activity.startActivityForResult(intent, requestCode);
    }
}
