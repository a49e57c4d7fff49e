/*
 * Downloads a GIF on a new background thread and reports progress, success or failure on the main
 * thread through HandlerUtil's handler. The shared instance holds no state, and each call starts
 * its own thread with its own listener.
 */
package com.seldenix.ssp.ad.utils;

import android.content.Context;

import com.seldenix.ssp.ad.imageloader.DownLoadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class DownloadUtil {
    private static final DownloadUtil instance = new DownloadUtil();

    public static DownloadUtil get() {
        return instance;
    }

    /**
     * Told on the main thread.
     */
    public interface OnDownloadListener {
        /**
         * @param dir the directory that holds the file
         */
        void onDownloadSuccess(File dir);

        /**
         * @param progress in percent, when the size is known
         */
        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }

    /**
     * Downloads a GIF off the main thread to name + ".gif" in the cache directory "nmssp_gif".
     */
    public void downloadGif(Context context, final String url, final String name, final OnDownloadListener listener) {
        final File dir = new File(context.getCacheDir(), "nmssp_gif");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    dir.mkdirs();
                    HttpURLConnection conn = DownLoadTask.getURLConnection(url);
                    // getContentLength is -1 when the server sends no length; progress is then
                    // never reported, only success or failure.
                    long length = conn.getContentLength();
                    long done = 0;
                    byte[] buffer = new byte[8192];
                    // An existing file with the same name is overwritten.
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(new File(dir, name + ".gif"))) {
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            if (length > 0) {
                                // done is a long, so done * 100 does not overflow for large files:
                                // 4096 of 16384 bytes gives 25.
                                final int progress = (int) (done * 100 / length);
                                // There is one post for each read of up to 8 KB, so the same
                                // percentage can be told several times.
                                HandlerUtil.getHandler().post(() -> listener.onDownloading(progress));
                            }
                        }
                    }
                    conn.disconnect();
                    HandlerUtil.getHandler().post(() -> listener.onDownloadSuccess(dir));
                } catch (final Exception e) {
                    // Any failure, from connecting to writing, is told on the main thread, and the
                    // thread then ends.
                    HandlerUtil.getHandler().post(() -> listener.onDownloadFailed(e));
                }
            }
        }).start();
    }
}
