package com.fn.wechat.open.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

/**
 * Helpers for WeChat requests: transaction ids and the images that shares carry. The image loaders
 * return null when the source is empty or cannot be read; the URL loader blocks, so callers run it
 * off the UI thread.
 */
public class FnWechatUtil {

    /**
     * A request id unique per call: the type followed by the current time in milliseconds.
     */
    public static String buildTransaction(String type) {
        // A null type yields only the time, e.g. "img" at time 1234 gives "img1234".
        return (type == null ? "" : type) + System.currentTimeMillis();
    }

    /**
     * Blocks on the network. A URL that cannot be opened or read is logged and gives null, and so
     * does data that does not decode as an image.
     */
    public static Bitmap getImageBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // try-with-resources closes the stream even when decoding throws.
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.e("FnWechatUtil", "getImageBitmap " + url, e);
            return null;
        }
    }

    public static Bitmap getImageBitmapFromFile(String path) {
        return TextUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path);
    }

    /**
     * Decodes a base64 image; a "data:image/...;base64," prefix is allowed.
     */
    public static Bitmap getImageBitmapFromByte(String base64) {
        try {
            // Only the text after the first comma is decoded. With no comma, indexOf gives -1, so
            // the whole string is decoded.
            byte[] bytes = Base64.decode(base64.substring(base64.indexOf(',') + 1), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
