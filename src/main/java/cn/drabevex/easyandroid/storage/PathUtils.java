/*
 * Turns a Uri into a readable File by trying, in order: a plain file path, the app's own
 * FileProvider mapping through getProviderFile, a readable path from the content resolver's data
 * column, and finally a copy of the stream into the cache dir. getProviderFile reverses the
 * FileProvider mapping: it builds a candidate file under each known root and keeps the one that
 * the provider maps back to the same Uri. No state is kept between calls, and a second copy with
 * the same name truncates and overwrites the first.
 */
package cn.drabevex.easyandroid.storage;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import cn.drabevex.easyandroid.helper.cache.CacheUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * 路径工具类
 */
public class PathUtils {

    /**
     * A file Uri gives its path, a Uri of the app's own FileProvider the file it names. Another
     * content Uri gives the file named in its data column when that file can be read (MediaStore
     * rows); otherwise the content is copied into the cache dir under its display name and the
     * copy is returned, or null when the copy fails.
     */
    public static File getFileFromUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        // The authority must be exactly the package name plus ".fileprovider". When no root maps
        // back to the Uri, the code falls through to the resolver query below.
        if (TextUtils.equals(uri.getAuthority(), context.getPackageName() + ".fileprovider")) {
            File file = getProviderFile(context, uri);
            if (file != null) {
                return file;
            }
        }
        String displayName = null;
        // Any failure of the query is swallowed, so the copy path still runs, with displayName
        // left null.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA, OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                String path = dataIndex >= 0 ? cursor.getString(dataIndex) : null;
                // A data path is only used when the file can actually be read; otherwise the
                // content is copied.
                if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
                    return new File(path);
                }
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                displayName = nameIndex >= 0 ? cursor.getString(nameIndex) : null;
            }
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(displayName)) {
            displayName = uri.getLastPathSegment();
        }
        // getName keeps only the final name part, so a display name like "a/b.jpg" becomes "b.jpg"
        // and the copy lands directly in the cache dir.
        File file = new File(CacheUtils.getCachePath(context), new File(displayName).getName());
        // Copies in 8 KB chunks until read returns -1. FileOutputStream truncates any earlier file
        // of the same name.
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // A partial copy is deleted, so a failed call leaves no truncated file behind.
            file.delete();
            return null;
        }
        return file;
    }

    /**
     * The file behind a Uri of the app's own FileProvider: its first path segment names a root of
     * fw_file_paths (cache, files, external), the rest is the path below it. The root is the one
     * whose file the provider gives this same Uri.
     */
    private static File getProviderFile(Context context, Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 2) {
            return null;
        }
        // Joins the segments after the root name, e.g. "img/a.png".
        String path = TextUtils.join(File.separator, segments.subList(1, segments.size()));
        // The roots are tried in this order, and the first whose candidate maps back to the same
        // Uri wins.
        for (File root : new File[]{context.getCacheDir(), context.getFilesDir(), Environment.getExternalStorageDirectory()}) {
            File file = new File(root, path);
            try {
                // getUriForFile throws IllegalArgumentException for a file outside every
                // configured root, and that candidate is skipped.
                if (uri.equals(FileProvider.getUriForFile(context, uri.getAuthority(), file))) {
                    return file;
                }
            } catch (IllegalArgumentException e) {
            }
        }
        return null;
    }
}
