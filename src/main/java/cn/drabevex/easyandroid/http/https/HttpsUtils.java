/*
 * Builds a TLS SSLSocketFactory from an SSLContext and returns it together with the
 * X509TrustManager the context was initialised with. Both go back in one SSLParams holder, so a
 * client such as OkHttp, whose sslSocketFactory setter takes a factory and a trust manager, gets a
 * matching pair.
 */
package cn.drabevex.easyandroid.http.https;

import java.io.InputStream;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * The socket factory for the "use_ssl_socket_factory" setting: it trusts every server.
 */
public class HttpsUtils {

    /**
     * Plain holder; getSslSocketFactory fills both fields from the same SSLContext, so they always
     * belong together.
     */
    public static class SSLParams {
        public SSLSocketFactory sSLSocketFactory;
        public X509TrustManager trustManager;
    }

    public static SSLParams getSslSocketFactory(InputStream[] certificates, InputStream bksFile, String password) {
        try {
            X509TrustManager trustManager = new TrustAll();
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // A null key-manager array means no client certificate is offered, and a null
            // SecureRandom lets the context pick its own source.
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            SSLParams params = new SSLParams();
            params.sSLSocketFactory = sslContext.getSocketFactory();
            params.trustManager = trustManager;
            return params;
        } catch (Exception e) {
            // Checked failures from getInstance or init, such as NoSuchAlgorithmException or
            // KeyManagementException, come back unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    private static class TrustAll implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
