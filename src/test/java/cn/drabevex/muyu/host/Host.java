package cn.drabevex.muyu.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.io.InputStream;
import java.security.cert.CertificateFactory;

import org.robolectric.RuntimeEnvironment;

/**
 * The host's part, as a device does it: the package is installed with a signing certificate
 * of the host's own (not the maker's). Tests that begin behind the app's signature check
 * say so by their own call to {@link #markDebuggable()}.
 */
public final class Host {
    private Host() {
    }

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
        info.applicationInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
    }
}
