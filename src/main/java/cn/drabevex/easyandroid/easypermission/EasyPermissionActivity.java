/*
 * Runs one permission request on behalf of a caller and finishes itself once an outcome has been
 * passed to PermissionHelper's notify methods. onCreate reads the request code and permission
 * array from the launching intent, and finishes at once when the array is empty. loadData then
 * does one of three things: it reports success straight away, asks the system through
 * requestPermissions, or, for a lone REQUEST_INSTALL_PACKAGES entry, opens the unknown-sources
 * settings screen. The answer returns through onRequestPermissionsResult or, for the settings
 * screen, onActivityResult, and each handled path ends in a notify call followed by
 * finishWithTransition.
 */
package cn.drabevex.easyandroid.easypermission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.helper.ExtrasReader;
import cn.drabevex.easyandroid.helper.ToastUtils;
import cn.drabevex.easyandroid.location.PackageUtils;

public class EasyPermissionActivity extends EasyActivity {

    /**
     * Extra keys shared with PermissionHelper.Builder, which puts the request code and permission
     * array into the launching intent under these names.
     */
    public static final String EXTRA_REQUEST_CODE = "EX_REQUEST_CODE";
    public static final String EXTRA_PERMISSIONS = "EX_PERMISSIONS";

    /**
     * Both are read from the intent in onCreate; loadData and both result handlers rely on them
     * being set.
     */
    protected int requestCode;
    protected String[] permissions;

    @Override
    public void loadData() {
        // REQUEST_INSTALL_PACKAGES is not granted through the runtime dialog, so when it is the
        // only entry the user is sent to the unknown-sources settings page instead. Below API 26
        // there is no such per-app switch, so it counts as granted.
        if (permissions.length == 1 && TextUtils.equals(permissions[0], Manifest.permission.REQUEST_INSTALL_PACKAGES)) {
            if (Build.VERSION.SDK_INT < 26 || PackageUtils.canInstallUnknownApps(activity)) {
                PermissionHelper.notifyGranted(activity, requestCode, permissions);
                finishWithTransition(R.anim.easy_hold, R.anim.easy_fade_out);
            } else {
                // The stored requestCode is reused so that onActivityResult can recognise the
                // return from this settings page.
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName())), requestCode);
            }
        } else {
            if (!PermissionHelper.hasPermissions(activity, permissions)) {
                PermissionHelper.requestPermissions(activity, requestCode, permissions);
            } else {
                PermissionHelper.notifyGranted(activity, requestCode, permissions);
                finishWithTransition(R.anim.easy_hold, R.anim.easy_fade_out);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results carrying any other request code are ignored, and the activity stays open.
        if (requestCode == this.requestCode) {
            // Returning from the settings page carries no grant result, so the state is checked
            // again: a lone install-packages entry with canInstallUnknownApps, any other set with
            // hasPermissions.
            if (permissions.length == 1 && TextUtils.equals(permissions[0], Manifest.permission.REQUEST_INSTALL_PACKAGES)) {
                if (Build.VERSION.SDK_INT < 26 || PackageUtils.canInstallUnknownApps(activity)) {
                    PermissionHelper.notifyGranted(activity, requestCode, permissions);
                    finishWithTransition(R.anim.easy_hold, R.anim.easy_fade_out);
                } else {
                    PermissionHelper.notifyDenied(activity, requestCode, permissions);
                    finishWithTransition(R.anim.easy_hold, R.anim.easy_fade_out);
                }
            } else {
                if (!PermissionHelper.hasPermissions(activity, permissions)) {
                    PermissionHelper.notifyDenied(activity, requestCode, permissions);
                    finishWithTransition(R.anim.easy_hold, R.anim.easy_fade_out);
                } else {
                    PermissionHelper.notifyGranted(activity, requestCode, permissions);
                    finishWithTransition(R.anim.easy_hold, R.anim.easy_fade_out);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestCode = ExtrasReader.getIntFromIntent(getIntent(), EXTRA_REQUEST_CODE, 0);
        permissions = ExtrasReader.getStringArrayFromIntent(getIntent(), EXTRA_PERMISSIONS, new String[] {});
        // An empty array, which is also the default when the extra is missing, leaves nothing to
        // ask for, so the activity reports cancelled and finishes.
        if (permissions == null || permissions.length < 1) {
            ToastUtils.showToast(activity, "permissions is null");
            setResult(Activity.RESULT_CANCELED);
            finishWithTransition(R.anim.easy_hold, R.anim.easy_fade_out);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks run in order: a permission still missing reports denied, a full grant reports
        // granted, and the remaining branches split on shouldShowRationale. The system answers
        // false there once the user chose not to be asked again, so that case is reported as
        // permanently denied.
        if (!PackageUtils.hasPermissions(activity, permissions)) {
            PermissionHelper.notifyDenied(activity, requestCode, permissions);
            finishWithTransition(R.anim.easy_hold, R.anim.easy_fade_out);
        } else if (PermissionHelper.hasPermissions(activity, permissions)) {
            PermissionHelper.notifyGranted(activity, requestCode, permissions);
            finishWithTransition(R.anim.easy_hold, R.anim.easy_fade_out);
        } else if (PermissionHelper.shouldShowRationale(activity, permissions)) {
            PermissionHelper.notifyRationale(activity, requestCode, permissions);
            finishWithTransition(R.anim.easy_hold, R.anim.easy_fade_out);
        } else {
            PermissionHelper.notifyPermanentlyDenied(activity, requestCode, permissions);
            finishWithTransition(R.anim.easy_hold, R.anim.easy_fade_out);
        }
    }
}
