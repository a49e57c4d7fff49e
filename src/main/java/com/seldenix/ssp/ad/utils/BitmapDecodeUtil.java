/*
 * Decodes bitmaps with default options, from an app resource or from an input stream.
 */
package com.seldenix.ssp.ad.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class BitmapDecodeUtil {

    public static Bitmap decodeBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * Null when the stream holds no image.
     */
    public static Bitmap decodeBitmap(Context context, InputStream is) {
        // The context is not needed to decode a stream; the caller still owns the stream and
        // closes it.
        return BitmapFactory.decodeStream(is);
    }
}
