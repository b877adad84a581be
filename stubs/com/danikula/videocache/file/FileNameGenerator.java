/*
 * Stand-in for AndroidVideoCache's com.danikula.videocache.file.FileNameGenerator (the library is
 * not served). It names the cache file of a source url; the app's media.AudioCacheHolder gives
 * one to HttpProxyCacheServer.Builder.
 */
package com.danikula.videocache.file;

public interface FileNameGenerator {

    String generate(String url);
}
