/*
 * Turns a File into a Uri that other apps can open, choosing the Uri form by the running Android
 * version.
 */
package cn.drabevex.easyandroid.helper.file;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Uri工具类
 */
public class UriUtils {

    /**
     * 文件转Uri. From Android N on a content Uri of the "&lt;package&gt;.fileprovider" FileProvider, so
     * it can be handed to other apps; before that a file Uri.
     */
    public static Uri getUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider declared in the manifest, and the file must
            // lie under one of its configured paths; otherwise getUriForFile throws
            // IllegalArgumentException.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
