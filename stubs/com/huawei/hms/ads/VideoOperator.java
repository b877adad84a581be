// Stand-in for the Huawei Ads SDK (not served): the video part of a native ad.
package com.huawei.hms.ads;

public interface VideoOperator {
    boolean hasVideo();

    void setVideoLifecycleListener(VideoLifecycleListener listener);

    abstract class VideoLifecycleListener {
        public void onVideoEnd() {
        }

        public void onVideoPlay() {
        }

        public void onVideoStart() {
        }
    }
}
