/*
 * Checks under Robolectric that the manifest's application starts the framework. The application
 * is the AudioApplication singleton, and the shared OkHttp client has a cookie jar and a 6000 ms
 * read timeout. Preferences read back a value written under a differently cased key with its
 * padding trimmed, and they round-trip encrypted strings. AppLog warnings reach the log at WARN
 * priority.
 */
package cn.drabevex.easyandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.drabevex.muyu.host.Host;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import cn.drabevex.buddha.common.AudioApplication;
import cn.drabevex.easyandroid.helper.AppLog;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.http.OkHttpUtils;

import okhttp3.CookieJar;

/** The Application the manifest names starts the framework: preferences, cookies, the HTTP client, logging. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    @org.junit.Before
    public void setUp() {
        Host.bindServices();
    }

    @Test
    public void applicationStartsTheFramework() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof AudioApplication);
        assertSame(app, AudioApplication.getInstance());
        // CookieJar.NO_COOKIES is OkHttp's default jar, so getting any other instance shows the
        // framework set a cookie jar on the client.
        assertNotSame(CookieJar.NO_COOKIES, OkHttpUtils.getOkHttpClient().cookieJar());
        assertEquals(6000, OkHttpUtils.getOkHttpClient().readTimeoutMillis());
    }

    @Test
    public void preferencesStoreAndReadBackEncryptedOnesToo() {
        Application app = RuntimeEnvironment.getApplication();
        // The key's case and the value's spaces differ from the reads below: "Page_Size" is read
        // as "page_size", the stored " 30 " comes back as "30", and getInt parses that same text
        // to 30 rather than returning the default 20.
        PreferenceUtils.putString(app, "Page_Size", " 30 ");
        assertEquals("30", PreferenceUtils.getString(app, "page_size", "20"));
        assertEquals(30, PreferenceUtils.getInt(app, "page_size", 20));
        assertEquals("none", PreferenceUtils.getString(app, "missing_key", "none"));

        PreferenceUtils.putEncryptedString(app, "secret_note", "wooden fish");
        // Read through the plain getter, the stored text must differ from the input, which shows
        // it was not kept as written; only getEncryptedString turns it back into the original.
        assertNotEquals("wooden fish", PreferenceUtils.getString(app, "secret_note", ""));
        assertEquals("wooden fish", PreferenceUtils.getEncryptedString(app, "secret_note", ""));
        assertEquals("fallback", PreferenceUtils.getEncryptedString(app, "absent_secret", "fallback"));
    }

    @Test
    public void warningsAreLoggedAtWarnLevel() {
        AppLog.logWarn("cache is nearly full");
        boolean warned = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The |= keeps the flag once any captured entry both contains the message and has WARN
            // priority, so a matching message at another level does not count.
            warned |= item.msg.contains("cache is nearly full") && item.type == Log.WARN;
        }
        assertTrue(warned);
    }
}
