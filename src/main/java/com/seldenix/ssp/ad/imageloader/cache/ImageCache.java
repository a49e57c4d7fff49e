package com.seldenix.ssp.ad.imageloader.cache;

import android.graphics.Bitmap;

/**
 * 图片缓存接口
 */
public interface ImageCache {
    /**
     * 获取图片
     */
    public Bitmap getBitmap(String url);

    /**
     * 保存图片
     */
    public void putBitmap(String url, Bitmap bitmap);
}
