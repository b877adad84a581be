/*
 * Drives a tapping screen where each tap comes either from the play_sound button or from an
 * auto-tap timer. A tap plays a sound, shows rising text, pulses the image, bumps a session
 * counter and a stored total, and may vibrate. onResume reloads MuYuConfig, applies tone, skin and
 * background, and builds the timer stream held in countDisposable. onPause and onDestroy dispose
 * that stream, and onPause also uploads the session and total counts through ScoreRequests.
 * onFirstResume pulls the server total and keeps the larger value, and the reset dialog clears the
 * session count and, optionally, the stored and server totals kept under muyu_total_count.
 */
package cn.drabevex.muyu.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.drabevex.adplus.AdLoader2;
import cn.drabevex.android.user.UserVipInfoActivity;
import cn.drabevex.buddha.common.media.BackgroundUtils;
import cn.drabevex.buddha.common.media.BackgroundViewPool;
import cn.drabevex.buddha.common.media.SoundPlayer;
import cn.drabevex.buddha.common.view.RisingTextView;
import cn.drabevex.easyandroid.AppStatus;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.helper.AppLog;
import cn.drabevex.easyandroid.helper.PolicyAgreementUtils;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.helper.json.JsonUtils;
import cn.drabevex.easyandroid.location.DeviceUtils;
import cn.drabevex.easyandroid.location.PackageUtils;
import cn.drabevex.easyandroid.util.res.ResUtils;
import cn.drabevex.muyu.R;
import cn.drabevex.muyu.config.MuYuUtils;
import cn.drabevex.muyu.entitiy.MuYuConfig;
import cn.drabevex.muyu.net.ScoreRequests;
import cn.drabevex.muyu.widget.MuYuWidget;

import com.google.gson.JsonObject;

import device.oaid.helper.OaidHelper;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

public class MuYuFragment extends EasyFragment implements View.OnClickListener {

    /**
     * Mode names sent with score uploads: single carries this session's taps, and total carries
     * the stored lifetime count.
     */
    public static final String MODE_SINGLE = "single";
    public static final String MODE_TOTAL = "total";

    /**
     * Taps since this fragment was created. It is never persisted; it is only uploaded in onPause
     * and zeroed by the reset dialog.
     */
    private Long tapCount = 0L;
    private LinearLayout tipsLayout;
    private ImageView muyuImage;
    /**
     * Reloaded on every onResume, with its interval turned into milliseconds. tap and
     * showFloatText read it without a null check, so they rely on onResume having run.
     */
    private MuYuConfig config;
    /**
     * Auto-tap subscription. It is disposed before a new one is made and on pause or destroy, so
     * one timer runs at a time.
     */
    private Disposable countDisposable;

