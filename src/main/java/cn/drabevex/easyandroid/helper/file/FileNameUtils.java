/*
 * Derives a file name for a download url, falling back to a hash when the path has no last
 * segment.
 */
package cn.drabevex.easyandroid.helper.file;

import android.text.TextUtils;

import cn.drabevex.easyandroid.util.encryption.Md5Utils;

/**
 * 文件名工具类
 */
public class FileNameUtils {

    /**
     * The last path segment of a url, without query or fragment. A url that ends in "/" has no
     * name of its own and gets the MD5 of the whole url.
     */
    public static String getFileName(String url) {
        String path = url.contains("?") ? url.substring(0, url.indexOf("?")) : url;
        // The query is cut before the fragment, so "a/b.png?x#y" gives the name "b.png".
        path = path.contains("#") ? path.substring(0, path.indexOf("#")) : path;
        String name = path.substring(path.lastIndexOf("/") + 1);
        return TextUtils.isEmpty(name) ? Md5Utils.md5(url) : name;
    }
}
