package cn.drabevex.easyandroid.location;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.helper.LocalizedStrings;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.helper.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class AppMarketUtils {

    /**
     * Request code passed to every startActivityForResult call below, so the activity's result
     * callback can tell a return from the store apart from its other requests.
     */
    public static final int MARKET_REQUEST_CODE = 10071;
    /**
     * 打开当前app在应用市场的详情页
     *
     * @param activity 不可为空
     */
    public static boolean openCurrentAppInMarket(final EasyActivity activity) {
        // Brand-only mode is on only when the localized string "open_app_detail_brand_only" is
        // exactly "1"; any other value turns it off.
        return openAppInMarket(activity, activity.getPackageName(), TextUtils.equals(LocalizedStrings.getLocalizedString(activity, "open_app_detail_brand_only"), "1"));
    }

    /**
     * 在应用市场中打开应用详情页
     *
     * @param activity 不可为空
     * @param appPackageName 应用包名
     * @param isBrand 是否只限于原厂商应用市场
     */
    public static boolean openAppInMarket(final EasyActivity activity, final String appPackageName, boolean isBrand) {
        // A finished activity gets no intent and no toast; the method falls through and returns
        // false.
        if (!ActivityUtils.isActivityFinished(activity)) {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
            // Declared final because the dialog's click listener captures it; each branch below
            // assigns it exactly once.
            final List<ResolveInfo> appList;
            List<ResolveInfo> resolveInfoList = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // Both preferences default to an empty string, so with nothing stored no handler is
            // ignored and no channel matches the vendor shortcuts.
            String ignoreMarkets = PreferenceUtils.getString(activity, "ignore_comment_app_markets", "");
            String channelIds = PreferenceUtils.getString(activity, "online_channel", "");
            if (resolveInfoList != null && resolveInfoList.size() > 0) {
                appList = new ArrayList<ResolveInfo>();
                for (int i = 0; i < resolveInfoList.size(); i++) {
                    // This is a substring test against the whole preference string: a handler is
                    // skipped when its package name appears anywhere in it, so a comma-separated
                    // list of package names drops each listed store.
                    if (!ignoreMarkets.contains(resolveInfoList.get(i).activityInfo.packageName)) {
                        appList.add(resolveInfoList.get(i));
                        // In brand-only mode the first kept handler that matches a vendor rule
                        // (channel substring, device check and exact store package) is launched at
                        // once and the method returns. No chooser appears and later handlers are
                        // not examined, so the order of resolveInfoList decides which one wins.
                        if (isBrand && channelIds.contains("huawei") && DeviceUtils.isHuaweiDevice() && resolveInfoList.get(i).activityInfo.packageName.equals("com.huawei.appmarket")) {
                            //华为应用市场
                            intent.setPackage(resolveInfoList.get(i).activityInfo.packageName);
                            activity.startActivityForResult(intent,MARKET_REQUEST_CODE);
                            return true;
                        } else if (isBrand && channelIds.contains("xiaomi") && DeviceUtils.isXiaomiDevice() && resolveInfoList.get(i).activityInfo.packageName.equals("com.xiaomi.market")) {
                            //小米应用市场
                            intent.setPackage(resolveInfoList.get(i).activityInfo.packageName);
                            activity.startActivityForResult(intent,MARKET_REQUEST_CODE);
                            return true;
                        } else if (isBrand && channelIds.contains("oppo") && DeviceUtils.isOppoDevice() && resolveInfoList.get(i).activityInfo.packageName.equals("com.heytap.market")) {
                            //oppo应用市场
                            intent.setPackage(resolveInfoList.get(i).activityInfo.packageName);
                            activity.startActivityForResult(intent,MARKET_REQUEST_CODE);
                            return true;
                        } else if (isBrand && channelIds.contains("vivo") && DeviceUtils.isVivoDevice() && resolveInfoList.get(i).activityInfo.packageName.equals("com.bbk.appstore")) {
                            //vivo应用市场
                            intent.setPackage(resolveInfoList.get(i).activityInfo.packageName);
                            activity.startActivityForResult(intent,MARKET_REQUEST_CODE);
                            return true;
                        } else if (isBrand && "google".equalsIgnoreCase(PackageUtils.getMetaDataValue(activity, "UMENG_CHANNEL")) && resolveInfoList.get(i).activityInfo.packageName.equals("com.android.vending")) {
                            //google应用市场
                            intent.setPackage(resolveInfoList.get(i).activityInfo.packageName);
                            activity.startActivityForResult(intent,MARKET_REQUEST_CODE);
                            return true;
                        }
                    }
                }
            } else {
                appList = null;
            }


            // With two or more kept handlers, labels are built in the same order as appList, so a
            // dialog position maps straight back to a handler.
            if (appList != null && appList.size() > 1) {
                String[] strs = new String[appList.size()];
                for (int i = 0; i < appList.size(); i++) {
                    strs[i] = (String) activity.getPackageManager().getApplicationLabel(PackageUtils.getApplicationInfo(activity, appList.get(i).activityInfo.packageName, PackageManager.GET_CONFIGURATIONS));
                }

                EasyAlertDialogFragment.newInstance()
                        .setTitleId(R.string.dialog_choose_app_market)
                        .setItemArray(strs, new EasyAlertDialogFragment.DialogClickListener() {
                            @Override
                            public void onButtonClick(EasyAlertDialogFragment dialogFragment, int which) {
                                // which is the tapped row index and is valid for appList because
                                // strs was filled from it index by index.
                                intent.setPackage(appList.get(which).activityInfo.packageName);
                                activity.startActivityForResult(intent,MARKET_REQUEST_CODE);
                            }
                        })
                        .showDialog(activity);
                // Returns true as soon as the dialog is shown, before the user has chosen
                // anything.
                return true;
            } else if (appList != null && appList.size() == 1) {
                // Exactly one kept handler, for example three found with two ignored, is launched
                // directly without a dialog.
                intent.setPackage(appList.get(0).activityInfo.packageName);
                activity.startActivityForResult(intent,MARKET_REQUEST_CODE);
                return true;
            } else {
                // Reached when no handler resolved or every one was ignored; the method then
                // returns false.
                ToastUtils.showToast(activity, R.string.tips_no_app_market);
            }
        }
        return false;
    }

}