    public MuYuFragment() {
        putArgument("themeColor", "");
        putArgument("title", "");
        putArgument("showTitleBar", "1");
        putArgument("showBackAction", "1");
        putArgument("searchLayoutMode", "");
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout_ attributes from the XML are not
        // applied.
        return inflater.inflate(R.layout.fragment_muyu, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tipsLayout = ViewBinder.findView(view, R.id.layout_tips);
        muyuImage = ViewBinder.findView(view, R.id.image_muyu);

        // 设置按钮
        ViewBinder.setOnClickListener(view, R.id.btn_setting, this);
        ViewBinder.setOnClickListener(view, R.id.btn_rank, this);
        ViewBinder.setOnClickListener(view, R.id.play_sound, this);
        ViewBinder.setOnClickListener(view, R.id.btn_refresh, this);
        ViewBinder.setOnClickListener(view, R.id.btn_vip, this);

        // The VIP button shows only for non-VIP users, and never in the cn.drabevex.buddha package.
        ViewBinder.setVisible(view, R.id.btn_vip, !AppStatus.isVip(activity));
        if ("cn.drabevex.buddha".equals(activity.getPackageName())) {
            ViewBinder.setVisibility(view, R.id.btn_vip, View.GONE);

        }

        // The ad container is looked up in the activity's view hierarchy, not this fragment's
        // view. One channel value gets a native ad and the others the default ad call, both with
        // no listener.
        if ("vivo".equalsIgnoreCase(PackageUtils.getMetaDataValue(activity, "UMENG_CHANNEL"))) {
            new AdLoader2().loadNativeAdDefault(activity, ((ViewGroup) ViewBinder.findView(activity, R.id.tool_vibrator_ad_layout)), null);
        } else {
            new AdLoader2().loadAd(activity, ((ViewGroup) ViewBinder.findView(activity, R.id.tool_vibrator_ad_layout)), null);
        }


        // game_user_oaid serves as the user id for every score request. It is first set to
        // DeviceUtils.getDeviceId2, and the OAID callback fills it only if that stored value is
        // empty, so the device id wins when present.
        if ("google".equalsIgnoreCase(PackageUtils.getMetaDataValue(activity, "UMENG_CHANNEL")) || PolicyAgreementUtils.getPolicyAgreementAllowVercode(activity) == 1) {
            PreferenceUtils.putString(activity, "game_user_oaid", DeviceUtils.getDeviceId2(activity));
            OaidHelper.getOaid(activity, new OaidHelper.OaidCallback() {
                @Override
                public void onResult(boolean b, String s) {
                    // 获取安卓oaid
                    if (TextUtils.isEmpty(PreferenceUtils.getString(activity, "game_user_oaid", ""))) {
                        PreferenceUtils.putString(activity, "game_user_oaid", s);
                    }
                }
            });
        }
    }




    /**
     * Borrows a pooled RisingTextView coloured for the current background and adds it to
     * tipsLayout. It is skipped when the text is empty or float text is switched off.
     */
    private void showFloatText(String text) {
        if (!TextUtils.isEmpty(text) && config.isShowFloatText()) {
            RisingTextView view = BackgroundViewPool.getInstance().obtainView(activity, text, BackgroundUtils.getBackgroundColor(activity, config.getBackground()));
            view.setTextSize(getResources().getDimension(R.dimen.easy_sp_7));
            tipsLayout.addView(view);
            view.show();
        }
    }


    /**
     * Runs one tap for both the button and the auto-tap stream. The total is read, incremented and
     * written back to preferences each time, then shown with grouping, so 12345 appears as 12,345.
     */
    private void tap() {
        if (config.isTapSound()) {
            SoundPlayer.getInstance().playSound();
        }
        showFloatText(config.getFloatText());
        startTapAnimation();

        tapCount++;
        ViewBinder.setText(rootView, R.id.count, tapCount + "");
        long total = PreferenceUtils.getLong(activity, "muyu_total_count", 0L) + 1;
        PreferenceUtils.putLong(activity, "muyu_total_count", total);
        ViewBinder.setText(rootView, R.id.totalCount, String.format(getResources().getString(R.string.text_total_info), new DecimalFormat(",###").format(total)));
        vibrateIfEnabled();
    }


    /**
     * Scales the image from 110% back to 100% around its centre over 200 ms, so each tap gives a
     * short pulse. Starting a new animation replaces one still running.
     */
    private void startTapAnimation() {
        ScaleAnimation animation = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        muyuImage.startAnimation(animation);
    }

    @Override
    public void onFirstResume() {
        super.onFirstResume();
        // 更新 总数
        ScoreRequests.getScore(activity, "total", PreferenceUtils.getString(activity, "game_user_oaid", ""), "")
                .observeToJson().subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject jsonObject) {
                        try {
                            // A missing data or score field throws and is logged below. The server
                            // value replaces the local total only when it is positive and larger,
                            // so a lower server count never shrinks the local one.
                            long score = jsonObject.getAsJsonObject("data").get("score").getAsLong();
                            long uscore = PreferenceUtils.getLong(activity, "muyu_total_count", 0L);
                            if (score > 0 && score > uscore) {
                                PreferenceUtils.putLong(activity, "muyu_total_count", score);
                                ViewBinder.setText(rootView, R.id.totalCount, String.format(getResources().getString(R.string.text_total_info), new DecimalFormat(",###").format(score)));
                            }
                        } catch (Exception e) {
                            AppLog.logError(e, e.getMessage());
                        }
                    }
                });

        // 首次运行时写入带默认飘字文本的配置
        if (!PreferenceUtils.getBoolean(activity, "muyu_init", false)) {
            // Writes the default config as JSON under muyu_setting_data. The muyu_init flag then
            // makes later first resumes skip this, leaving saved settings alone.
            MuYuConfig settingConfig = new MuYuConfig();
            settingConfig.setFloatText(getResources().getString(R.string.text_default_flow_text));
            PreferenceUtils.putString(activity, "muyu_setting_data", JsonUtils.toJson(settingConfig));
            PreferenceUtils.putBoolean(activity, "muyu_init", true);
        }
    }

    private void showResetDialog() {
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.reset_count_dialog, null);
        // A centred dialog stretched to full width, with its height fitted to its content.
        Dialog dialog = new Dialog(activity, R.style.BottomSheetDialogStyle);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setContentView(dialogView);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        ViewBinder.setOnClickListener(dialogView, R.id.btn_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checkbox decides whether the lifetime total is cleared locally and on the
                // server. The session count below is zeroed either way.
                if (((CheckBox) ViewBinder.findView(dialogView, R.id.dialog_checkbox)).isChecked()) {
                    PreferenceUtils.putInt(activity, "muyu_total_count", 0);
                    ViewBinder.setText(rootView, R.id.totalCount, String.format(getResources().getString(R.string.text_total_info), new DecimalFormat(",###").format(0)));
                    // 清空服务器数据
                    ScoreRequests.resetScore(activity, PreferenceUtils.getString(activity, "game_user_oaid", ""), "").observeToJson().subscribe(new Consumer<JsonObject>() {
                        @Override
                        public void accept(JsonObject jsonObject) {
                            AppLog.logDebug(jsonObject.toString());
                        }
                    });
                }
                // 清空
                tapCount = 0L;
                ViewBinder.setText(rootView, R.id.count, tapCount + "");
                dialog.dismiss();
            }
        });
        ViewBinder.setOnClickListener(dialogView, R.id.btn_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.play_sound) {
            tap();
        } else if (view.getId() == R.id.btn_setting) {
            // Both screens are started through the host activity with request code 20091, so any
            // result is delivered to the activity, not to this fragment.
            activity.startActivityForResult(new Intent(activity, MuYuSettingActivity.class), 20091);
        } else if (view.getId() == R.id.btn_rank) {
            activity.startActivityForResult(new Intent(activity, RankingActivity.class), 20091);
        } else if (view.getId() == R.id.btn_refresh) {
            showResetDialog();
        } else if (view.getId() == R.id.btn_vip) {
            // The click is ignored for VIP users even if the button is showing.
            if (!AppStatus.isVip(activity)) {
                startActivity(new Intent(activity, UserVipInfoActivity.class).putExtra("normalStrokeColor", "#222222"));
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on each resume so changed settings take effect. It also means the
        // seconds-to-milliseconds step below starts from the stored value instead of compounding:
        // 1.5 s becomes 1500 ms once per resume.
        config = MuYuUtils.loadConfig(activity);

        ViewBinder.setText(rootView, R.id.totalCount, String.format(getResources().getString(R.string.text_total_info), new DecimalFormat(",###").format(PreferenceUtils.getLong(activity, "muyu_total_count", 0L))));

        // 间隔由秒换算为毫秒
        config.setInterval(config.getInterval() * 1000);

        SoundPlayer.getInstance().load(activity, ResUtils.getRawId(activity, config.getTone(), R.raw.audio01));

        muyuImage.setImageResource(ResUtils.getDrawableId(activity, config.getSkin(), R.drawable.muyubai_white));

        BackgroundUtils.applyBackground(activity, config.getBackground(), rootView, R.id.muyu_background, R.id.count, R.id.setting_info, R.id.totalCount, R.id.btn_setting, R.id.btn_refresh, R.id.btn_vip, R.id.btn_rank);

        if (config.isShowCount()) {
            ViewBinder.setVisibility(rootView, R.id.count, View.VISIBLE);
            ViewBinder.setVisibility(rootView, R.id.totalCount, View.VISIBLE);
        } else {
            ViewBinder.setVisibility(rootView, R.id.count, View.GONE);
            ViewBinder.setVisibility(rootView, R.id.totalCount, View.GONE);
        }


        if (config.isAutoPlay()) {
            // Any earlier stream is disposed first so repeated resumes never run two timers.
            if (countDisposable != null) {
                countDisposable.dispose();
            }
            // The first tick comes after 500 ms, then one per interval, with the interval cast to
            // whole milliseconds.
            Observable<Long> countObservable = Observable.interval(500, (int) config.getInterval(), TimeUnit.MILLISECONDS);
            // With auto stop on and a positive limit, mode 2 ends the stream after that many
            // seconds and mode 3 after that many ticks; otherwise it runs until disposed. The
            // stream is rebuilt on every resume, so the limit counts from the latest resume.
            if (config.getStopMode() == 2 && config.getStopModeTime() > 0 && config.isAutoStop()) {
                countObservable = countObservable.take(config.getStopModeTime(), TimeUnit.SECONDS);
                ViewBinder.setText(rootView, R.id.setting_info, String.format(getResources().getString(R.string.text_mode_info2), config.getStopModeTime() + ""));
            } else if (config.getStopMode() == 3 && config.getStopModeCount() > 0 && config.isAutoStop()) {
                countObservable = countObservable.take(config.getStopModeCount());
                ViewBinder.setText(rootView, R.id.setting_info, String.format(getResources().getString(R.string.text_mode_info3), config.getStopModeCount() + ""));
            } else {
                ViewBinder.setText(rootView, R.id.setting_info, getResources().getString(R.string.text_mode_info1));
            }
            countDisposable = countObservable
                    .subscribeOn(Schedulers.io())
                    .map(new Function<Long, Long>() {
                        @Override
                        public Long apply(Long aLong) {
                            // Each tick first sleeps for MuYuUtils.randomInRange, given the
                            // interval and the interval reduced by the deviation, which is capped
                            // at 90. Interval 1000 ms with deviation 20 gives 1000 and 1000*80/100
                            // = 800; deviation 95 gives 1000 and 100.
                            MuYuUtils.sleepQuietly(MuYuUtils.randomInRange((int) config.getInterval(), (int) config.getInterval() * (100 - (config.getIntervalDeviation() < 90 ? config.getIntervalDeviation() : 90)) / 100));
                            return aLong;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) {
                            // Taps arrive here on the main thread because of observeOn, and tap
                            // updates views.
                            tap();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            AppLog.logError(throwable, throwable.getMessage());
                        }
                    }, new Action() {
                        // Runs only when take ends the stream, not when it is disposed, so the end
                        // sound follows only a time or count limit.
                        @Override
                        public void run() {
                            // 播放结束音效
                            if (config.isPlaySoundWhenAutoStop()) {
                                SoundPlayer.getInstance().loadAndPlayDelayed(activity, R.raw.end);
                            }
                        }
                    });
        } else {
            // With auto play off no stream is built; only the mode text is shown.
            ViewBinder.setText(rootView, R.id.setting_info, getResources().getString(R.string.text_mode_info4));
        }

        MuYuWidget.updateWidgets(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the stream here halts auto-tapping whenever the screen is left; onResume starts
        // it again.
        if (countDisposable != null) {
            countDisposable.dispose();
            countDisposable = null;
        }
        // Both uploads send game_user_oaid and nickName from preferences and ignore the response.
        // The single upload carries this session's taps, and the total upload carries the stored
        // total.
        ScoreRequests.updateScore(activity, MODE_SINGLE, PreferenceUtils.getString(activity, "game_user_oaid", ""), "", "", PreferenceUtils.getString(activity, "nickName", ""), tapCount)
                .observeToJson().subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject jsonObject) {
                    }
                });

        ScoreRequests.updateScore(activity, MODE_TOTAL, PreferenceUtils.getString(activity, "game_user_oaid", ""), "", "", PreferenceUtils.getString(activity, "nickName", ""), PreferenceUtils.getLong(activity, "muyu_total_count", 0L))
                .observeToJson().subscribe(new Consumer<JsonObject>() {
            @Override
            public void accept(JsonObject jsonObject) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes again in case the fragment is destroyed while a stream is live; onPause
        // normally has already cleared it.
        if (countDisposable != null) {
            countDisposable.dispose();
            countDisposable = null;
        }
    }


    /**
     * Vibrates only when a config has been loaded and vibration is switched on.
     */
    private void vibrateIfEnabled() {
        if (config == null) {
            return;
        }
        if (config.isVibrate()) {
            MuYuUtils.vibrate(activity);
        }
    }

}
