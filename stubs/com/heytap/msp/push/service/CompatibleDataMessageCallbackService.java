// Stand-in for Heytap (OPPO) push (com.heytap.msp, not served): the compatible (older channel)
// variant of the pass-through message service; same behaviour as DataMessageCallbackService.
package com.heytap.msp.push.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.heytap.msp.push.mode.DataMessage;

public class CompatibleDataMessageCallbackService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("content")) {
            DataMessage dataMessage = new DataMessage();
            dataMessage.setContent(intent.getStringExtra("content"));
            processMessage(getApplicationContext(), dataMessage);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void processMessage(Context context, DataMessage dataMessage) {
    }
}
