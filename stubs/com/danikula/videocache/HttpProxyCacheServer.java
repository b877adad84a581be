/*
 * Stand-in for AndroidVideoCache's com.danikula.videocache.HttpProxyCacheServer (the library is
 * not served). A small proxy on the loopback address: the first request for a source url fetches
 * it once, whole, into the cache directory (file name from the FileNameGenerator), then the cached
 * file is served, with byte ranges. Once a url is cached getProxyUrl returns a file:// url of the
 * copy instead. Files beyond maxCacheSize are deleted, least recently used first.
 * Only the members the app calls: Builder(context).cacheDirectory().maxCacheSize()
 * .fileNameGenerator().build() and getProxyUrl(url).
 */
package com.danikula.videocache;

import android.content.Context;

import com.danikula.videocache.file.FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpProxyCacheServer {
    private final File cacheRoot;
    private final long maxCacheSize;
    private final FileNameGenerator fileNameGenerator;
    private final InetAddress host = InetAddress.getLoopbackAddress();
    private final ServerSocket serverSocket;
    private final ExecutorService socketProcessor = Executors.newFixedThreadPool(8);

    private HttpProxyCacheServer(File cacheRoot, long maxCacheSize, FileNameGenerator fileNameGenerator) {
        this.cacheRoot = cacheRoot;
        this.maxCacheSize = maxCacheSize;
        this.fileNameGenerator = fileNameGenerator;
        cacheRoot.mkdirs();
        try {
            serverSocket = new ServerSocket(0, 8, host);
        } catch (IOException e) {
            throw new IllegalStateException("Error starting local proxy server", e);
        }
        Thread waitThread = new Thread(this::waitForRequest, "HttpProxyCacheServer");
        waitThread.setDaemon(true);
        waitThread.start();
    }

    /**
     * A url already cached whole comes back as a file:// url of the copy; any other url is routed
     * through the proxy, which caches it on first use.
     */
    public String getProxyUrl(String url) {
        File file = getCacheFile(url);
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
            return "file://" + file.getAbsolutePath();
        }
        try {
            return "http://" + host.getHostAddress() + ":" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private File getCacheFile(String url) {
        return new File(cacheRoot, fileNameGenerator.generate(url));
    }

    private void waitForRequest() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                socketProcessor.submit(() -> processSocket(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void processSocket(Socket socket) {
        try (Socket s = socket; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            String requestLine = readLine(in);
            long offset = 0;
            String header;
            while ((header = readLine(in)) != null && !header.isEmpty()) {
                String lower = header.toLowerCase();
                if (lower.startsWith("range:") && lower.contains("bytes=")) {
                    String from = lower.substring(lower.indexOf("bytes=") + 6).split("-")[0].trim();
                    offset = from.isEmpty() ? 0 : Long.parseLong(from);
                }
            }
            if (requestLine == null || requestLine.split(" ").length < 2) {
                return;
            }
            String url = URLDecoder.decode(requestLine.split(" ")[1].substring(1), "UTF-8");
            File file;
            try {
                file = fetch(url);
            } catch (IOException e) {
                out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            serve(file, url, offset, out);
        } catch (IOException ignored) {
            // the client went away
        }
    }

    /**
     * Fetches the source once into the cache; later requests for the same url reuse the file.
     */
    private synchronized File fetch(String url) throws IOException {
        // Because fetch is synchronized on the server, downloads of different urls run one at a
        // time, and a client gets no bytes until its whole file is on disk; the library instead
        // streams to the player while it caches.
        File file = getCacheFile(url);
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
            return file;
        }
        cacheRoot.mkdirs();
        File temp = new File(cacheRoot, file.getName() + ".download");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setInstanceFollowRedirects(true);
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("Error fetching " + url + ": " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        } finally {
            connection.disconnect();
        }
        if (!temp.renameTo(file)) {
            throw new IOException("Error moving " + temp + " to " + file);
        }
        trim(file);
        return file;
    }

    private void trim(File keep) {
        File[] files = cacheRoot.listFiles(File::isFile);
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (File f : files) {
            if (total <= maxCacheSize) {
                break;
            }
            if (!f.equals(keep)) {
                total -= f.length();
                f.delete();
            }
        }
    }

    private void serve(File file, String url, long offset, OutputStream out) throws IOException {
        long length = file.length();
        offset = Math.min(offset, length);
        String contentType = URLConnection.guessContentTypeFromName(url);
        StringBuilder headers = new StringBuilder(offset > 0 ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n")
                .append("Accept-Ranges: bytes\r\n")
                .append("Content-Length: ").append(length - offset).append("\r\n")
                .append("Content-Type: ").append(contentType != null ? contentType : "application/octet-stream").append("\r\n");
        if (offset > 0) {
            headers.append("Content-Range: bytes ").append(offset).append("-").append(length - 1).append("/").append(length).append("\r\n");
        }
        out.write(headers.append("\r\n").toString().getBytes(StandardCharsets.US_ASCII));
        try (RandomAccessFile data = new RandomAccessFile(file, "r")) {
            data.seek(offset);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = data.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return c == -1 && line.length() == 0 ? null : line.toString();
    }

    public static final class Builder {
        private final Context context;
        private File cacheRoot;
        private long maxCacheSize = 512 * 1024 * 1024;
        /**
         * There is no default generator here, so a build() without fileNameGenerator leaves
         * getCacheFile to throw a NullPointerException; the library falls back to an MD5-based
         * name.
         */
        private FileNameGenerator fileNameGenerator;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder cacheDirectory(File file) {
            this.cacheRoot = file;
            return this;
        }

        public Builder maxCacheSize(long maxSize) {
            this.maxCacheSize = maxSize;
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator fileNameGenerator) {
            this.fileNameGenerator = fileNameGenerator;
            return this;
        }

        public HttpProxyCacheServer build() {
            File root = cacheRoot != null ? cacheRoot : new File(context.getCacheDir(), "video-cache");
            return new HttpProxyCacheServer(root, maxCacheSize, fileNameGenerator);
        }
    }
}
