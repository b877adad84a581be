/*
 * Resolves and creates the app's cache sub dirs, prunes them by age, and keeps a url-keyed
 * response cache. putCache writes a body to http/<md5 of url>, and getCache reads it back only
 * while the file's modification time is within cacheTime seconds. Freshness therefore lives in the
 * file system and needs no index, and clearDir prunes by that same time.
 */
package cn.drabevex.easyandroid.helper.cache;

import android.content.Context;

import cn.drabevex.easyandroid.util.encryption.Md5Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 缓存目录及网络请求缓存
 * <p>
 * Everything lives in the app's internal cache dir: images, web files, temp files and http
 * responses each get a sub dir. Only the data dir sits under the files dir, so it survives cache
 * cleanup.
 */
public class CacheUtils {

    /**
     * 缓存根目录
     */
    public static String getCachePath(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    /**
     * 缓存子目录, created when missing
     */
    public static String getCachePath(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        if (!dir.exists()) {
            // Creates missing parents too; the path is returned either way, so a failure shows
            // only when a caller uses the dir.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 图片缓存目录
     */
    public static String getImageCacheDir(Context context) {
        return getCachePath(context, "image");
    }

    /**
     * 网页js、css缓存目录
     */
    public static String getWebCacheDir(Context context) {
        return getCachePath(context, "web");
    }

    /**
     * 临时文件目录
     */
    public static String getTempDirPath(Context context) {
        return getCachePath(context, "temp");
    }

    /**
     * 数据目录. Not created here, so a missing dir still reads as empty.
     */
    public static String getDataDirPath(Context context) {
        return new File(context.getFilesDir(), "data").getAbsolutePath();
    }

    /**
     * Deletes the files under path, sub dirs included, that are older than maxAgeSeconds. A negative
     * age deletes every file. The directories themselves are kept.
     */
    public static void clearDir(Context context, String path, long maxAgeSeconds) {
        // listFiles gives null when path is missing or isn't a directory, so such a path does
        // nothing.
        File[] files = new File(path).listFiles();
        if (files == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (File file : files) {
            if (file.isDirectory()) {
                clearDir(context, file.getAbsolutePath(), maxAgeSeconds);
            } else if (maxAgeSeconds < 0 || now - file.lastModified() > maxAgeSeconds * 1000) {
                file.delete();
            }
        }
    }

    /**
     * Returns the response stored for url by putCache while it is younger than cacheTime seconds,
     * otherwise "". A cacheTime of 0 or less never reads the cache.
     */
    public static String getCache(Context context, String url, int cacheTime) {
        if (cacheTime <= 0) {
            return "";
        }
        File file = new File(getCachePath(context, "http"), Md5Utils.md5(url));
        // Multiplying by 1000L does the math in long, so a cacheTime of many days can't overflow
        // int; e.g. 600 accepts a file written up to 600,000 ms ago.
        if (!file.exists() || System.currentTimeMillis() - file.lastModified() > cacheTime * 1000L) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            // One read may return fewer bytes than asked, so the loop goes on until the buffer is
            // full or the stream ends early.
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(bytes, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Stores a response under the MD5 of its url; the file time is the cache time.
     */
    public static void putCache(Context context, String url, String content) {
        File file = new File(getCachePath(context, "http"), Md5Utils.md5(url));
        // FileOutputStream truncates any earlier body, and the write refreshes the file time,
        // which restarts its cache age.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
        }
    }
}
