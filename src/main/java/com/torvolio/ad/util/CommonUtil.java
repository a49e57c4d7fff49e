/*
 * Stores a device identifier in the "UserInfo" SharedPreferences under the key "Imei", and offers
 * plain read and write helpers for that file plus an installed-package check. getDeviceId picks
 * the source by SDK level. Above P it asks MiitHelper for the OAID, which arrives later through a
 * callback that calls SaveInfo. Otherwise it reads the slot-0 IMEI through getImei and saves it at
 * once. ReadInfo returns "" until something has been saved.
 */
package com.torvolio.ad.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CommonUtil {

    /**
     * Instance method that uses only static helpers. On the OAID path the save happens only if
     * MiitHelper's callback fires, so a ReadInfo right after this call can still see the old value
     * or "".
     */
    public void getDeviceId(Application app){
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
            try {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    //这个是工具类，对获取oaid封装了
                    MiitHelper miitHelper = new MiitHelper(new MiitHelper.AppIdsUpdater() {
                        @Override
                        public void OnIdsValid(String ids) {
                            CommonUtil.SaveInfo(app,"Imei",ids);
                        }
                    });
                    miitHelper.getDeviceIds(app.getBaseContext());
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            //Android P 及以下版本使用IMEI方式获取
            String deviceId = getImei(app);
            CommonUtil.SaveInfo(app,"Imei",deviceId);
        }
    }

    public static String getImei(final Context context) {
        //根据 context 获取 TelephonyManager 服务
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            //这里固定找第一个卡槽
            Method method = tm.getClass().getMethod("getImei", int.class);
            return (String) method.invoke(tm, 0);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        //imei 获取不到的时候采用的替换值
        return  "\u8bf7\u83b7\u53d6 imei ";
    }


    public static boolean SaveInfo(Context context, String key, String userInfo) {

        SharedPreferences sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key,userInfo);
        // commit() writes synchronously; its boolean result is dropped and the method reports
        // true.
        editor.commit();
        return true;
    }

    /**
     * 读取 SharedPreferences 中保存的用户信息
     *
     * @param context
     * @param key
     * @return 保存的值，不存在时为空字符串
     */
    public static String ReadInfo(Context context,String key) {

        SharedPreferences sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    public static boolean isPkgInstalled(Context ctx, String pkgName) {
        PackageInfo packageInfo = null;

        try {
            packageInfo = ctx.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package leaves packageInfo null, so the method returns false.
            e.printStackTrace();
        }

        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }



}
