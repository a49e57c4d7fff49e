/*
 * Keeps decoded images as lossless PNG files under the app's cache directory and reads them back.
 * Each URL maps to a file named by its MD5 hex digest, so any URL gives a valid file name of fixed
 * length.
 */
package com.seldenix.ssp.ad.imageloader.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.seldenix.ssp.ad.utils.LogX;
import com.seldenix.ssp.ad.utils.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The second cache level: one PNG file per image in the app's cache folder, named by the URL's
 * MD5.
 */
public class DiskCache implements ImageCache {
    private final File dir;

    public DiskCache(Context context) {
        dir = new File(context.getCacheDir(), "nmssp_image");
    }

    @Override
    public Bitmap getBitmap(String url) {
        File file = new File(dir, MD5Util.getMD5(url));
        return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        // Made again on every put, so a write still has a folder after the folder was removed; a
        // failed write is only logged.
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, MD5Util.getMD5(url)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogX.e("DiskCache", "cannot keep " + url + ": " + e);
        }
    }
}
