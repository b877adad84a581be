/*
 * Uploads files to the server, one request each. uploadFile wraps a single blocking POST in an
 * Observable that runs on subscription, and uploadFiles chains those calls in order and fails the
 * whole batch if any URL comes back empty.
 */
package cn.drabevex.android.oss;

import android.content.Context;

import androidx.collection.ArrayMap;

import cn.drabevex.android.R;
import cn.drabevex.android.user.UserApi;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.result.SingleResponse;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Function;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Uploads local files to the app's server, which keeps them and answers their remote URL.
 */
public class OssUploader {

    /**
     * Emits the remote URL of the uploaded file, or "" when the server did not take it. Nothing
     * is sent until the Observable is subscribed, and the request blocks, so callers subscribe on
     * an io scheduler. type names what the file is for, e.g. "avatar".
     */
    public static Observable<String> uploadFile(final Context context, final String type, final String path) {
        // Observable.just does not take null, so the path is turned into text first; a null path
        // becomes "null".
        return Observable.just("" + path).map(new Function<String, String>() {
            @Override
            public String apply(String filePath) throws Throwable {
                // Each upload carries the user's params plus the file's type; "" + type puts the
                // text "null" in the map rather than a null value.
                ArrayMap<String, String> params = UserApi.buildParams(context);
                params.put("type", "" + type);
                SingleResponse<String> response = EasyHttp.post(context).url("/api/oss/fileUpload").params(params)
                        .file(new File(filePath))
                        .executeToEasyObject(String.class);
                // A code other than 0 and a missing item both give "", which uploadFiles turns
                // into an error.
                return response.code == 0 && response.item != null ? response.item : "";
            }
        });
    }

    /**
     * Uploads the files one after another and emits their remote URLs in the same order (an
     * empty list for no files). A file the server did not take ends the upload with an error.
     */
    public static Observable<List<String>> uploadFiles(final Context context, final String type, final List<String> paths) {
        // concatMap starts the next upload only after the previous one has emitted, so the URLs
        // keep the order of the paths.
        return Observable.fromIterable(paths).concatMap(new Function<String, Observable<String>>() {
            @Override
            public Observable<String> apply(String path) throws Throwable {
                return uploadFile(context, type, path);
            }
        }).map(new Function<String, String>() {
            @Override
            public String apply(String remoteUrl) throws Throwable {
                // For example, with paths a and b, if b answers "" the IOException with the
                // upload-failed text ends the stream and a's URL is never emitted.
                if (remoteUrl.isEmpty()) {
                    throw new IOException(context.getString(R.string.oss_upload_failed));
                }
                return remoteUrl;
            }
        }).toList().toObservable();
    }
}
