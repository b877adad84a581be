/*
 * Time-based click filters that share one static lastClickTime. They provide a two-press
 * confirmation and a check that flags clicks arriving too soon after the last accepted one.
 * Because the state is shared, calling either one shifts the window the other sees.
 */
package cn.drabevex.easyandroid.helper;

import android.app.Activity;
import android.view.View;

public class RapidClickGuard {
    public static long lastClickTime = 0;
    public static long defaultIntervalMs = 200;
    
    // First press within 3 seconds shows the prompt, a second press runs the listener
    public static void showExitToast(final Activity context, CharSequence message, View.OnClickListener listener) {
        if (System.currentTimeMillis() - lastClickTime > 3000) {
            ToastUtils.showToast(context, message);
            lastClickTime = System.currentTimeMillis();
        } else {
            if(listener != null) {
                listener.onClick(null);
            }
        }
    }
    
    public static void showBackPressedPrompt(final Activity context, CharSequence message) {
        showExitToast(context, message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.onBackPressed();
            }
        });
    }
    
    public static boolean isRapidClick() {
        return isRapidClickWithin(defaultIntervalMs);
    }
    
    public static boolean isRapidClickWithin(long intervalMs) {
        long currentTime = System.currentTimeMillis();
        long diff = (currentTime - lastClickTime);
        // A rapid click leaves lastClickTime alone, so the window counts from the last accepted
        // click. With a click accepted at 1000, a click at 1150 is rapid for 200 ms, and one at
        // 1300 is accepted and becomes the new mark. A difference of zero or less is accepted.
        if (diff > 0 && diff < intervalMs) {
            return true;
        } else {
            lastClickTime = currentTime;
            return false;
        }
    }
}
