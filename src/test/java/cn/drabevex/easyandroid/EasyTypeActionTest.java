/*
 * Drives EasyTypeAction's "url", "class" and "download" actions from an EasyActivity and follows
 * each one into the screen or service it starts. setUp serves every path from a JDK HttpServer on
 * a free loopback port: paths ending in .png get LOGO, all others a small HTML page. The server's
 * address is also saved as "base_url", so it counts as the app's own host. Robolectric only
 * records started activities and services, so each test builds the started component from the
 * recorded intent.
 */
package cn.drabevex.easyandroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.helper.cache.CacheUtils;
import cn.drabevex.easyandroid.http.download.DownloadService;
import cn.drabevex.easyandroid.ui.EasyTipsActivity;
import cn.drabevex.muyu.host.Host;

/** Type actions as the app starts them: a web page, a screen of the app, a download, all against 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class EasyTypeActionTest {
    /**
     * Bytes served for any .png path. Tests compare what comes back with them byte for byte.
     */
    private static final byte[] LOGO = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
    private HttpServer web;
    private String base;
    private Application app;
    private EasyActivity host;

    @Before
    public void setUp() throws Exception {
        Host.bindServices();
        // Port 0 asks for a free port, read back later from getAddress. A backlog of 0 leaves the
        // system default.
        web = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        web.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().endsWith(".png") ? LOGO
                    : "<html><head><title>Wooden fish</title></head><body>tap</body></html>".getBytes(StandardCharsets.UTF_8);
            // The length is given up front, so the body goes out with a fixed Content-Length
            // rather than chunked.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            // Closing the exchange finishes the response. Without it the client would wait for
            // more body.
            exchange.close();
        });
        web.start();
        base = "http://127.0.0.1:" + web.getAddress().getPort();
        app = RuntimeEnvironment.getApplication();
        // Matching base_url makes this server the app's own host for the image-cache check.
        PreferenceUtils.putString(app, "base_url", base);
        host = Robolectric.buildActivity(EasyActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        web.stop(0);
    }

    @Test
    public void urlActionOpensTheWebScreenOnTheServedPage() throws Exception {
        // The action returns true once it has started something.
        assertTrue(EasyTypeAction.startTypeAction(host, "Fish", "url", base + "/page.html"));
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(EasyWebActivity.class.getName(), opened.getComponent().getClassName());

        // With activity checking on, starting an intent that no known activity handles fails, as
        // it would on a device.
        shadowOf(app).checkActivities(true); // as on a device: no app but a browser takes the page
        EasyWebActivity screen = Robolectric.buildActivity(EasyWebActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The layout holds the WebView as its first child.
        WebView webView = (WebView) ((ViewGroup) screen.findViewById(R.id.easy_web_webview_layout)).getChildAt(0);
        // Checked with startsWith, leaving room for anything the screen appends after the path.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(base + "/page.html"));
        // the page's images on the app's own host are fetched and served from the cache
        WebResourceResponse logo = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request(base + "/logo.png"));
        // The intercepted request answers with exactly the served bytes.
        assertArrayEquals(LOGO, logo.getData().readAllBytes());
    }

    @Test
    public void classActionOpensTheScreenWithItsArgs() {
        // The args string "message=Saved" reaches the started screen, which shows "Saved" as its
        // message.
        assertTrue(EasyTypeAction.startTypeActionWithArgs(host, "Done", "class", EasyTipsActivity.class.getName(), "message=Saved"));
        Intent opened = shadowOf(host).getNextStartedActivity();
        EasyTipsActivity screen = Robolectric.buildActivity(EasyTipsActivity.class, opened).setup().get();
        assertEquals("Saved", ((TextView) screen.findViewById(R.id.tips_message)).getText().toString());
    }

    @Test
    public void downloadActionSavesTheServedFileAndNotifies() throws Exception {
        assertTrue(EasyTypeAction.startTypeAction(host, "", "download", base + "/files/logo.png"));
        // Picks the download's start intent out of all started services by its component class.
        Intent start = shadowOf(app).getAllStartedServices().stream().filter(i -> i.getComponent().getClassName().equals(DownloadService.class.getName())).findFirst().get();
        // Robolectric does not run started services, so the service is created and its command run
        // by hand with start id 1.
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        File saved = new File(CacheUtils.getCachePath(app, "download"), "logo.png");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The file is saved in the background. The finish notification, whose text starts with the
        // download_finish string, shows the save is done before the file is read.
        Host.waitFor(() -> shadowOf(notifications).getAllNotifications().stream().anyMatch(n -> n.extras.getString(Notification.EXTRA_TEXT, "").startsWith(app.getString(R.string.download_finish))));
        assertArrayEquals(LOGO, Files.readAllBytes(saved.toPath()));
    }

    /**
     * A minimal GET for a subresource rather than the main frame, enough to pass to
     * shouldInterceptRequest.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
