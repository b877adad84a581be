/*
 * Shows text messages as long toasts, keeping a single static Toast so each new message cancels
 * the one still on screen. The showToast helpers build a ToastBuilder from a context (using its
 * application context) or from a fragment, set text or a string resource, and call show. show does
 * nothing off the main thread, without a context or message, or for a finished activity.
 */
package cn.drabevex.easyandroid.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.drabevex.easyandroid.location.ActivityUtils;

/**
 * ToastUtils 高效的Toast弹出工具类，不需要cancel，调用者无需关注Toast啥时候消失，只管最新Toast要显示什么
 */

public class ToastUtils {

    public static void showToast(Context context, int stringId) {
        ToastBuilder.forContext(context).setMessageRes(stringId).show();
    }

    public static void showToast(Context context, CharSequence message) {
        ToastBuilder.forContext(context).setMessage(message).show();
    }

    public static void showToast(Fragment fragment, int stringId) {
        ToastBuilder.forFragment(fragment).setMessageRes(stringId).show();
    }

    public static void showToast(Fragment fragment, CharSequence message) {
        ToastBuilder.forFragment(fragment).setMessage(message).show();
    }

    /**
     * 吐司造型器，可以链式调用
     */
    public static class ToastBuilder {
        /**
         * Shared by all builders and only touched on the main thread, because show returns early
         * on any other thread.
         */
        private static Toast cachedToast;
        private Context context;
        private CharSequence message;

        private ToastBuilder(Context context) {
            this.context = context;
        }

        public static ToastBuilder forContext(Context context) {
            // With the application context, the finished-activity check in show never applies on
            // this path.
            return new ToastBuilder(context.getApplicationContext());
        }

        public static ToastBuilder forFragment(Fragment fragment) {
            // fragment.getContext() is null for a detached fragment, and show then does nothing.
            return new ToastBuilder(fragment.getContext());
        }

        public void show() {

            if (context == null || TextUtils.isEmpty(message) || Looper.myLooper() != Looper.getMainLooper()) {
                return;
            }
            if (context instanceof Activity && ActivityUtils.isActivityFinished((Activity) context)) {
                return;
            }
            // 如果上一个Toast还在展示中，就立马取消
            if (cachedToast != null) {
                cachedToast.cancel();
            }
            // 静态Toast，全局唯一
            cachedToast = Toast.makeText(context, message, Toast.LENGTH_LONG);
            cachedToast.setText(message);
            cachedToast.show();
        }

        // Toast资源消息
        public ToastBuilder setMessageRes(int resId) {
            // Resource ids of zero or below are ignored, which leaves message unset so show does
            // nothing.
            if (context != null && resId > 0) {
                message = context.getString(resId);
            }
            return this;
        }

        // Toast文本消息
        public ToastBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }
    }

}
