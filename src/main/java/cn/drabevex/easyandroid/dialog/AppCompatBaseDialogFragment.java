/*
 * Hosts a dialog fragment in a FragmentManager and resolves resource-id arguments into text before
 * adding it. showDialog and dismissDialog choose the manager by the same rule. If the activity
 * holds exactly one non-dialog fragment, that fragment's child manager is used; otherwise the
 * activity's own manager is used. The static dialogTag is shared by every instance, so a lookup by
 * tag reaches only the most recently shown dialog. For that reason showDialogIn closes that dialog
 * before it adds itself under a new tag.
 */
package cn.drabevex.easyandroid.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.helper.AppLog;
import cn.drabevex.easyandroid.location.ActivityUtils;

import java.util.ArrayList;

public class AppCompatBaseDialogFragment extends AppCompatDialogFragment {
    /**
     * Set to the current time in milliseconds on each show, so it names only the latest dialog.
     */
    public static String dialogTag = "BaseDialogFragment";
    /**
     * Filled by the subclass setters, converted in place by showDialogIn, then handed over as this
     * fragment's arguments.
     */
    protected Bundle extras = new Bundle();

    public static void dismissDialog(EasyActivity activity) {
        if (activity != null) {
            // 只有一个非弹窗Fragment时，使用它的子FragmentManager
            if (activity.getSupportFragmentManager().getFragments() != null && activity.getSupportFragmentManager().getFragments().size() > 0) {
                // Counts the fragments that are not dialogs. content keeps the last one found and
                // is used only when the count is exactly one.
                int count = 0;
                Fragment content = null;
                for (int i = 0; i < activity.getSupportFragmentManager().getFragments().size(); i++) {
                    if (!(activity.getSupportFragmentManager().getFragments().get(i) instanceof AppCompatDialogFragment)) {
                        count ++;
                        content = activity.getSupportFragmentManager().getFragments().get(i);
                    }
                }
                if (count == 1) {
                    dismissFragment(activity, content.getChildFragmentManager());
                    return;
                }
            }
            dismissFragment(activity, activity.getSupportFragmentManager());
        }
    }

    public static void dismissFragment(EasyActivity activity, FragmentManager fm) {
        if (activity != null) {
            Fragment dialogFragment = fm.findFragmentByTag(dialogTag);
            // Acts only when the tagged fragment is a dialog fragment whose dialog is showing.
            // Dismissing allows state loss.
            if (dialogFragment != null && dialogFragment instanceof AppCompatDialogFragment) {
                Dialog dialog = ((AppCompatDialogFragment) dialogFragment).getDialog();
                if (dialog != null && dialog.isShowing()) {
                    ((AppCompatDialogFragment) dialogFragment).dismissAllowingStateLoss();
                }
            }
        }
    }

    public void showDialog(EasyActivity activity) {
        if (activity != null) {
            // 只有一个非弹窗Fragment时，使用它的子FragmentManager
            if (activity.getSupportFragmentManager().getFragments() != null && activity.getSupportFragmentManager().getFragments().size() > 0) {
                int count = 0;
                Fragment content = null;
                for (int i = 0; i < activity.getSupportFragmentManager().getFragments().size(); i++) {
                    if (!(activity.getSupportFragmentManager().getFragments().get(i) instanceof AppCompatDialogFragment)) {
                        count ++;
                        content = activity.getSupportFragmentManager().getFragments().get(i);
                    }
                }
                if (count == 1) {
                    showDialogIn(activity, content.getChildFragmentManager());
                    return;
                }
            }
            showDialogIn(activity, activity.getSupportFragmentManager());
        }
    }

    public void showDialogIn(EasyActivity activity, FragmentManager fm) {
        if (!ActivityUtils.isActivityFinished(activity)) {
            // Closes the previous dialog first, because once the tag changes below it can no
            // longer be found.
            dismissFragment(activity, fm);

            dialogTag = "" + System.currentTimeMillis();
            // 把 xxxsId / xxxId 资源参数解析成对应的文本
            for (String key : new ArrayList<>(extras.keySet())) {
                if (!TextUtils.isEmpty(key) && key.endsWith("sId")) {
                    String newKey = key.substring(0, key.length() - 2);
                    extras.putCharSequenceArray(newKey, activity.getResources().getStringArray(extras.getInt(key, 0)));
                } else if (!TextUtils.isEmpty(key) && key.endsWith("Id")) {
                    String newKey = key.substring(0, key.length() - 2);
                    extras.putCharSequence(newKey, activity.getString(extras.getInt(key, 0)));
                }
            }
            setArguments(extras);
            try {
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(this, dialogTag);
                // Commits synchronously, so the fragment is registered under the new tag before
                // this returns. Exceptions are logged, not rethrown.
                ft.commitNowAllowingStateLoss();
            } catch (Exception e) {
                AppLog.logError(e, e.getMessage());
            }
        }
    }
}
