/*
 * Sends the feedback service's requests: submitting new feedback, fetching one entry's details,
 * and listing this device's feedback page by page. Submitting chains an image upload into a form
 * post. It hands the outcome to the caller's consumer on the main thread, and any error becomes a
 * response with code -1 and the error's message. The two query methods only build an EasyHttpPost
 * with its parameters and return it without running it, so the caller decides how to run and
 * observe it. Every request starts from the map returned by IntentArgs.getActivityArgs(context)
 * and adds its own fields to it.
 */
package cn.drabevex.android.feedback;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import cn.drabevex.android.oss.OssUploader;
import cn.drabevex.easyandroid.result.Response2;
import cn.drabevex.easyandroid.helper.IntentArgs;
import cn.drabevex.easyandroid.helper.json.JsonUtils;
import cn.drabevex.easyandroid.location.PackageUtils;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;
import cn.drabevex.easyandroid.util.umeng.UmengPushHelper;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class FeedbackApi {
    public static Disposable submit(Context context, String parentId, String deviceToken, String content, List<String> imageList, String contactInfo, String tag, String custom, Consumer<Response2> consumer) {
        // Upload the images first, then post the feedback with the resulting image list
        return OssUploader.uploadFiles(context, "pics", imageList).map(new Function<List<String>, Response2>() {
            @Override
            public Response2 apply(List<String> resultList) throws Throwable {
                // The fields put below go into the shared argument map, and ArrayMap.put replaces
                // any entry already stored under the same key.
                ArrayMap<String, String> params = IntentArgs.getActivityArgs(context);
                // Null or empty optional values are sent as empty strings, so every key is always
                // present in the form.
                params.put("parentId", TextUtils.isEmpty(parentId) ? "" : parentId);
                params.put("verCode", "" + PackageUtils.getVersionCode(context));
                params.put("deviceToken", TextUtils.isEmpty(deviceToken) ? "" : deviceToken);
                params.put("content", TextUtils.isEmpty(content) ? "" : content);
                // The images field holds the list returned by the upload, serialized as JSON, not
                // the local paths passed in as imageList.
                params.put("images", JsonUtils.toJson(resultList));
                params.put("contactInfo", TextUtils.isEmpty(contactInfo) ? "" : contactInfo);
                params.put("tag", TextUtils.isEmpty(tag) ? "" : tag);
                params.put("custom", !TextUtils.isEmpty(custom) ? custom : "");
                // The post runs synchronously inside map, so it executes on the io scheduler
                // chosen by subscribeOn below, right after the upload finishes.
                return EasyHttp.post(context).url("/api/feedback/add").params(params).executeToEasyBase();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(consumer, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Throwable {
                // A failure in either the upload or the post reaches the same consumer as a
                // Response2 with code -1, so callers handle a single result type.
                consumer.accept(new Response2(-1, throwable.getMessage()));
            }
        });
    }

    public static EasyHttpPost getDetail(Context context, int id) {
        ArrayMap<String, String> params = IntentArgs.getActivityArgs(context);
        params.put("id", "" + id);
        return EasyHttp.post(context).url("/api/feedback/detail").params(params);
    }

    public static EasyHttpPost getUserList(Context context, int count, int page) {
        ArrayMap<String, String> params = IntentArgs.getActivityArgs(context);
        // The device token is read through the application context and turned into text by string
        // concatenation.
        params.put("deviceToken", "" + UmengPushHelper.getDeviceToken(context.getApplicationContext()));
        params.put("count", "" + count);
        // Page numbers below 1 are sent as 1, so page 0 or -3 both request "1"; larger values pass
        // through unchanged.
        params.put("page", page < 1 ? "1" : "" + page);
        return EasyHttp.post(context).url("/api/feedback/userList").params(params);
    }
}
