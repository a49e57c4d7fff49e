package com.seldenix.ssp.ad.utils;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;

public class BitmapUtil {

    /**
     * Shows the GIF file at path in the image view while the activity lives: from Android 9 on
     * animated, decoded at sizeMultiplier times its own size and repeated forever when loop is
     * true; before, its first frame.
     */
    public static void GifIntoImageView(WeakReference<Activity> activityRef, ImageView imageView, String path, boolean loop, float sizeMultiplier) {
        // Does nothing when the activity is gone, since the view would not be shown.
        if (ActivityUtil.getActivity(activityRef) == null) {
            return;
        }
        // ImageDecoder and AnimatedImageDrawable exist only from API 28.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(path));
            return;
        }
        try {
            // Math.max keeps each side at least 1 pixel. E.g. a 200x100 GIF at 0.5 decodes at
            // 100x50.
            Drawable drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(new File(path)), (decoder, info, source) ->
                    decoder.setTargetSize(Math.max(1, (int) (info.getSize().getWidth() * sizeMultiplier)),
                            Math.max(1, (int) (info.getSize().getHeight() * sizeMultiplier))));
            // A still image decodes to a plain drawable and is shown as it is. A repeat count of 0
            // plays the animation once.
            if (drawable instanceof AnimatedImageDrawable) {
                ((AnimatedImageDrawable) drawable).setRepeatCount(loop ? AnimatedImageDrawable.REPEAT_INFINITE : 0);
                ((AnimatedImageDrawable) drawable).start();
            }
            imageView.setImageDrawable(drawable);
        } catch (Exception e) {
            LogX.e("BitmapUtil", "GIF not decoded: " + e);
        }
    }
}
