/*
 * Checks whether three map apps are installed and launches route planning in each through its URI
 * scheme. Each Intent carries an explicit package, so only that app receives it. openBaiDuNavi
 * first converts points with gaoDeToBaidu; the other two pass coordinates unchanged. bdToGaoDe
 * performs the opposite conversion for callers. In every launcher a start latitude of exactly 0
 * omits the start parameters.
 */
package com.torvolio.ad.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class MapUtil {

    /**
     * 高德应用包名
     */
    public static final String PN_GAODE_MAP = "com.autonavi.minimap";
    /**
     * 百度应用包名
     */
    public static final String PN_BAIDU_MAP = "com.baidu.BaiduMap";
    /**
     * 腾讯地图应用包名
     */
    public static final String PN_TENCENT_MAP = "com.tencent.map";


    /**
     * 判断是否安装高德地图
     *
     * @return true 已安装
     */
    public static boolean isGdMapInstalled(Context context) {
        return isInstallPackage(context, PN_GAODE_MAP);
    }

    /**
     * 判断是否安装百度地图
     *
     * @return true 已安装
     */
    public static boolean isBaiduMapInstalled(Context context) {
        return isInstallPackage(context, PN_BAIDU_MAP);
    }

    /**
     * 判断是否安装腾讯地图
     *
     * @return true 已安装
     */
    public static boolean isTencentMapInstalled(Context context) {
        return isInstallPackage(context, PN_TENCENT_MAP);
    }

    /*根据包名判断是否安装已安装*/
    private static boolean isInstallPackage(Context context, String packageName) {
        // getPackageInfo throws NameNotFoundException for a missing package; only that exception
        // maps to false.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    //gaode:GCJ-02(高德经纬度)
    //baidu:BD-09(百度经纬度)
    /*百度转高德*/
    public static double[] bdToGaoDe(double bd_lat, double bd_lon) {
        // Shifts by 0.0065 and 0.006, then corrects radius and angle with small sine and cosine
        // terms; it takes (lat, lon) but returns {lon, lat}. Example: bdToGaoDe(0.006, 0.0065)
        // gives x = y = 0, so z = 0 and the result is {0, 0}.
        double[] gaode = new double[2];
        double x = bd_lon - 0.0065, y = bd_lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * (Math.PI * 3000.0 / 180.0));
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * (Math.PI * 3000.0 / 180.0));
        gaode[0] = z * Math.cos(theta);
        gaode[1] = z * Math.sin(theta);
        return gaode;
    }

    /**
     * Opposite direction to bdToGaoDe; here both arguments and result are in {lon, lat} order.
     * Example: gaoDeToBaidu(0, 0) gives z = 0 and theta = 0.000003, so the result is {0.0065,
     * 0.006}.
     */
    private static double[] gaoDeToBaidu(double gd_lon, double gd_lat)
    {
        double[] bd_lon_lat = new double[2];
        double z = Math.sqrt(gd_lon * gd_lon + gd_lat * gd_lat) + 0.00002 * Math.sin(gd_lat * (Math.PI * 3000.0 / 180.0));
        double theta = Math.atan2(gd_lat, gd_lon) + 0.000003 * Math.cos(gd_lon * (Math.PI * 3000.0 / 180.0));
        bd_lon_lat[0] = z * Math.cos(theta) + 0.0065;
        bd_lon_lat[1] = z * Math.sin(theta) + 0.006;
        return bd_lon_lat;
    }

    /**
     * 打开高德地图导航功能
     * slat	            起点纬度，dev=0,起点坐标与网络坐标保持一致，dev=1 起点坐标为GPS坐标时需要
     * slon	            起点经度，dev=0,起点坐标与网络坐标保持一致，dev=1 起点坐标为GPS坐标时需要
     * sname	        起点名称
     * dlat	            终点纬度，dev=0,终点坐标与网络坐标保持一致，dev=1 终点坐标为GPS坐标时需要
     * dlon	            终点经度，dev=0,终点坐标与网络坐标保持一致，dev=1 终点坐标为GPS坐标时需要
     * dname	        终点名称
     * dev	            起终点坐标是否在国测局加密,0:未加密坐标、 1:GPS坐标
     * t	            t = 0（驾车）= 1（公交）= 2（步行）= 3（骑行）
     * @param context Context
     * @param startLat double
     * @param startLon double
     * @param startName String
     * @param endLat double
     * @param endLon double
     * @param endName String
     */
    public static void openGaoDeNavi(Context context,
                                     double startLat, double startLon,
                                     String startName, double endLat,
                                     double endLon, String endName) {
        StringBuilder stringBuffer = new StringBuilder();
        stringBuffer.append("amapuri://route/plan?");
        //起点在地图中心，起点可以不传递
        if (startLat != 0D) {
            stringBuffer.append("sname=").append(Uri.encode(startName))
                    .append("&slat=").append(startLat)
                    .append("&slon=").append(startLon);
        }
        // Only the names are URI-encoded; the doubles use Java's default formatting. Because this
        // part always starts with "&", a skipped start point leaves the query beginning "?&dlat=".
        stringBuffer.append("&dlat=").append(endLat)
                .append("&dlon=").append(endLon)
                .append("&dname=").append(Uri.encode(endName))
                .append("&dev=0")
                .append("&t=0");

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(PN_GAODE_MAP);
        intent.setData(Uri.parse(stringBuffer.toString()));
        // startActivity throws ActivityNotFoundException when the package cannot handle the URI,
        // so callers check isGdMapInstalled first.
        context.startActivity(intent);
    }


    public static void openTencentMap(Context context,
                                      double startLat, double startLon,
                                      String startName, double endLat,
                                      double endLon, String endName) {
        StringBuilder stringBuffer = new StringBuilder();
        // Route type and policy are fixed; coordinates below are appended as "lat,lon" pairs.
        stringBuffer.append("qqmap://map/routeplan?")
                .append("type=drive")
                .append("&policy=0")
                .append("&referer=YOUR_APP_REFERER");
        //起点在地图中心，起点可以不传递
        if (startLat != 0D) {
            stringBuffer.append("&from=").append(Uri.encode(startName))
                    .append("&fromcoord=").append(startLat)
                    .append(",").append(startLon);
        }

        stringBuffer.append("&to=").append(Uri.encode(endName))
                .append("&tocoord=").append(endLat)
                .append(",").append(endLon);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(PN_TENCENT_MAP);
        intent.setData(Uri.parse(stringBuffer.toString()));
        // The same ActivityNotFoundException rule applies; isTencentMapInstalled is the matching
        // check.
        context.startActivity(intent);
    }

    /**
     * 打开百度地图导航页面
     * @param context Context
     * @param startLat double
     * @param startLon double
     * @param startName String
     * @param endLat double
     * @param endLon double
     * @param endName String
     */
    public static void openBaiDuNavi(Context context,
                                     double startLat, double startLon,
                                     String startName, double endLat, double endLon,
                                     String endName) {

        // gaoDeToBaidu takes (lon, lat) and returns {lon, lat}, so index 1 is the latitude.
        double[] lon_lat_end = gaoDeToBaidu(endLon,endLat);
        endLat = lon_lat_end[1];
        endLon = lon_lat_end[0];

        StringBuilder stringBuffer = new StringBuilder();
        stringBuffer.append("baidumap://map/direction?")    //公交导航方式为transit，步行导航方式为walking
                .append("mode=driving&");                   //origin=纬度,经度及名称 | origin=uid

        //起点在地图中心，起点可以不传递
        if (startLat != 0D) {
            double[] lon_lat_start = gaoDeToBaidu(startLon,startLat);
            double startLatBD = lon_lat_start[1];
            double startLngBD = lon_lat_start[0];

            // Origin is written as latlng:lat,lon|name:encodedName using the converted values.
            stringBuffer.append("origin=latlng:").append(startLatBD)
                    .append(",").append(startLngBD).append("|name:")
                    .append(Uri.encode(startName));
        }
        //destination=纬度,经度及名称 | destination=uid  终点
        stringBuffer.append("&destination=latlng:").append(endLat)
                .append(",").append(endLon).append("|name:")
                .append(Uri.encode(endName));

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(PN_BAIDU_MAP);
        intent.setData(Uri.parse(stringBuffer.toString()));
        // startActivity throws ActivityNotFoundException when the app is missing;
        // isBaiduMapInstalled is the matching check.
        context.startActivity(intent);

    }
}
