/*
 * Checks the server for a newer build and, when one exists, shows either a blocking or an optional
 * dialog that sends the user to the app market. checkUpdate first reads a stored "store_vercode"
 * preference and stops early when it is set. Otherwise it posts the installed version code and
 * channel meta-data, then compares the returned AppInfo against the installed code. Server
 * refusals and transport errors end the same way: a toast, shown only when showTips is true, that
 * tells a network outage apart from a plain failed check.
 */
package cn.drabevex.android.autoupdate;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.result.SingleResponse;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;
import cn.drabevex.easyandroid.helper.IntentArgs;
import cn.drabevex.easyandroid.helper.NetworkUtils;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.helper.ToastUtils;
import cn.drabevex.easyandroid.location.AppMarketUtils;
import cn.drabevex.easyandroid.location.PackageUtils;

import io.reactivex.rxjava3.functions.Consumer;

public class AppUpdate {
    /**
     * showTips controls only the toasts for the no-update and failure outcomes; the dialogs for a
     * real update are shown either way.
     */
    public static void checkUpdate(final EasyActivity activity, final boolean showTips) {
        final String storeVerCode = PreferenceUtils.getString(activity, "store_vercode", "");
        final long verCode = PackageUtils.getVersionCode(activity);
        // Any non-empty stored value skips the network call entirely and is reported as no update,
        // with the same toast an up-to-date build gets.
        if (!TextUtils.isEmpty(storeVerCode)) {
            if (showTips) {
                ToastUtils.showToast(activity, R.string.tips_check_update_dialog_no_update);
            }
            return;
        }

        // The request starts from the common arguments IntentArgs supplies for this activity, then
        // adds the two values the server works from.
        final ArrayMap<String, String> params = IntentArgs.getActivityArgs(activity);
        params.put("verCode", verCode + "");
        params.put("channel", PackageUtils.getMetaDataValue(activity, "UMENG_CHANNEL") + "");
        EasyHttp.post(activity).url("/api/common/autoUpdate").params(params).observeToEasyObject(AppInfo.class)
                .subscribe(new Consumer<SingleResponse<AppInfo>>() {
                    @Override
                    public void accept(@NonNull SingleResponse<AppInfo> response) throws Throwable {
                        AppInfo appInfo = null;
                        // A non-zero code or a missing item falls through to the failure toasts
                        // below, the same as a transport error.
                        if (response.code == 0 && response.item != null) {
                            appInfo = (AppInfo) response.item;
                            // Equal codes count as up to date: installed 12 against server 12
                            // returns here, while 11 against 12 continues.
                            if (verCode >= appInfo.getVerCode()) {
                                if (showTips) {
                                    ToastUtils.showToast(activity, R.string.tips_check_update_dialog_no_update);
                                }
                                return;
                            }
                            if ("google".equalsIgnoreCase(PackageUtils.getMetaDataValue(activity, "UMENG_CHANNEL"))) {
                                // google渠道不提示更新
                                return;
                            }
                            String title = activity.getString(R.string.tips_check_update_dialog_find_version_title) + " " + (TextUtils.isEmpty(appInfo.getVerName()) ? "" : appInfo.getVerName());
                            String message = TextUtils.isEmpty(appInfo.getUpdateContent()) ? activity.getString(R.string.tips_check_update_dialog_find_version_message) : appInfo.getUpdateContent();
                            // When the response names a download package other than this app's
                            // own, the title and text switch to the promotion strings with the
                            // download name formatted in; both download fields must be non-empty
                            // for this.
                            if (!TextUtils.isEmpty(appInfo.getDownloadName()) && !TextUtils.isEmpty(appInfo.getDownloadPackage()) && !TextUtils.equals(appInfo.getDownloadPackage(), appInfo.getAppPackage())) {
                                title = activity.getString(R.string.tips_check_update_dialog_find_ad_title);
                                message = String.format(activity.getString(R.string.tips_check_update_dialog_find_ad_message), appInfo.getDownloadName());
                            }
                            // Below the server minimum the dialog cannot be dismissed and both
                            // buttons leave through onBackPressed. For example, installed 5 with
                            // minimum 6 and latest 8 lands here, while installed 6 with the same
                            // server values gets the optional dialog. This dialog shows the fixed
                            // too-low text instead of the computed message, though the title can
                            // still be the promotion title.
                            if (verCode < appInfo.getMinVerCode()) {
                                String lowVersionMessage = activity.getString(R.string.tips_check_update_dialog_find_version_to_low);
                                EasyAlertDialogFragment.newInstance().setTitle(title).setContent(lowVersionMessage).setPositiveTextId(R.string.tips_check_update_dialog_ok, new EasyAlertDialogFragment.DialogClickListener() {
                                    @Override
                                    public void onButtonClick(EasyAlertDialogFragment dialogFragment, int which) {
                                        AppMarketUtils.openCurrentAppInMarket(activity);
                                        activity.onBackPressed();
                                    }
                                }).setNegativeTextId(android.R.string.cancel, new EasyAlertDialogFragment.DialogClickListener() {
                                    @Override
                                    public void onButtonClick(EasyAlertDialogFragment dialogFragment, int which) {
                                        activity.onBackPressed();
                                    }
                                }).setDismissable(false).showDialog(activity);
                            } else if (verCode < appInfo.getVerCode()) {
                                // Optional update that the user can close and keep using the
                                // current build; this branch always holds here, because equal or
                                // newer installs returned earlier.
                                EasyAlertDialogFragment.newInstance().setTitleId(R.string.dialog_notice).setTitle(title).setContent(message).setPositiveTextId(R.string.tips_check_update_dialog_ok, new EasyAlertDialogFragment.DialogClickListener() {
                                    @Override
                                    public void onButtonClick(EasyAlertDialogFragment dialogFragment, int which) {
                                        AppMarketUtils.openCurrentAppInMarket(activity);
                                    }
                                }).setNegativeTextId(R.string.tips_check_update_dialog_close, null).showDialog(activity);
                            }
                            // Returning here keeps the failure toasts below from showing after a
                            // successful check.
                            return;
                        }
                        if (showTips) {
                            if (NetworkUtils.isNetworkConnected(activity)) {
                                ToastUtils.showToast(activity, R.string.tips_check_update_no);
                            } else {
                                ToastUtils.showToast(activity, R.string.tips_no_network);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        // Transport errors give the same toasts as a refused response, choosing
                        // between them by the current connectivity.
                        if (showTips) {
                            if (NetworkUtils.isNetworkConnected(activity)) {
                                ToastUtils.showToast(activity, R.string.tips_check_update_no);
                            } else {
                                ToastUtils.showToast(activity, R.string.tips_no_network);
                            }
                        }
                    }
                });
    }
}
