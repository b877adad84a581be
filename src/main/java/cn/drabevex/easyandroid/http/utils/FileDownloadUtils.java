/*
 * Downloads a URL with a blocking OkHttp GET and streams the body into a file, creating the
 * target's parent directories first. The file is returned only after the whole body has been
 * copied; a non-2xx status or any I/O failure surfaces as an IOException.
 */
package cn.drabevex.easyandroid.http.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import cn.drabevex.easyandroid.http.OkHttpUtils;

import okhttp3.Response;

/**
 * Downloads a URL into dir/fileName on the calling thread.
 */
public class FileDownloadUtils {

    public static File saveFile(Context context, String url, String dir, String fileName) throws IOException {
        File file = new File(dir, fileName);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs is not checked; if the directory can't be made, the
            // FileOutputStream below throws FileNotFoundException, which is an IOException.
            parent.mkdirs();
        }
        // try-with-resources closes the Response, releasing the connection even when the status
        // check throws.
        try (Response response = OkHttpUtils.get().url(url).build().execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("http response code is " + response.code());
            }
            // An existing file at this path is overwritten, and a copy that fails midway leaves a
            // partly written file.
            try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                // Copies in 8 KB chunks; read returns -1 at the end of the body.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        }
        return file;
    }
}
