/*
 * Lazily builds one shared HTTP proxy cache server for audio streams. It stores files under the
 * app cache's audio folder, caps the cache at 1 GB and names each cached file by the MD5 of its
 * URL.
 */
package cn.drabevex.buddha.common.media;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.file.FileNameGenerator;

import java.io.File;

import cn.drabevex.easyandroid.helper.cache.CacheUtils;
import cn.drabevex.easyandroid.util.encryption.Md5Utils;

public class AudioCacheHolder {
    private static HttpProxyCacheServer instance;

    public static HttpProxyCacheServer getCache(Context context) {
        // Only the first call's Context builds the server; later calls return the same instance
        // whatever Context they pass.
        if (instance == null) {
            // 缓存上限 1GB
            instance = new HttpProxyCacheServer.Builder(context)
                    .cacheDirectory(new File(CacheUtils.getCachePath(context, "audio")))
                    .maxCacheSize(1024 * 1024 * 1024)
                    .fileNameGenerator(new AudioFileNameGenerator())
                    .build();
        }
        return instance;
    }

    public static class AudioFileNameGenerator implements FileNameGenerator {
        private static final String TAG = "CacheFileNameGenerator";

        @Override
        public String generate(String url) {
            return Md5Utils.md5(url);
        }
    }
}
