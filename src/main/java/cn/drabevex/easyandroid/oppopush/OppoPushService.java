/*
 * Same handling as OppoCompatiblePushService but on DataMessageCallbackService: base processing
 * runs first, the content is logged, and non-empty content goes to UmengPushHelper.
 */
package cn.drabevex.easyandroid.oppopush;

import android.content.Context;
import android.text.TextUtils;

import cn.drabevex.easyandroid.helper.AppLog;
import cn.drabevex.easyandroid.util.umeng.UmengPushHelper;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.DataMessageCallbackService;

public class OppoPushService extends DataMessageCallbackService {

    public void processMessage(Context context, DataMessage dataMessage) {
        super.processMessage(context, dataMessage);
        String content = dataMessage.getContent();//获取透传消息内容
        AppLog.logDebug("Oppo push processMessage , " + content);
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // A millisecond timestamp is appended as the msg_id parameter.
        UmengPushHelper.dispatchCustomMessage(getApplicationContext(), content + "&msg_id=" + System.currentTimeMillis(), true);
    }
}
