/*
 * Stand-in for the XQRCode scanning library (not served): camera scanning is a device, so the capture
 * screen is a plain stand-in; decoding a picked image hands on to zxing core.
 */
package com.xuexiang.xqrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class XQRCode {
    /** Result extra of the capture screen: the scanned text. */
    public static final String RESULT_DATA = "result_data";

    /** Opens the capture screen; its result comes back to the activity under requestCode. */
    public static void startScan(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CaptureActivity.class), requestCode);
    }

    /** The text of the QR code in the image, or null when it holds none. */
    public static String analyzeQRCode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
