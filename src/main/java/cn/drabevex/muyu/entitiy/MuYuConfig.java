/*
 * Holds settings as a mutable bean whose defaults are set in the field initializers. The settings
 * cover background, skin and tone names, a float text, an interval with a deviation, auto-play and
 * auto-stop by time or count, and sound, vibration and display toggles. Each field has a matching
 * getter and setter. Only getBackground does more than return its field: it rewrites the stored
 * value whenever that value contains the muyu_ prefix.
 */
package cn.drabevex.muyu.entitiy;

import android.text.TextUtils;

public class MuYuConfig {

    /**
     * These two constants are the values meant for stopMode, which starts as STOP_MODE_TIME.
     */
    public static final int STOP_MODE_TIME = 2;
    public static final int STOP_MODE_COUNT = 3;

    private String background = "background_default";
    private String floatText = "";
    private float interval = 0.5F;
    private int intervalDeviation = 5;
    private boolean isAutoPlay = false;
    private boolean isAutoStop = false;
    /**
     * These fields are boxed Longs, so their setters accept null, and unboxing a null getter
     * result would throw.
     */
    private Long stopModeCount = 0L;
    private Long stopModeTime = 0L;
    private int stopMode = STOP_MODE_TIME;
    private boolean isPlaySoundWhenAutoStop = true;
    private boolean isShowCount = true;
    private boolean isShowFloatText = true;
    private String skin = "muyubai_white";
    private String tone = "audio01";
    private boolean isTapSound = true;
    private boolean isVibrate = false;

    /**
     * The method changes the field as well as the returned value. replace removes every occurrence
     * of muyu_, so "muyu_background_x" is stored and returned as "background_x" and later reads
     * skip the rewrite. A null or empty value is returned unchanged.
     */
    public String getBackground() {
        // Drop the "muyu_" prefix so both naming forms resolve to the same background
        if(!TextUtils.isEmpty(background) && background.contains("muyu_")) {
            background = background.replace("muyu_", "");
        }
        return background;
    }

    public String getFloatText() {
        return floatText;
    }

    public float getInterval() {
        return interval;
    }

    public int getIntervalDeviation() {
        return intervalDeviation;
    }

    public String getSkin() {
        return skin;
    }

    public int getStopMode() {
        return stopMode;
    }

    public Long getStopModeCount() {
        return stopModeCount;
    }

    public Long getStopModeTime() {
        return stopModeTime;
    }

    public String getTone() {
        return tone;
    }

    public boolean isAutoPlay() {
        return isAutoPlay;
    }

    public boolean isAutoStop() {
        return isAutoStop;
    }

    public boolean isPlaySoundWhenAutoStop() {
        return isPlaySoundWhenAutoStop;
    }

    public boolean isShowCount() {
        return isShowCount;
    }

    public boolean isShowFloatText() {
        return isShowFloatText;
    }

    public boolean isTapSound() {
        return isTapSound;
    }

    public boolean isVibrate() {
        return isVibrate;
    }

    public void setAutoPlay(boolean autoPlay) {
        isAutoPlay = autoPlay;
    }

    public void setAutoStop(boolean autoStop) {
        isAutoStop = autoStop;
    }

    /**
     * The value is stored as given; any muyu_ prefix is stripped only later, when getBackground is
     * called.
     */
    public void setBackground(String background) {
        this.background = background;
    }

    public void setFloatText(String floatText) {
        this.floatText = floatText;
    }

    public void setInterval(float interval) {
        this.interval = interval;
    }

    public void setIntervalDeviation(int intervalDeviation) {
        this.intervalDeviation = intervalDeviation;
    }

    public void setPlaySoundWhenAutoStop(boolean playSoundWhenAutoStop) {
        isPlaySoundWhenAutoStop = playSoundWhenAutoStop;
    }

    public void setShowCount(boolean showCount) {
        isShowCount = showCount;
    }

    public void setShowFloatText(boolean showFloatText) {
        isShowFloatText = showFloatText;
    }

    public void setSkin(String skin) {
        this.skin = skin;
    }

    /**
     * Any int is accepted, including values other than STOP_MODE_TIME and STOP_MODE_COUNT.
     */
    public void setStopMode(int stopMode) {
        this.stopMode = stopMode;
    }

    public void setStopModeCount(Long stopModeCount) {
        this.stopModeCount = stopModeCount;
    }

    public void setStopModeTime(Long stopModeTime) {
        this.stopModeTime = stopModeTime;
    }

    public void setTapSound(boolean tapSound) {
        isTapSound = tapSound;
    }

    public void setTone(String tone) {
        this.tone = tone;
    }

    public void setVibrate(boolean vibrate) {
        isVibrate = vibrate;
    }
}
