// Stand-in for the GDT (Tencent Youlianghui) ad SDK (not served): express (native) ad loader. No ad
// is served here, so loadAD answers "no ad" on the main looper.
package com.qq.e.ads.nativ;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class NativeExpressAD {
    private final ADSize adSize;
    private final String posId;
    private final NativeExpressADListener listener;
    private VideoOption videoOption;

    public NativeExpressAD(Activity activity, ADSize adSize, String posId, NativeExpressADListener listener) {
        this.adSize = adSize;
        this.posId = posId;
        this.listener = listener;
    }

    public void setVideoOption(VideoOption videoOption) {
        this.videoOption = videoOption;
    }

    public void loadAD(int count) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.f(new AdError(5004, "no ad fill"));
            }
        });
    }

    /** Callbacks under the minified names the callers use. */
    public interface NativeExpressADListener {
        /** clicked */
        void a(NativeExpressADView view);

        /** closed */
        void b(NativeExpressADView view);

        /** exposed */
        void c(NativeExpressADView view);

        /** left the app */
        void d(NativeExpressADView view);

        /** loaded */
        void e(List<NativeExpressADView> views);

        /** no ad */
        void f(AdError error);

        /** render fail */
        void g(NativeExpressADView view);

        /** render success */
        void h(NativeExpressADView view);
    }
}
