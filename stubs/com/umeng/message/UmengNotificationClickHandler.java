// Stand-in for Umeng push (com.umeng.message, not on the class path): receives the custom action
// of a clicked SDK notification; a is the (minified) name the caller overrides.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
    public void a(Context context, UMessage msg) {
    }
}
