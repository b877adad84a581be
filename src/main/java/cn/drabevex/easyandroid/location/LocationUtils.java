/*
 * Reads last-known fixes from the platform LocationManager and starts or stops live updates. It
 * also offers provider status checks, a settings shortcut and a point-to-point distance formula.
 * Each read or request method null-checks the context and asks PermissionHelper about the coarse
 * and fine location permissions before calling the manager; if that fails it returns null or does
 * nothing. getLastLocation and requestLocationUpdates use GPS when isGpsEnabled is true and the
 * network provider otherwise. A listener registered through either request method must later be
 * passed to removeLocationUpdates to stop its updates.
 */
package cn.drabevex.easyandroid.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.provider.Settings;

import cn.drabevex.easyandroid.easypermission.PermissionHelper;

import java.util.List;

public class LocationUtils {

    /**
     * 获取最后一次定位：GPS定位的经纬度都不为0时返回GPS定位，否则返回passive provider的最后定位。<br/>
     *
     * @param context Context
     * @return context为空或没有可用定位时返回null
     */
    @SuppressLint("MissingPermission")
    public static Location getBestLastLocation(Context context) {
        if(context == null){
            return null;
        }
        // Returns null rather than throwing when PermissionHelper.hasPermissions reports false, so
        // callers cannot tell this apart from having no fix at all.
        if(!PermissionHelper.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return null;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // step1. 获取GPS最新定位
        Location loc1 = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // A GPS fix is accepted only when neither coordinate is exactly 0; a fix with latitude 0
        // and longitude 120, for instance, falls through to the next step.
        if (loc1 != null &&
                loc1.getLatitude() != 0 &&
                loc1.getLongitude() != 0) {
            return loc1;
        }

        // step2. 再次获取GPS最新定位
        Location loc2 = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (loc2 != null &&
                loc2.getLatitude() != 0 &&
                loc2.getLongitude() != 0) {
            return loc2;
        }

        // step3. 获取被动provider的最新定位
        Location loc3 = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

        return loc3;
    }

    /**
     * 获取最新的定位，即系统中最后一次定位结果，优先返回GPS定位结果
     *
     * 如果GPS是开启状态，则返回GPS定位结果；否则Network可用时返回Network定位结果。<br/>
     *
     * 若以上两种定位方式都不可用，则返回null。
     *
     * @param context Context
     * @return 可用则返回Location，不可用则返回null
     */
    @SuppressLint("MissingPermission")
    public static Location getLastLocation(Context context) {
        // Chooses by enabled state, not by which provider holds a fix: with GPS enabled but no
        // cached GPS fix this returns null without trying the network provider.
        if (isGpsEnabled(context)) {
            return getLastGpsLocation(context);
        } else if(isNetworkEnabled(context)) {
            return getLastNetworkLocation(context);
        }
        // Reached when neither provider is enabled, and also for a null context, since both checks
        // then return false.
        return null;
    }

    /**
     * 获取最后一次GPS定位信息，其中包含经度、纬度、精度、海拔等信息。<br/>
     *
     * 通过此方法获取到的定位结果<span style="color:red;">不一定是最新的定位结果</span>。
     *
     * @param context Context
     * @return context为空或没有定位权限时返回null
     */
    @SuppressLint("MissingPermission")
    public static Location getLastGpsLocation(Context context) {
        if(context == null){
            return null;
        }
        if(!PermissionHelper.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return null;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // May be null when the provider has no cached fix.
        return lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    /**
     * 获取最后一次网络定位信息，其中包含经度、纬度、精度、海拔等信息。<br/>
     *
     * 通过此方法获取到的定位结果<span style="color:red;">不一定是最新的定位结果</span>。
     *
     * @param context Context
     * @return context为空或没有定位权限时返回null
     */
    @SuppressLint("MissingPermission")
    public static Location getLastNetworkLocation(Context context) {
        if(context == null){
            return null;
        }
        if(!PermissionHelper.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return null;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * 发起定位请求，收到定位信息时通过LocationListener回调。
     *
     * 之后如果要移除定位监听，需要调用removeLocationUpdates方法
     *
     * @param context Context
     * @param minTimeMs 两次定位的最小间隔时间（含），单位为毫秒
     * @param minDistanceM 两次定位的最小距离（含），单位为米
     * @param listener 定位变化后的回调
     */
    @SuppressLint("MissingPermission")
    public static void requestLocationUpdates(Context context, long minTimeMs, float minDistanceM, LocationListener listener) {
        // When neither provider is enabled nothing is registered and the listener is never called;
        // the void return gives the caller no sign of this.
        if (isGpsEnabled(context)) {
            requestGpsUpdates(context, minTimeMs, minDistanceM, listener);
        } else if(isNetworkEnabled(context)) {
            requestNetworkUpdates(context, minTimeMs, minDistanceM, listener);
        }
    }

    /**
     * 发起GPS定位请求，收到定位信息时通过LocationListener回调。
     *
     * 之后如果要移除定位监听，需要调用removeLocationUpdates方法
     *
     * @param context Context
     * @param minTimeMs 两次定位的最小间隔时间（含），单位为毫秒
     * @param minDistanceM 两次定位的最小距离（含），单位为米
     * @param listener 定位变化后的回调
     */
    @SuppressLint("MissingPermission")
    public static void requestGpsUpdates(Context context, long minTimeMs, float minDistanceM, LocationListener listener) {
        if(context == null){
            return;
        }
        if(!PermissionHelper.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return;
        }

        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Registration comes before the cached-fix callback, so the listener is already subscribed
        // by the time it first fires.
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTimeMs, minDistanceM, listener);

        // 先用最后一次已知定位回调一次
        Location lastKnownLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // The listener may receive this cached fix synchronously, on the calling thread, before
        // any live update; the null check guards only this immediate call, not the registration
        // above.
        if (lastKnownLocation != null && listener != null) {
            listener.onLocationChanged(lastKnownLocation);
        }
    }

    /**
     * 发起Network定位请求，收到定位信息时通过LocationListener回调。
     *
     * 之后如果要移除定位监听，需要调用removeLocationUpdates方法
     *
     * @param context Context
     * @param minTimeMs 两次定位的最小间隔时间（含），单位为毫秒
     * @param minDistanceM 两次定位的最小距离（含），单位为米
     * @param listener 定位变化后的回调
     */
    @SuppressLint("MissingPermission")
    public static void requestNetworkUpdates(Context context, long minTimeMs, float minDistanceM, LocationListener listener) {
        if(context == null){
            return;
        }
        if(!PermissionHelper.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Same order as requestGpsUpdates: register with the network provider first, then replay
        // its cached fix.
        lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTimeMs, minDistanceM, listener);

        // 先用最后一次已知定位回调一次
        Location lastKnownLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (lastKnownLocation != null && listener != null) {
            listener.onLocationChanged(lastKnownLocation);
        }
    }

    /**
     * 移除正在进行的定位请求。定位请求可能为GPS也可能为Network
     *
     * @param context Context
     * @param listener 要移除的定位监听
     */
    @SuppressLint("MissingPermission")
    public static void removeLocationUpdates(Context context, LocationListener listener) {
        if(context == null){
            return;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Unlike the request methods, this makes no permission check; removeUpdates drops every
        // registration of this listener, whichever provider it was on.
        lm.removeUpdates(listener);
    }

    /**
     * 是否存在GPS定位
     *
     * @return true存在，否则false
     */
    public static boolean hasGpsProvider(Context context) {
        if(context == null){
            return false;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Lists every provider the device has, enabled or not, so this reports presence only;
        // isGpsEnabled tells whether it is switched on.
        List<String> providers = lm.getAllProviders();
        if (providers != null && providers.contains(LocationManager.GPS_PROVIDER)) {
            return true;
        }
        return false;
    }

    /**
     * 是否存在Network定位
     *
     * @return true存在，否则false
     */
    public static boolean hasNetworkProvider(Context context) {
        if(context == null){
            return false;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = lm.getAllProviders();
        if (providers != null && providers.contains(LocationManager.NETWORK_PROVIDER)) {
            return true;
        }
        return false;
    }

    /**
     * GPS定位是否可用
     *
     * @return true则表示可用，否则false
     */
    public static boolean isGpsEnabled(Context context) {
        if(context == null){
            return false;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // True only when the provider is switched on at the moment of the call.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 网络定位是否可用
     *
     * @return true则表示可用，否则false
     */
    public static boolean isNetworkEnabled(Context context) {
        if(context == null){
            return false;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * 定位是否可用，优先返回GPS是否可用，次之返回Network是否可用
     *
     * @return 两种定位其中一种可用则返回true，否则false
     */
    public static boolean isLocationEnabled(Context context) {
        // Short-circuits: the network provider is queried only when GPS is reported off.
        return isGpsEnabled(context) || isNetworkEnabled(context);
    }

    /**
     * 打开系统定位设置界面
     */
    public static void openLocationSettings(Context context) {
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as an application context,
        // start the settings screen.
        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * 以经纬度的方式获取两点间的距离（单位为米）
     *
     * @param lat1 第一个位置的纬度
     * @param lng1 第一个位置的经度
     * @param lat2 第二个位置的纬度
     * @param lng2 第二个位置的经度
     * @return 两点间的距离（单位为米）
     */
    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        // Delegates with an empty unit string, which is not "km", so the result is in metres.
        return calculateDistance(lat1, lng1, lat2, lng2, "");
    }

    /**
     * 以经纬度的方式获取两点间的距离
     *
     * @param lat1 第一个位置的纬度
     * @param lng1 第一个位置的经度
     * @param lat2 第二个位置的纬度
     * @param lng2 第二个位置的经度
     * @param distanceFormat 距离单位，"km"时返回千米，否则返回米
     * @return 两点间的距离，出错时返回0
     */
    public static double calculateDistance(double lat1, double lng1, double lat2, double lng2, String distanceFormat) {
        try {
            // 纬度
            double lat_a = lat1 * 0.01745329251994329;
            double lat_b = lat2 * 0.01745329251994329;
            // 经度
            double lng_a = lng1 * 0.01745329251994329;
            double lng_b = lng2 * 0.01745329251994329;
            double sa2, sb2, ca, cb, cd, cc;
            sa2 = Math.sin(lat_a);
            sb2 = Math.sin(lng_a);
            ca = Math.cos(lat_a);
            cb = Math.cos(lng_a);
            cd = Math.cos(lat_b);
            cc = Math.cos(lng_b);
            // x, y and z are the component differences between the two points placed on a unit
            // sphere as (cos lat·cos lng, cos lat·sin lng, sin lat), so distance below is the
            // straight chord between them.
            double x = ca * cb - cd * cc;
            double y = ca * sb2 - cd * Math.sin(lng_b);
            double z = sa2 - Math.sin(lat_b);
            // Worked case: identical inputs give x = y = z = 0, so distance is 0, asin(0) is 0,
            // and the result is 0 in either unit.
            double distance = Math.sqrt(x * x + y * y + z * z);
            if ("km".equalsIgnoreCase(distanceFormat)) {
                // asin(chord / 2) is half the central angle; scaling it by the fixed constant
                // yields the metre value the method documents, and dividing by 1000 gives
                // kilometres.
                return Math.asin(distance / 2) * 12742001.5798544 / 1000;
            } else {
                return Math.asin(distance / 2) * 12742001.5798544;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return 0;
        }
    }
}
