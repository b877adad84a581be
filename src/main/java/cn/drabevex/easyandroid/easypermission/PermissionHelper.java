/*
 * Drives runtime permission requests for EasyActivity and EasyFragment screens and routes each
 * outcome back to caller callbacks. A Builder collects the permissions, the request code and
 * optional rationale and settings messages. requestWithCallbacks stores the listener and callback
 * in static fields and starts the request, which may first show a rationale dialog and then
 * launches EasyPermissionActivity. That activity calls the static notify methods, which record the
 * outcome in preferences under a key derived from the permission array and forward it to the
 * stored listener or callback. Because both are static, each new request replaces those of the
 * previous one.
 */
package cn.drabevex.easyandroid.easypermission;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.helper.AppLog;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.helper.RapidClickGuard;
import cn.drabevex.easyandroid.location.ActivityUtils;

import java.util.Arrays;

public class PermissionHelper {

    /**
     * Used by startRequest whenever the builder's request code is zero or negative.
     */
    public static final int DEFAULT_REQUEST_CODE = 10031;

    /**
     * Set by requestWithCallbacks and read by the notify methods: listener gets granted and denied
     * results, callback gets the permanently-denied and rationale cases.
     */
    protected static PermissionListener listener;
    protected static PermissionCallback callback;

    /**
     * 检查权限，0为已授予，-1：未授予，-2：PermissionChecker未授予
     */
    public static int checkPermissions(Context context, String... permissions) {
        // A null context, or a device below API 23 where permissions are accepted at install time,
        // counts as fully granted.
        if (context == null) {
            return 0;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return 0;
        }
        // Stops at the first permission that fails either check. For example, with {CAMERA,
        // RECORD_AUDIO} and only CAMERA granted, the loop passes CAMERA and returns -1 on
        // RECORD_AUDIO. PermissionChecker also consults app-op state, so it can fail where
        // checkSelfPermission passed.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                AppLog.logVerbose("checkSelfPermission -1 " + permission);
                return -1;
            }
            if (PermissionChecker.PERMISSION_GRANTED != PermissionChecker.checkSelfPermission(context, permission)) {
                AppLog.logVerbose("checkSelfPermission -2 " + permission);
                return -2;
            }
        }
        return 0;
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        return checkPermissions(context, permissions) == 0;
    }

    /**
     * Preference values: -1 means a denial was recorded, 0 a grant, and the default -2 means
     * nothing is recorded yet. The key is the string form of Arrays.hashCode, which depends on
     * order, so {A, B} and {B, A} are tracked separately.
     */
    private static boolean isDeniedRecorded(Context context, String... permissions) {
        return PreferenceUtils.getInt(context, Arrays.hashCode(permissions) + "", -2) == -1;
    }

    private static boolean isGrantedRecorded(Context context, String... permissions) {
        return PreferenceUtils.getInt(context, Arrays.hashCode(permissions) + "", -2) == 0;
    }

    /**
     * Nothing is recorded when no listener is set; otherwise the outcome is stored before the
     * listener runs, so a request started from inside the listener already sees it.
     */
    public static void notifyDenied(Context context, int requestCode, String[] permissions) {
        if (listener != null) {
            recordDenied(context, permissions);
            listener.onPermissionDenied(requestCode, permissions);
        }
    }

    public static void notifyGranted(Context context, int requestCode, String[] permissions) {
        if (listener != null) {
            recordGranted(context, permissions);
            listener.onPermissionGranted(requestCode, permissions);
        }
    }

    private static void recordDenied(Context context, String... permissions) {
        PreferenceUtils.putInt(context, Arrays.hashCode(permissions) + "", -1);
    }

    private static void recordGranted(Context context, String... permissions) {
        PreferenceUtils.putInt(context, Arrays.hashCode(permissions) + "", 0);
    }

    /**
     * The result is delivered to the activity's onRequestPermissionsResult; in this flow the
     * activity is EasyPermissionActivity.
     */
    public static void requestPermissions(EasyActivity activity, int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * True if the system would show a rationale for at least one of the permissions; always false
     * below API 23.
     */
    public static boolean shouldShowRationale(EasyActivity activity, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both callback-side notifications record a denial. notifyRationale forwards to the callback's
     * onPermissionDenied, which the default callback built in request turns into notifyDenied.
     */
    public static void notifyPermanentlyDenied(Context context, int requestCode, String... permissions) {
        if (callback != null) {
            recordDenied(context, permissions);
            callback.onPermissionPermanentlyDenied(requestCode, permissions);
        }
    }

    public static void notifyRationale(Context context, int requestCode, String... permissions) {
        if (callback != null) {
            recordDenied(context, permissions);
            callback.onPermissionDenied(requestCode, permissions);
        }
    }

    @SuppressLint("InlinedApi")
    public static void openNotificationSettings(EasyActivity activity, int requestCode) {
        // From API 26 the EXTRA_APP_PACKAGE extra is tried first. If nothing resolves, the same
        // action is tried with app_package and app_uid extras, and after that the app details
        // page.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            if (ActivityUtils.isIntentResolvable(activity, intent)) {
                activity.startActivityForResult(intent, requestCode);
                return;
            }
        }

        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra("app_package", activity.getPackageName());
        intent.putExtra("app_uid", activity.getApplicationInfo().uid);
        if (ActivityUtils.isIntentResolvable(activity, intent)) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            openAppSettings(activity, requestCode);
        }
    }

    /**
     * Opens the system details page for this package; the request code lets the caller tell this
     * return apart in onActivityResult.
     */
    public static void openAppSettings(EasyActivity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivityForResult(intent, requestCode);
    }

    public static Builder withActivity(EasyActivity activity) {
        return new Builder(activity);
    }

    public static Builder withFragment(EasyFragment fragment) {
        return new Builder(fragment);
    }

    public interface PermissionListener {
        void onPermissionGranted(int requestCode, String[] permissions);

        void onPermissionDenied(int requestCode, String[] permissions);
    }

    public interface PermissionCallback {
        void onPermissionPermanentlyDenied(int requestCode, String[] permissions);

        void onPermissionDenied(int requestCode, String[] permissions);
    }

    public static class Builder {
        /**
         * target is the activity or fragment that launches EasyPermissionActivity and receives its
         * result, while activity is used for strings, dialogs and preferences in both cases; for a
         * fragment it is fetched once, in the constructor.
         */
        private Object target;
        private EasyActivity activity;
        private String[] permissions;
        private int requestCode;
        private String rationaleMessage;
        private boolean showRationale;
        private String settingsMessage;

        public Builder(@NonNull EasyActivity activity) {
            this.target = activity;
            this.activity = activity;
        }

        public Builder(@NonNull EasyFragment fragment) {
            this.target = fragment;
            this.activity = fragment.getEasyActivity();
        }

        public Builder setRationaleMessageRes(int rationaleMessageRes) {
            this.rationaleMessage = activity.getString(rationaleMessageRes);
            return this;
        }

        public Builder setRationaleMessage(String rationaleMessage) {
            this.rationaleMessage = rationaleMessage;
            return this;
        }

        /**
         * When true, a permission set already recorded as denied is reported as denied without the
         * rationale dialog being shown again.
         */
        public Builder setShowRationale(boolean showRationale) {
            this.showRationale = showRationale;
            return this;
        }

        public Builder setSettingsMessageRes(int settingsMessageRes) {
            this.settingsMessage = activity.getString(settingsMessageRes);
            return this;
        }

        public Builder setSettingsMessage(String settingsMessage) {
            this.settingsMessage = settingsMessage;
            return this;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        /**
         * Wraps the listener with a default callback. A permanent denial shows a dialog offering
         * the app settings page when a settings message was set; otherwise it ends in
         * notifyDenied, the same as a rationale denial.
         */
        public void request(final PermissionListener listener) {
            requestWithCallbacks(listener, new PermissionCallback() {
                @Override
                public void onPermissionPermanentlyDenied(int requestCode, String[] permissions) {
                    if (!TextUtils.isEmpty(settingsMessage)) {
                        EasyAlertDialogFragment.newInstance().setTitleId(R.string.easypermission_settings_dialog_title).setContentText(settingsMessage).setDismissable(false).setPositiveTextId(R.string.easypermission_settings_dialog_ok, new EasyAlertDialogFragment.DialogClickListener() {
                            @Override
                            public void onButtonClick(EasyAlertDialogFragment dialogFragment, int which) {
                                if (RapidClickGuard.isRapidClick()) {
                                    return;
                                }
                                // Opens settings but reports nothing yet; the return reaches the
                                // builder's activity through onActivityResult with this request
                                // code.
                                openAppSettings(activity, requestCode);
                            }
                        }).setNegativeTextId(android.R.string.cancel, new EasyAlertDialogFragment.DialogClickListener() {
                            @Override
                            public void onButtonClick(EasyAlertDialogFragment dialogFragment, int which) {
                                notifyDenied(activity, requestCode, permissions);
                            }
                        }).showDialog(activity);
                    } else {
                        PermissionHelper.notifyDenied(activity, requestCode, permissions);
                    }
                }

                @Override
                public void onPermissionDenied(int requestCode, String[] permissions) {
                    PermissionHelper.notifyDenied(activity, requestCode, permissions);
                }
            });
        }

        //当已被拒绝时，是否直接回调授权失败，还是再次尝试请求授权
        private void startRequest() {
            // Without a listener no outcome could be delivered, so the request is dropped.
            if (listener == null) {
                AppLog.logDebug("permission callback is null");
                return;
            }
            // The rationale dialog is skipped when no message was given or when a grant is already
            // recorded for this exact array.
            if (TextUtils.isEmpty(rationaleMessage) || isGrantedRecorded(activity, permissions)) {
                //发起无Rationale的请求
                int requestCode = this.requestCode <= 0 ? DEFAULT_REQUEST_CODE : this.requestCode;
                // The launch goes through the target itself, so its own onActivityResult receives
                // the result for this request code.
                if (target instanceof EasyActivity) {
                    EasyActivity activity = ((EasyActivity)target);
                    Intent intent = new Intent(activity, EasyPermissionActivity.class);
                    intent.putExtra(EasyPermissionActivity.EXTRA_REQUEST_CODE, requestCode);
                    intent.putExtra(EasyPermissionActivity.EXTRA_PERMISSIONS, permissions);
                    activity.startActivityForResult(intent, requestCode);
                } else if (target instanceof EasyFragment) {
                    EasyFragment fragment = ((EasyFragment)target);
                    Intent intent = new Intent(fragment.getContext(), EasyPermissionActivity.class);
                    intent.putExtra(EasyPermissionActivity.EXTRA_REQUEST_CODE, requestCode);
                    intent.putExtra(EasyPermissionActivity.EXTRA_PERMISSIONS, permissions);
                    fragment.startActivityForResult(intent, requestCode);
                }
            } else {
                //是否只提示一次
                if (showRationale && isDeniedRecorded(activity, permissions)) {
                    notifyDenied(activity, requestCode, permissions);
                    return;
                }
                EasyAlertDialogFragment.newInstance().setTitleId(R.string.easypermission_rationale_dialog_title).setContentText(rationaleMessage).setDismissable(false).setPositiveTextId(R.string.easypermission_rationale_dialog_ok, new EasyAlertDialogFragment.DialogClickListener() {
                    @Override
                    public void onButtonClick(EasyAlertDialogFragment dialogFragment, int which) {
                        if (RapidClickGuard.isRapidClick()) {
                            return;
                        }
                        // Recording a grant before calling startRequest again makes
                        // isGrantedRecorded true, so the second pass skips this dialog and
                        // launches EasyPermissionActivity instead of showing it again.
                        recordGranted(activity, permissions);
                        startRequest();
                    }
                }).setNegativeTextId(android.R.string.cancel, new EasyAlertDialogFragment.DialogClickListener() {
                    @Override
                    public void onButtonClick(EasyAlertDialogFragment dialogFragment, int which) {
                        if (RapidClickGuard.isRapidClick()) {
                            return;
                        }
                        // Cancelling reports a denial, and notifyDenied also records it for the
                        // showRationale check.
                        notifyDenied(activity, requestCode, permissions);
                    }
                }).showDialog(activity);
            }
        }

        /**
         * startRequest reads the static listener set here, and the dialog's second call to
         * startRequest uses whatever listener is current at that moment.
         */
        public void requestWithCallbacks(final PermissionListener listener, PermissionCallback callback) {
            PermissionHelper.listener = listener;
            PermissionHelper.callback = callback;
            startRequest();
        }
    }
}
