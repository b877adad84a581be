/*
 * Builds a ready-to-start Intent that hands one file to whichever app handles its MIME type, using
 * the Uri from UriUtils and the type from FileUtils.
 */
package cn.drabevex.easyandroid.helper.file;

import android.content.Context;
import android.content.Intent;

import java.io.File;

/**
 * 打开文件的Intent
 */
public class FileIntentUtils {

    /**
     * A VIEW intent for the file with the type taken from its extension, e.g. an apk opens the
     * installer. Read access to the Uri is granted to the receiving app.
     */
    public static Intent getOpenFileIntent(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-Activity context start the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(UriUtils.getUri(context, file), FileUtils.getMimeType(file));
        return intent;
    }
}
