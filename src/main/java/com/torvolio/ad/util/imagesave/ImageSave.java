package com.torvolio.ad.util.imagesave;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;

import com.fn.wechat.open.util.FnWechatUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a base64 image from the page as a PNG file in the app's pictures folder.
 */
public class ImageSave {

    /**
     * Decodes the image (a "data:image/...;base64," prefix is allowed), saves it and reports its path;
     * text that is not a base64 image, or a failed write, is reported through onError.
     */
    public void imageBase64DownLoad(Activity activity, String base64, OnImageLoadListener listener) {
        // onBegin always comes first, then exactly one of onError or onSuccess.
        listener.onBegin();
        Bitmap bitmap = FnWechatUtil.getImageBitmapFromByte(base64);
        if (bitmap == null) {
            listener.onError("图片数据错误");
            return;
        }
        // Named by the current time in milliseconds; the app-specific folder needs no storage
        // permission.
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            listener.onError(e.getMessage());
            return;
        }
        // Reached only after the stream has closed, so the file is complete when its path is
        // reported.
        listener.onSuccess(file.getAbsolutePath());
    }

    public interface OnImageLoadListener {
        void onBegin();

        void onSuccess(String saveFilePath);

        void onError(String msg);
    }
}
