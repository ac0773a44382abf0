/*
 * Loads remote images into views through Glide, with each helper building one Glide request from a
 * context, the url and one option: a placeholder, fit-centre scaling, no crossfade or a fixed
 * decode size. Most helpers get their Glide context from context(), which falls back to the view's
 * own context when the caller passes null. loadPlaceholderImage and loadImageNoAnimation take
 * theirs from the view or the container, and loadLargeImage uses the given context as it is.
 * loadLargeImage is the exception: it downloads the file first and hands its path to a tiling
 * view, instead of binding a bitmap.
 */
package com.dralevo.live.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.dralevo.live.R;

import java.io.File;

/**
 * Loads images into views with Glide. A null context means the view's own context.
 */
public class ImageLoader {

    /**
     * Chooses the context passed to Glide.with; a non-null argument always wins over the view's
     * context.
     */
    private static Context context(Context context, ImageView view) {
        return context != null ? context : view.getContext();
    }

    public static void loadImage(Context context, String url, ImageView view) {
        Glide.with(context(context, view)).load(url).into(view);
    }

    public static void loadAvatar(Context context, String url, ImageView view) {
        Glide.with(context(context, view)).load(url).placeholder(R.mipmap.touxiang_moren).into(view);
    }

    public static void loadPlaceholderImage(String url, ImageView view) {
        Glide.with(view.getContext()).load(url).placeholder(R.mipmap.touxiang_moren).into(view);
    }

    public static void loadImageFitCenter(Context context, String url, ImageView view) {
        Glide.with(context(context, view)).load(url).fitCenter().into(view);
    }

    public static void loadImageNoAnimation(ViewGroup container, String url, ImageView view) {
        Glide.with(container.getContext()).load(url).dontAnimate().into(view);
    }

    public static void loadImageSized(Context context, String url, ImageView view, int width, int height) {
        Glide.with(context(context, view)).load(url).override(width, height).into(view);
    }

    /**
     * Loads the image at that size and tints it with the colour, as the dimmed copy shown while
     * an image is uploading.
     */
    public static void loadImageWithRadius(Context context, String url, ImageView view, int colorRes, int width, int height) {
        Context c = context(context, view);
        // The colour filter stays on the view after this load, so a later load into the same view
        // is tinted too unless the filter is cleared.
        view.setColorFilter(ContextCompat.getColor(c, colorRes), PorterDuff.Mode.SRC_ATOP);
        Glide.with(c).load(url).override(width, height).into(view);
    }

    /**
     * Downloads the image to Glide's cache, then lets the view decode it in tiles.
     */
    public static void loadLargeImage(Context context, String url, SubsamplingScaleImageView view) {
        // downloadOnly delivers the cached File instead of a decoded bitmap, and the callback runs
        // once the download finishes, so the view stays empty until then. Unlike the other
        // helpers, this one has no fallback to the view's context.
        Glide.with(context).load(url).downloadOnly(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                view.setImage(ImageSource.uri(resource.getAbsolutePath()));
            }
        });
    }
}
