/*
 * Shows at most one new server notice per call. The id of the last notice shown is kept in
 * preferences, sent with the request and compared with the answer before any dialog is built.
 */
package cn.drabevex.android.notification;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.AppStatus;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.helper.IntentArgs;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.helper.json.JsonUtils;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;
import cn.drabevex.easyandroid.location.ActivityUtils;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Server notices (the same ones the "/notification/list" page lists).
 */
public class NotificationApi {

    /**
     * Asks the server for the newest notice after the last one shown and shows it once in a
     * dialog; "look" opens the notice list page. Nothing is shown when there is no newer notice,
     * the request fails or the activity has finished.
     */
    public static void showInfo(final EasyActivity activity) {
        // "" when no notice has been shown yet. This captured value is what the answered id is
        // compared with below, so a write made while the request runs does not change the check.
        final String lastId = PreferenceUtils.getString(activity, "notification_info_last_id", "");
        // The activity's own arguments go along with the request, with lastId added to them.
        final ArrayMap<String, String> params = IntentArgs.getActivityArgs(activity);
        params.put("lastId", lastId);
        EasyHttp.post(activity).url("/api/notification/notificationInfo").params(params).observeToJson().subscribe(new Consumer<JsonObject>() {
            @Override
            public void accept(JsonObject response) throws Throwable {
                // A code other than 0, or a missing code (read as -1), counts as no notice.
                JsonObject info = JsonUtils.getInt(response, "code", -1) == 0 ? JsonUtils.getJsonObject(response, "data") : null;
                // The finished check comes after the network wait because the activity may have
                // closed while the request ran; in that case no dialog is shown.
                if (info == null || ActivityUtils.isActivityFinished(activity)) {
                    return;
                }
                String id = JsonUtils.getString(info, "id", "");
                // An answer that repeats the stored id is the notice already shown; for example,
                // lastId "n5" and id "n5" return here.
                if (TextUtils.isEmpty(id) || TextUtils.equals(id, lastId)) {
                    return;
                }
                // Stored before showing, so a notice is shown at most once.
                PreferenceUtils.putString(activity, "notification_info_last_id", id);
                EasyAlertDialogFragment.newInstance().setTitle(JsonUtils.getString(info, "title", "")).setContent(JsonUtils.getString(info, "content", "")).setPositiveTextId(R.string.dialog_look, new EasyAlertDialogFragment.DialogClickListener() {
                    @Override
                    public void onButtonClick(EasyAlertDialogFragment dialogFragment, int which) {
                        // The list page is opened as a "url" action on the app's base URL, so it
                        // follows whichever server AppStatus points at.
                        EasyTypeAction.startTypeAction(activity, "", "url", AppStatus.getBaseUrl(activity) + "/notification/list");
                    }
                }).setNegativeTextId(android.R.string.cancel, null).showDialog(activity);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Throwable {
                // No notice is shown when the request fails.
            }
        });
    }
}
