// Stand-in for the Pangle (CSJ) ad SDK (not served): constants used when showing an ad.
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {
    public enum RitScenes {
        CUSTOMIZE_SCENES
    }
}
