/*
 * Test-side helpers that do for the app what a device would: bind the music service with a real
 * binder, install the package with a signing certificate, mark it debuggable, poll until work from
 * other threads lands on the main looper, and log a user in against an ApiServer. All of them act
 * on the one Robolectric Application through its shadows. bindServices must run before anything
 * idles the main looper, and installSigned and markDebuggable before the activity that checks them
 * is built. waitFor gives up after about five seconds with an AssertionError, and logIn relies on
 * it.
 */
package cn.drabevex.muyu.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.security.cert.CertificateFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import backend.ApiServer;
import backend.User;
import cn.drabevex.android.user.UserApi;
import cn.drabevex.android.user.UserManager;
import cn.drabevex.buddha.common.service.AudioService;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.http.EasyHttpCookie;

/**
 * The host's part, as a device does it: the package is installed with a signing certificate
 * of the host's own (not the maker's). Tests that begin behind the app's signature check
 * say so by their own call to {@link #markDebuggable()}.
 */
public final class Host {
    private Host() {
    }

    /**
     * As a device does when the Application binds its music service: the service is created and
     * its binder handed to the connection. Call before the main looper runs.
     */
    public static void bindServices() {
        Application app = RuntimeEnvironment.getApplication();
        // the device's media stack: every source plays, a minute long
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent intent = new Intent(app, AudioService.class);
        // Robolectric queued the Application's connection with no binder; a device hands the
        // service's own: that queued delivery is dropped and the real one made.
        List<ServiceConnection> connections = new ArrayList<>(shadowOf(app).getBoundServiceConnections());
        try {
            // Idling delivers the queued binderless connection; the NullPointerException it raises
            // is swallowed so the real binder can follow.
            shadowOf(Looper.getMainLooper()).idle();
        } catch (NullPointerException binderlessDelivery) {
            // the connection got Robolectric's null binder, which no device passes
        }
        // The service is created through its lifecycle, and the binder from its own onBind is what
        // each saved connection then receives.
        ServiceController<AudioService> service = Robolectric.buildService(AudioService.class, intent).create();
        IBinder binder = service.get().onBind(intent);
        for (ServiceConnection connection : connections) {
            connection.onServiceConnected(new ComponentName(app, AudioService.class), binder);
        }
    }

    /**
     * Reads the PEM certificate from test resources, turns it into DER bytes and sets it as the
     * package's only signature, so the app's signature checks see this certificate; any failure to
     * read or parse it becomes an IllegalStateException.
     */
    public static void installSigned() {
        Application app = RuntimeEnvironment.getApplication();
        try (InputStream in = Host.class.getResourceAsStream("/host/host-cert.pem")) {
            byte[] der = CertificateFactory.getInstance("X509").generateCertificate(in).getEncoded();
            PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
            info.signatures = new Signature[]{new Signature(der)};
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A test's own call: the package counts as debuggable, so it begins behind the signature check. */
    public static void markDebuggable() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The flag goes on both the package manager's copy and the Application's own
        // ApplicationInfo, so code reading either sees it.
        info.applicationInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
    }

    /** Idles the main looper until the condition holds (network answers arrive on io threads). */
    public static void waitFor(BooleanSupplier condition) {
        // Up to 500 rounds of idling and a 10 ms sleep, about five seconds plus idle time, before
        // failing.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked after idling, so callbacks posted from io threads have run
            // first.
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** A user the server knows, logged in through the app's own token login. */
    public static User logIn(ApiServer server, String nick) {
        Application app = RuntimeEnvironment.getApplication();
        User user = server.addUser(nick);
        // The userId and token cookies for the server's base url are what the token login sends;
        // the login runs on a fresh EasyActivity and counts as done once UserManager holds a user.
        EasyHttpCookie.setCookie(app, server.getBaseUrl(), "userId", user.userId);
        EasyHttpCookie.setCookie(app, server.getBaseUrl(), "token", user.token);
        UserApi.tokenLogin(Robolectric.buildActivity(EasyActivity.class).setup().get()).subscribe();
        waitFor(() -> UserManager.getUser(app, false) != null);
        return user;
    }
}
