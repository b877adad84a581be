/*
 * Small file helpers built on an app Context and java.io.File: checking whether a path exists in
 * the packaged assets, guessing a MIME type from a file name, and copying one file to another. The
 * methods share no state, and each reports failure as false or a fallback value instead of
 * throwing.
 */
package cn.drabevex.easyandroid.helper.file;

import android.content.Context;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * 文件工具类
 */
public class FileUtils {

    /**
     * 判断assets中是否存在该文件
     */
    public static boolean isAssetFile(Context context, String path) {
        // Opening the asset is the existence test: a missing path throws IOException, and
        // try-with-resources closes the stream at once when it does open.
        try (InputStream in = context.getAssets().open(path)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * MIME type from the file extension, compared in lower case. An unknown or missing extension
     * gives the wildcard type.
     */
    public static String getMimeType(File file) {
        String name = file.getName();
        // Only the text after the last dot counts, so "a.tar.GZ" gives "gz"; a name with no dot
        // looks up the empty extension.
        String extension = name.contains(".") ? name.substring(name.lastIndexOf(".") + 1).toLowerCase(Locale.US) : "";
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return mimeType != null ? mimeType : "*/*";
    }

    /**
     * 复制文件. The target's parent dirs are created and an existing target is overwritten.
     *
     * @return false when the copy failed
     */
    public static boolean copyFile(File source, File target) {
        // The mkdirs result is not checked; if the dirs still don't exist, opening the output
        // stream below throws and false is returned.
        if (target.getParentFile() != null && !target.getParentFile().exists()) {
            target.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            // The copy runs in 8 KB chunks until read returns -1; only the n bytes actually read
            // are written, so a short last chunk adds nothing extra.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
