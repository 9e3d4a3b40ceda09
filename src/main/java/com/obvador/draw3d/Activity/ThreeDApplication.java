/*
 * Sets up the shared Universal Image Loader once, when the application process starts and before
 * any activity uses it. It makes an "imgcachedir" folder under the app cache, sets default display
 * options and builds a 100 MB LRU disk cache. If the LRU cache cannot be created, it falls back to
 * an unlimited one.
 */
package com.obvador.draw3d.Activity;

import android.app.Application;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.obvador.draw3d.R;

import java.io.File;
import java.io.IOException;

public class ThreeDApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        File cacheDir = new File(getCacheDir(), "imgcachedir");
        // mkdir creates only this one folder; the app cache directory above it already exists.
        if(!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        // RGB_565 uses 2 bytes per pixel instead of 4, so a 1000×1000 image takes 2,000,000 bytes
        // rather than 4,000,000. EXACTLY scales the image to the target view size. Empty URIs show
        // the placeholder.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
                .showImageForEmptyUri(R.drawable.placeholder)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Uses three loader threads at minimum priority and a weak memory cache that the collector
        // can clear. The disk size limit is 100 * 1024 * 1024 = 104,857,600 bytes; the builder
        // ignores discCacheSize beside a given cache, so the cache itself holds the limit.
        DiskCache discCache;
        try {
            discCache = new LruDiskCache(cacheDir, new HashCodeFileNameGenerator(), 100 * 1024 * 1024);
        } catch (IOException e) {
            // Used only when the LRU cache constructor throws IOException. This cache has no size
            // cap.
            discCache = new UnlimitedDiskCache(cacheDir);
        }
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .threadPoolSize(3)
                .threadPriority(Thread.MIN_PRIORITY)
                .denyCacheImageMultipleSizesInMemory()
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new WeakMemoryCache())
                .discCache(discCache)
                .discCacheSize(100 * 1024 * 1024).build();
        // Must run before any ImageLoader call; Application.onCreate runs before any activity is
        // created.
        ImageLoader.getInstance().init(config);
    }
}
