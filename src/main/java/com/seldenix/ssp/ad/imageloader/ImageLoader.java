/*
 * Gives bitmaps for URLs, taking them from a memory-and-disk cache or downloading them on a fixed
 * thread pool. Callbacks run on the main thread through HandlerUtil. The cache exists only if
 * AdAllianceManager has an application context when the singleton is built; otherwise every
 * request downloads. A downloaded bitmap is cached after its callback is posted.
 */
package com.seldenix.ssp.ad.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.seldenix.ssp.ad.imageloader.cache.ImageCache;
import com.seldenix.ssp.ad.imageloader.cache.MemoryAndDiskCache;
import com.seldenix.ssp.ad.manager.AdAllianceCountDownTimer;
import com.seldenix.ssp.ad.manager.AdAllianceManager;
import com.seldenix.ssp.ad.utils.HandlerUtil;
import com.seldenix.ssp.ad.utils.SADefaultThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    private static final int COUNT_DOWN_TIME_OUT = 3000;

    private static final int COUNT_DOWN_INTERVAL = 1000;

    /**
     * volatile is what lets the double-checked locking in getInstance publish a fully built
     * instance.
     */
    private static volatile ImageLoader instance;

    private volatile AdAllianceCountDownTimer mCountDownTimer = null;

    private ImageCache mImageCache;

    private ExecutorService mExecutorsService;

    private ImageLoader() {

        // One worker per available processor, so on a 4-core device at most 4 images download at
        // once.
        mExecutorsService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

        Context applicationContext = AdAllianceManager.getInstance().getApplicationContext();
        if (applicationContext != null) {
            mImageCache = new MemoryAndDiskCache(applicationContext);
        }
    }

    


    /**
     * ImageLoader 单例
     */
    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }

        return instance;
    }


    /**
     * 图片加载监听器
     */
    public interface ImageLoadListener {
        void onSuccess(String url, Bitmap bitmap);

        void onFailed(String url, Exception error);
    }

    public interface DownloadLocalListener {
        void onSuccess(String url, String localPath);

        void onFailed(String url, Exception error);
    }


    /**
     * With no listener, a cached hit still falls into the download branch below, so the image is
     * fetched again and re-cached.
     */
    public void displayImage(String url) {
        displayImage(url, null);
    }

    public void displayImage(final String url, final ImageLoadListener listener) {
        try {
            if (TextUtils.isEmpty(url)) {
                if (listener != null) {
                    listener.onFailed(url, new Exception("image url is empty"));
                }
                return;
            }

            Bitmap bitmap = null;
            if (mImageCache != null) {
                bitmap = mImageCache.getBitmap(url);
            }

            // Both conditions are needed for the cached path; a null listener skips it even when
            // the bitmap exists.
            if (bitmap != null && listener != null) {

                // 当mImageCache里面已经有图片的时候，就直接将其返回上层
                listener.onSuccess(url, bitmap);

            } else {

                downloadImage(url, listener);
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onFailed(url, e);
            }
        }
    }

    public void displayImage(final String url, final ImageLoadListener listener, final boolean useCache) {
        try {
            if (TextUtils.isEmpty(url)) {
                if (listener != null) {
                    listener.onFailed(url, new Exception("image url is empty"));
                }
                return;
            }

            // With useCache false, the cache is skipped for reading, but the downloaded bitmap is
            // still written into it.
            if (useCache) {
                // 获取缓存图片显示
                Bitmap bitmap = null;
                if (mImageCache != null) {
                    bitmap = mImageCache.getBitmap(url);
                }

                if (bitmap != null && listener != null) {

                    // 当mImageCache里面已经有图片的时候，就直接将其返回上层
                    listener.onSuccess(url, bitmap);

                } else {
                    downloadImage(url, listener);
                }
            } else {
                downloadImage(url, listener);
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onFailed(url, e);
            }
        }
    }

    /**
     * @param url      图片 URL
     * @param listener 图片加载结果监听器
     */
    private void downloadImage(final String url, final ImageLoadListener listener) {
        // The download runs on the pool and the outcome is posted to the main handler. An
        // exception is kept so that the failure callback can carry it.
        mExecutorsService.submit(new Runnable() {
            @Override
            public void run() {

                Thread.currentThread().setUncaughtExceptionHandler(SADefaultThreadFactory.handler);

                Bitmap bitmap = null;
                Exception e = null;
                try {
                    bitmap = DownLoadTask.download(url);
                } catch (Exception ex) {
                    e = ex;
                    ex.printStackTrace();
                }

                // Captured into final locals because the anonymous Runnable below can only read
                // final variables.
                final Exception finalException = e;

                final Bitmap finalBitmap = bitmap;
                // 将回调放回主线程执行
                HandlerUtil.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Thread.currentThread().setUncaughtExceptionHandler(SADefaultThreadFactory.handler);
                        if (finalBitmap != null) {
                            if (listener != null) {
                                listener.onSuccess(url, finalBitmap);
                            }
                        } else {
                            if (listener != null) {
                                if (finalException != null) {
                                    listener.onFailed(url, finalException);
                                } else {
                                    listener.onFailed(url, new Exception("download image exception"));
                                }
                            }
                        }
                    }
                });

                // Runs on the worker after the post, so the listener may see the bitmap before a
                // second request could find it in the cache.
                if (bitmap != null) {
                    if (mImageCache != null) {
                        mImageCache.putBitmap(url, bitmap);
                    }
                }
            }
        });

    }


}
