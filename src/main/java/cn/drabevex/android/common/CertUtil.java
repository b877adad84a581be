/*
 * Reads the app's own first signing certificate from the package manager, parses it as X.509 and
 * hashes its encoded form with SHA-1 to produce a printable fingerprint.
 */
package cn.drabevex.android.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class CertUtil {

    /**
     * 返回签名证书的SHA1指纹，格式为以冒号分隔的大写十六进制，失败时返回空串
     */
    @SuppressLint("PackageManagerGetSignatures")
    public static String getCertSha1(Context context) {
        String cert = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            // Only the first signature is used; an app signed with several certificates gets the
            // fingerprint of whichever comes first.
            byte[] cert_bytes = signatures[0].toByteArray();
            ByteArrayInputStream byteIn = new ByteArrayInputStream(cert_bytes);

            CertificateFactory certificatefactory = CertificateFactory.getInstance("X509");
            if (certificatefactory != null) {
                X509Certificate x509cert = (X509Certificate) certificatefactory.generateCertificate(byteIn);
                byte[] sha1 = MessageDigest.getInstance("SHA1").digest(x509cert.getEncoded());
                StringBuilder localStringBuilder = new StringBuilder(2 * sha1.length);
                for (int i = 0; i < sha1.length; i++) {
                    // toHexString sign-extends negative bytes, so (byte) 0x9A gives ffffff9a and
                    // only the last two characters are kept; 0x0A gives a and is padded to 0A
                    // before upper-casing.
                    String s = Integer.toHexString(sha1[i]);
                    int len = s.length();
                    if (len == 1) {
                        s = "0" + s;
                    } else if (len > 2) {
                        s = s.substring(len - 2, len);
                    }
                    localStringBuilder.append(s.toUpperCase());
                    // No colon follows the last byte, so a 20-byte SHA-1 digest yields 59
                    // characters.
                    if (i < sha1.length - 1) {
                        localStringBuilder.append(':');
                    }
                }
                cert = localStringBuilder.toString();
            }
        } catch (PackageManager.NameNotFoundException | CertificateException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return cert;
    }
}
