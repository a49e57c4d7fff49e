/*
 * Two-level bitmap cache: reads try the memory cache first and fall back to the disk cache, while
 * writes go to both levels. Each method catches and prints any exception, so a failure yields null
 * or a skipped write rather than a crash.
 */
package com.seldenix.ssp.ad.imageloader.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

/**
 * 二级缓存，内存+磁盘
 */
public class MemoryAndDiskCache implements ImageCache {

    private MemoryCache mMemoryCache;
    private DiskCache mDiskCache;

    public MemoryAndDiskCache(Context context) {
        // If the memory cache constructor throws, the disk cache is never created. Both fields
        // then stay null and each method skips them.
        try {
            this.mMemoryCache = new MemoryCache();
            this.mDiskCache = new DiskCache(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Bitmap getBitmap(String url) {
        try {
            Bitmap bitmap = mMemoryCache != null ? mMemoryCache.getBitmap(url) : null;
            if (bitmap != null) {
                return bitmap;
            }
            // A disk hit is returned directly and is not copied into memory, so later reads of
            // that URL go to disk again.
            if (mDiskCache != null) {
                return mDiskCache.getBitmap(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        try {
            // Empty URLs and null bitmaps are dropped here, so neither level ever receives them.
            if (TextUtils.isEmpty(url) || bitmap == null) {
                return;
            }
            if (mMemoryCache != null) {
                mMemoryCache.putBitmap(url, bitmap);
            }
            if (mDiskCache != null) {
                mDiskCache.putBitmap(url, bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
