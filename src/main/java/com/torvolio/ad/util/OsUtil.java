package com.torvolio.ad.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.net.NetworkInterface;

/**
 * Network and device helpers for the bridge objects.
 */
public class OsUtil {

    /**
     * True when a system HTTP proxy is set (host and port), as on a Wi-Fi network with a proxy.
     */
    public static boolean isWifiProxy(Context context) {
        // Both host and port must be non-empty; a host without a port counts as no proxy.
        return !TextUtils.isEmpty(System.getProperty("http.proxyHost"))
                && !TextUtils.isEmpty(System.getProperty("http.proxyPort"));
    }

    /**
     * Shows the message in a confirm-only dialog on the UI thread.
     */
    public static void alertShow(String msg, Activity activity) {
        // Callable from any thread, such as the thread of a bridge call.
        activity.runOnUiThread(() -> DialogUtil.alert(activity, msg, null));
    }

    /**
     * The wlan0 hardware address as "aa:bb:cc:dd:ee:ff", or Android's placeholder
     * "02:00:00:00:00:00" when the system hides it.
     */
    public static String getMac() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            // A missing wlan0 interface and a null address both fall through to the placeholder.
            byte[] address = wlan == null ? null : wlan.getHardwareAddress();
            if (address != null && address.length > 0) {
                StringBuilder mac = new StringBuilder();
                for (byte b : address) {
                    // A colon goes before every byte but the first; e.g. bytes 0a 1b give "0a:1b".
                    mac.append(mac.length() == 0 ? "" : ":").append(String.format("%02x", b));
                }
                return mac.toString();
            }
        } catch (Exception ignored) {
        }
        // Also returned when reading the interface throws.
        return "02:00:00:00:00:00";
    }

    /**
     * Delivers the device id that DevicesHelper.getFnId gives to the callback on the main looper,
     * as a Message whose obj is the id.
     */
    public static void getDeviceId(Application app, Handler.Callback callback) {
        Handler handler = new Handler(Looper.getMainLooper(), callback);
        // getFnId runs on the calling thread; only the delivery is moved to the main looper.
        handler.sendMessage(handler.obtainMessage(0, new DevicesHelper().getFnId(app)));
    }
}
