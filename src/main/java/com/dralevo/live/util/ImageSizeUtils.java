/*
 * Finds image dimensions either from a local file's header or, for remote images, by scaling the w
 * and h query parameters of the URL to a target width. Both return the mutable ImageSize holder.
 */
package com.dralevo.live.util;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;

public class ImageSizeUtils {

    public static ImageSize decodeImageSize(String imagePath) {
        ImageSize res = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // decodeFile returns no bitmap here but fills outWidth and outHeight, which Android
            // sets to -1 for an undecodable file, so the result is then non-null with -1 sizes.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, opts);
            res = new ImageSize();
            res.width = opts.outWidth;
            res.height = opts.outHeight;
        } catch (Exception e) {
            ErrorUtils.handleException(e);
        }
        return res;
    }

    public static ImageSize calculateImageSize(String imageUrl, int windowWidth) {
        ImageSize size = new ImageSize();
        if (TextUtils.isEmpty(imageUrl)) {
            size.width = windowWidth;
            size.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            // Unescaping &amp; first keeps the h parameter findable after an HTML-escaped
            // separator.
            Uri uri = Uri.parse(imageUrl.replaceAll("&amp;", "&"));
            String width = uri.getQueryParameter("w");
            String height = uri.getQueryParameter("h");
            if (!TextUtils.isEmpty(width) && !TextUtils.isEmpty(height)) {
                // Height keeps the URL's aspect ratio: w=800, h=600 and windowWidth 400 give 400 /
                // 800 * 600 = 300.
                int scaledHeight = (int) (1.0 * windowWidth / Integer.valueOf(width) * Integer.valueOf(height));
                size.width = windowWidth;
                size.height = scaledHeight;
            } else {
                size.width = windowWidth;
                size.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
        return size;

    }

    public static class ImageSize {
        public int height;
        public int width;

        @Override
        public String toString() {
            return "Size [width=" + width + ", height=" + height + "]";
        }
    }
}
