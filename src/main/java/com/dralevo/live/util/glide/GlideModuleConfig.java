/*
 * Configures Glide's in-memory caches at startup. applyOptions installs a fixed-size resource
 * cache and bitmap pool, then logs in megabytes the sizes Glide's own calculator would pick for
 * this device. registerComponents registers nothing and only empties the memory caches.
 */
package com.dralevo.live.util.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.GlideModule;
import com.dralevo.live.util.LogUtil;

public class GlideModuleConfig implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 1024 * 1024 * 15 = 15,728,640 bytes replaces the device-based default.
        builder.setMemoryCache(new LruResourceCache(1024 * 1024 * 15));
        builder.setBitmapPool(new LruBitmapPool(1024 * 1024 * 30));
        // The calculator's values only go to the log and never reach the builder. Dividing by 1024
        // twice truncates, so 15.9 MB is logged as 15.
        MemorySizeCalculator calculator = new MemorySizeCalculator(context);
        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        int defaultBitmapPoolSize = calculator.getBitmapPoolSize();
        LogUtil.debug("GlideModuleConfig", "applyOptions: defaultMemoryCacheSize = " + defaultMemoryCacheSize / 1024 / 1024);
        LogUtil.debug("GlideModuleConfig", "applyOptions: defaultBitmapPoolSize = " + defaultBitmapPoolSize / 1024 / 1024);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        LogUtil.debug("GlideModuleConfig", "applyOptions registerComponents: ");
        glide.clearMemory();
    }
}
