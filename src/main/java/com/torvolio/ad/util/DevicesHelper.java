/*
 * Produces device identifiers: OAID through the MdidSdkHelper SDK, a locally persisted random
 * UUID, the Android ID, and, when READ_PHONE_STATE is granted, IMEI and IMSI. getFnId calls the
 * others and picks the first usable value, with createUuId as the last resort. getOaId's result
 * passes through the shared volatile devicesId field. That field is written by the SDK listener,
 * the Timer thread or the catch block, and read by the calling thread after a bounded wait.
 */
package com.torvolio.ad.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DevicesHelper {

  /**
   * Written from the listener, timer and caller threads, so volatile makes each write visible to
   * the final read; it starts null and keeps the last value across calls on the same instance.
   */
  volatile String devicesId;

  /**
   * Returns devicesId once the listener or the 300 ms fallback below has set it, waiting at most
   * 500 ms; a listener that fires later sets it for a later read.
   */
  public String getOaId(final Context context) {

    try {
      final CountDownLatch answered = new CountDownLatch(1);
      int errCode = MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
        @Override
        public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
          if (idSupplier == null) {
            devicesId = createUuId(context);
            answered.countDown();
            return;
          }
          String oaid = idSupplier.getOAID();
          String vaid = idSupplier.getVAID();
          String aaid = idSupplier.getAAID();
          String oaid_message = "support: " + (isSupport ? "true" : "false")
              + "\n" + "OAID: " + oaid
              + "\n" + "VAID: " + vaid
              + "\n" + "AAID: " + aaid
              + "\n";
          Log.d("", idSupplier.toString());
          Log.d("", oaid_message);
          Log.d("", "get oaid, oaid = " + oaid);

          // An empty OAID and the fixed all-zeros string both fall back to the stored UUID rather
          // than being returned.
          if (oaid.length() == 0) {
            devicesId = createUuId(context);
          } else {
            if (oaid.equals("00000000-0000-0000-0000-000000000000")) {
              devicesId = createUuId(context);
            } else {
              devicesId = oaid;
            }
          }
          answered.countDown();

        }
      });
      Log.d("",String.valueOf(errCode));
      // Runs 300 ms after scheduling, on the Timer thread, and overwrites devicesId with the local
      // UUID for the listed error codes; the timer's thread ends with it.
      final Timer timer = new Timer();
      TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
          // MSA SDK 初始化失败的错误码，改用本地 uuid
          if (errCode == 1008612
              || errCode == 1008613
              || errCode == 1008611
              || errCode == 1008615) {
            devicesId = createUuId(context);
            answered.countDown();
          }
          timer.cancel();
        }
      };
      timer.schedule(timerTask, 300);
      // The wait ends on the first countDown or after 500 ms; on timeout the method returns
      // whatever devicesId holds, which on a fresh instance is null if neither listener nor timer
      // has set it.
      answered.await(500, TimeUnit.MILLISECONDS);

    }catch (Exception e){
      // Any exception, including an interrupted wait, sets devicesId to the stored UUID.
      devicesId = createUuId(context);
    }
    return devicesId;
  }

  public String createUuId(Context context) {
    SharedPreferences preferences = context.getSharedPreferences("FNADAPI",Context.MODE_PRIVATE);
    String uuId = preferences.getString("uuId","");

    if (TextUtils.isEmpty(uuId)) {
      // A 36-character random UUID minus its four hyphens gives 32 hex characters. It is saved
      // under "uuId" in "FNADAPI" so later calls reuse it; apply() updates memory at once and
      // writes to disk in the background.
      uuId = UUID.randomUUID().toString().replace("-", "");
      preferences.edit().putString("uuId", uuId).apply();
    }

    return uuId;
  }

  public String getIMei(Context context) {
    String imei = "";

    try {
      // Without the permission "" is returned.
      if (context.getPackageManager().checkPermission("android.permission.READ_PHONE_STATE", context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = telephonyManager.getDeviceId();
        if (deviceId != null) {
          imei = deviceId;
        }
      }
    } catch (Exception ignored) {
    }

    return imei;
  }

  public String getIMsi(Context context, int subId) {
    String subscriberId = "";

    try {
      try {
        if (context.getPackageManager().checkPermission("android.permission.READ_PHONE_STATE", context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
          TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
          // From here the result depends on SDK level. Above LOLLIPOP the int overload's result is
          // returned directly, and on LOLLIPOP the long overload is used. Below LOLLIPOP, or on a
          // reflection failure, null is returned. Only a missing permission returns "".
          subscriberId = null;
          Method method = null;

          try {
            Class clazz = Class.forName("android.telephony.TelephonyManager");
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
              method = clazz.getMethod("getSubscriberId", Integer.TYPE);
              return (String) method.invoke(telephonyManager, subId);
            }

            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
              method = clazz.getMethod("getSubscriberId", Long.TYPE);
              subscriberId = (String) method.invoke(telephonyManager, (long) subId);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      } catch (Exception ignored) {
      }

      return subscriberId;
    } catch (Exception e) {
      return "";
    }
  }

  public String getFnId(Context context) {
    String imei = this.getIMei(context);

    String androidId = this.getAndroidId(context);
    String oaId =  getOaId(context);

    try{
      String fnId;
      // Preference order is OAID, then an Android ID not starting with "0000", then an IMEI not
      // containing "unknown" in any case, then the stored UUID. getOaId normally yields the OAID
      // or the UUID, so the later branches are reached only when it returns null or empty.
      if (!TextUtils.isEmpty(oaId)) {
        fnId = oaId;
      } else if (!TextUtils.isEmpty(androidId) && !androidId.startsWith("0000")) {
        fnId = androidId;
      } else if (!TextUtils.isEmpty(imei) && !imei.toLowerCase().contains("unknown")) {
        fnId = imei;
      } else {
        fnId = createUuId(context);
      }
      return fnId;
    }catch (Exception e){
      return "";
    }

  }

  public String getAndroidId(Context context) {
    // A null "android_id" becomes "", so getFnId's isEmpty check skips it.
    String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
    if (androidId == null) {
      androidId = "";
    }

    return androidId;
  }

  public String getDeviceBrand() {
    return Build.BRAND;
  }

  public String getSystemModel() {
    return Build.MODEL;
  }

  public String getSystemVersion() {
    return Build.VERSION.RELEASE;
  }
}
