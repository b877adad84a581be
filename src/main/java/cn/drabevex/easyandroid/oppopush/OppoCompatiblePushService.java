/*
 * Handles pass-through data messages on Heytap's compatible callback service: after base
 * processing it logs the content and forwards it, unless empty, to UmengPushHelper.
 */
package cn.drabevex.easyandroid.oppopush;

import android.content.Context;
import android.text.TextUtils;

import cn.drabevex.easyandroid.helper.AppLog;
import cn.drabevex.easyandroid.util.umeng.UmengPushHelper;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService;

public class OppoCompatiblePushService extends CompatibleDataMessageCallbackService {

    public void processMessage(Context context, DataMessage dataMessage) {
        super.processMessage(context, dataMessage);
        String content = dataMessage.getContent();//获取透传消息内容
        AppLog.logDebug("Oppo push processMessage , " + content);
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // The current time in milliseconds is appended as msg_id, and the application context is
        // used, not the passed one.
        UmengPushHelper.dispatchCustomMessage(getApplicationContext(), content + "&msg_id=" + System.currentTimeMillis(), true);
    }
}
