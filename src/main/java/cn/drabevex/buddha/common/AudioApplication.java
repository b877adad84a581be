/*
 * Keeps a process-wide reference to the application and, at startup, binds to AudioService unless
 * the channel metadata matches the one excluded value. The ServiceConnection sets audioService
 * when the binder is an AudioService.AudioBinder and clears it on disconnect. pauseAudio and
 * resumeAudio act only after that binding has completed, and only while the service does not
 * report itself released; before then they do nothing.
 */
package cn.drabevex.buddha.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.drabevex.buddha.common.service.AudioService;
import cn.drabevex.easyandroid.EasyApplication;
import cn.drabevex.easyandroid.helper.AppLog;
import cn.drabevex.easyandroid.location.PackageUtils;

public class AudioApplication extends EasyApplication {
    /**
     * Assigned in onCreate, so getInstance returns null if called before the application has been
     * created.
     */
    private static AudioApplication instance;
    private AudioService audioService;
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AppLog.logDebug(service.getClass().getName());
            // A binder of any other type leaves audioService unchanged, so the pause and resume
            // calls stay no-ops.
            if (service instanceof AudioService.AudioBinder) {
                audioService = ((AudioService.AudioBinder) service).getService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioService = null;
        }
    };

    public static AudioApplication getInstance() {
        return instance;
    }

    public void pauseAudio() {
        if(audioService != null && !audioService.isReleased()) {
            audioService.pause();
        }
    }

    public void resumeAudio() {
        if(audioService != null && !audioService.isReleased()) {
            audioService.updatePlayback();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Binding is skipped for one channel value; on that channel audioService stays null, so
        // pauseAudio and resumeAudio never act. BIND_AUTO_CREATE starts the service if it is not
        // already running.
        if(!"google".equalsIgnoreCase(PackageUtils.getMetaDataValue(this,"UMENG_CHANNEL"))) {
            Intent bindIntent = new Intent(getApplicationContext(), AudioService.class);
            bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }
}
