// Part of the stand-in for the app's API server, which can't be had here (see ApiServer): in memory, no canned answers.
package backend;

import java.net.URLConnection;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the app's API server (see ApiServer): the file upload behind oss.OssUploader.
 * "/api/oss/fileUpload" takes the multipart "file" part and a "type" param, keeps the bytes, and
 * answers as data the URL on this server that serves them ("/oss/&lt;type&gt;/&lt;n&gt;&lt;.ext&gt;").
 */
public class OssRoutes {
    public static final String PATH_FILE_UPLOAD = "/api/oss/fileUpload";

    /** Upload counters, one per server. */
    private static final Map<ApiServer, AtomicLong> COUNTERS = Collections.synchronizedMap(new WeakHashMap<>());

    static void install(ApiServer server) {
        COUNTERS.put(server, new AtomicLong(1));
        server.route(PATH_FILE_UPLOAD, request -> fileUpload(server, request));
    }

    private static ApiServer.Reply fileUpload(ApiServer server, ApiServer.Request request) {
        ApiServer.Upload upload = request.files.get("file");
        if (upload == null || upload.bytes.length == 0) {
            return ApiServer.Reply.error(ApiServer.CODE_ERROR, "没有收到文件");
        }
        String type = request.param("type").replaceAll("[^A-Za-z0-9_-]", "");
        int dot = upload.fileName.lastIndexOf('.');
        String ext = dot < 0 ? "" : upload.fileName.substring(dot).replaceAll("[^A-Za-z0-9.]", "");
        String path = "/oss/" + (type.isEmpty() ? "file" : type) + "/" + COUNTERS.get(server).getAndIncrement() + ext;
        String guessed = URLConnection.guessContentTypeFromName(upload.fileName);
        String contentType = guessed != null ? guessed : upload.contentType;
        byte[] bytes = upload.bytes;
        server.route(path, served -> new ApiServer.RawReply(contentType, bytes));
        return ApiServer.Reply.ok(server.getBaseUrl() + path);
    }
}
