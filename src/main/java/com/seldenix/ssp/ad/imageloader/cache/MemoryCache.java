package com.seldenix.ssp.ad.imageloader.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The first cache level: the most recently used bitmaps, up to an eighth of the heap.
 */
public class MemoryCache implements ImageCache {
    /**
     * maxMemory and sizeOf both count bytes, so a 256 MB heap gives a limit of 32 MB.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String url, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
