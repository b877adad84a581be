// Stand-in for the GDT (Tencent Youlianghui) ad SDK (not served): the view of one express ad. The
// stand-in never fills, so none is handed out.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {
    public NativeExpressADView(Context context) {
        super(context);
    }

    public void render() {
    }
}
