/*
 * Hands a destination to an installed map app by building that app's route URI and firing an
 * ACTION_VIEW intent. navigateWithAvailableMap checks four package names in a fixed order and
 * calls the matching start method for the first one installed, or shows a toast when none is. Each
 * start method maps the shared type code to its own travel-mode token. startBaiduRoute is the only
 * one that passes the coordinates through transformCoordinate first.
 */
package cn.drabevex.easyandroid.location;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.helper.ToastUtils;

public class MapNavigator {

    /**
     * 坐标转换
     *
     * @param lat         纬度 latitude
     * @param lng         经度 longitude
     * @return 转换后的纬度和经度
     */
    private static double[] transformCoordinate(double lat, double lng) {
        // Treats the pair as a planar point (lng as x, lat as y), converts it to polar form with
        // small sin and cos perturbations, then shifts the result by fixed offsets. For example,
        // lat = 0 and lng = 0 give z = 0 and theta = 0.000003, so the method returns {0.006,
        // 0.0065}.
        double x = lng;
        double y = lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * Math.PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * Math.PI);
        double gg_lng = z * Math.cos(theta) + 0.0065;
        double gg_lat = z * Math.sin(theta) + 0.006;
        // Latitude comes first, which is how startBaiduRoute reads points[0] and points[1].
        return new double[]{gg_lat, gg_lng};
    }

    /**
     * 直接调用百度地图进行导航
     *
     * @param lat     终点纬度
     * @param lng     终点经度
     * @param type 到达类型 0为驾车 1公交 ２步行 ３ 骑行
     */
    public static void startBaiduRoute(Context context, String markName, double lat, double lng, int type) {
        String endPonit = "mode=";
        // These are separate ifs, not else-if, and at most one can match; a type outside 0 to 3
        // leaves "mode=" with an empty value.
        if (type == 0) {
            endPonit += "driving";
        }
        if (type == 1) {
            endPonit += "transit";
        }
        if (type == 2) {
            endPonit += "walking";
        }
        if (type == 3) {
            endPonit += "riding";
        }
        // The converted pair, not the raw lat and lng, goes into the destination parameter.
        double[] points = transformCoordinate(lat, lng);
        String uri = "baidumap://map/direction?destination=" + points[0] + "," + points[1] + "&" + endPonit;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        context.startActivity(intent);
    }

    /**
     * 直接调用高德地图导航
     *
     * @param context
     * @param lat 终点纬度
     * @param lng 终点经度
     * @param type  导航方式
     */
    public static void startAmapRoute(Context context, String markName, double lat, double lng, int type) {
        // type is appended as the raw number with no mapping, unlike in the other three start
        // methods.
        String uri = "amapuri://route/plan/?dname=" + markName
                + "&dlat=" + lat
                + "&dlon=" + lng
                + "&t=" + type;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        context.startActivity(intent);
    }

    /**
     * 直接调用腾讯地图进行导航
     *
     * @param context
     * @param lat 终点纬度
     * @param lng 终点经度
     * @param type  0为驾车 1公交 ２步行 ３ 骑行
     */
    public static void startTencentRoute(Context context, String markName, double lat, double lng, int type) {
        // Same 0 to 3 scheme as startBaiduRoute, but with this app's own tokens; any other type
        // leaves "type=" empty.
        String way = "type=";
        if (type == 0) {
            way += "drive";
        }
        if (type == 1) {
            way += "bus";
        }
        if (type == 2) {
            way += "walk";
        }
        if (type == 3) {
            way += "bike";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("qqmap://map/routeplan?to=" + markName
                + "&tocoord=" + lat
                + "," + lng
                + "&" + way));
        context.startActivity(intent);
    }

    /**
     * 直接调用google地图进行导航
     *
     * @param lat 终点纬度
     * @param lng 终点经度
     * @param type   导航方式
     */
    public static void startGoogleRoute(Context context, String markName, double lat, double lng, int type) {
        // Only 0, 2 and 3 have tokens here; type 1, which means transit in the other methods, or
        // any other value yields an empty "mode=" parameter.
        String markString = "mode=";
        if (type == 0) {
            markString += "d";
        }
        if (type == 2) {
            markString += "w";
        }
        if (type == 3) {
            markString += "b";
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + lat + "," + lng + "&" + markString));
        context.startActivity(intent);
    }

    /**
     * 根据已安装的地图进行路线规划
     *
     * @param context
     * @param markName
     * @param lat 终点纬度
     * @param lng 终点经度
     * @param type  0为驾车 1公交 ２步行 ３ 骑行
     */
    public static void navigateWithAvailableMap(Context context, String markName, double lat, double lng, int type) {
        // The whole chain runs inside a try that silently catches Exception, so a failure such as
        // no activity handling the URI leaves the user with no toast or other feedback.
        try {
            // The first installed app wins, so a device with several map apps always gets the one
            // checked earliest in this chain.
            if (PackageUtils.isPackageInstalled(context, "com.google.android.apps.maps")) {
                startGoogleRoute(context, markName, lat, lng, type);
            } else if (PackageUtils.isPackageInstalled(context, "com.autonavi.minimap")) {
                startAmapRoute(context, markName, lat, lng, type);
            } else if (PackageUtils.isPackageInstalled(context, "com.tencent.map")) {
                startTencentRoute(context, markName, lat, lng, type);
            } else if (PackageUtils.isPackageInstalled(context, "com.baidu.BaiduMap")) {
                startBaiduRoute(context, markName, lat, lng, type);
            } else {
                ToastUtils.showToast(context, R.string.tips_no_map_app);
            }
        }catch (Exception e){

        }
    }
}
