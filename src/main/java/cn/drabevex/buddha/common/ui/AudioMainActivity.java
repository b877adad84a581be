/*
 * Asks the application to resume background audio when this activity is created and to pause it
 * when it is destroyed, which ties playback to this screen's lifetime.
 */
package cn.drabevex.buddha.common.ui;

import android.os.Bundle;

import cn.drabevex.buddha.common.AudioApplication;
import cn.drabevex.easyandroid.ui.EasyMainActivity;

public class AudioMainActivity extends EasyMainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AudioApplication.getInstance().resumeAudio();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AudioApplication.getInstance().pauseAudio();
    }
}
