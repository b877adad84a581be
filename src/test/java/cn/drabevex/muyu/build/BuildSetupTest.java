package cn.drabevex.muyu.build;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.drabevex.android.common.CertUtil;
import cn.drabevex.easyandroid.location.PackageUtils2;
import cn.drabevex.muyu.R;
import cn.drabevex.muyu.host.Host;

/** The build's manifest and resources reach the code as the app reads them. */
@RunWith(RobolectricTestRunner.class)
public class BuildSetupTest {

    @Test
    public void manifestMetaDataAndResourcesReachTheCode() {
        Host.bindServices();
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("drabevex", PackageUtils2.getMetaDataValue(app, "UMENG_CHANNEL"));
        assertEquals("木鱼", app.getString(R.string.app_name));
    }

    @Test
    public void hostSigningCertificateIsFingerprinted() {
        Host.bindServices();
        Host.installSigned();
        String sha1 = CertUtil.getCertSha1(RuntimeEnvironment.getApplication());
        assertEquals(59, sha1.length());
        assertEquals(19, sha1.chars().filter(c -> c == ':').count());
    }
}
