/*
 * Edits the stored MuYuConfig. loadData reads it with MuYuUtils.loadConfig and fills the five
 * switches and the float-text label. It also builds three grid pickers for tone, skin and
 * background, whose select callbacks write straight into the config field. onPause copies the
 * switch states back and saves, onResume reloads the config, and onActivityResult saves a
 * background image returned through BackgroundAdapter. Other buttons open a float-text dialog,
 * further setting screens or app-market pages, and GridDecoration spaces the three grids.
 */
package cn.drabevex.muyu.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Switch;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.adplus.AdLoader2;
import cn.drabevex.buddha.common.adapter.BackgroundAdapter;
import cn.drabevex.buddha.common.adapter.SettingBaseAdapter;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.helper.AppLog;
import cn.drabevex.easyandroid.location.AppMarketUtils;
import cn.drabevex.easyandroid.location.PackageUtils;
import cn.drabevex.easyandroid.ui.EasySettingActivity;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;
import cn.drabevex.muyu.R;
import cn.drabevex.muyu.log.AdEventLogger;
import cn.drabevex.muyu.adapter.SkinAdapter;
import cn.drabevex.muyu.adapter.ToneAdapter;
import cn.drabevex.muyu.config.MuYuUtils;
import cn.drabevex.muyu.entitiy.MuYuConfig;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

import java.util.Arrays;
import java.util.List;

@SuppressLint("NonConstantResourceId")
public class MuYuSettingActivity extends EasyActivity implements View.OnClickListener {
    private RecyclerView skinList;
    private RecyclerView toneList;
    private RecyclerView backgroundList;
    /**
     * Working copy of the settings. It is replaced in onResume, changed by the dialog and the grid
     * callbacks, and written back in onPause.
     */
    private MuYuConfig config;
    /**
     * Null until the setup posted by loadData runs, which is why onActivityResult and onResume
     * check it first.
     */
    private BackgroundAdapter backgroundAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_muyu_setting);
        ViewBinder.bind(this);
        skinList = ViewBinder.findView(self, R.id.recyclerView_skin);
        toneList = ViewBinder.findView(self, R.id.recyclerView_tone);
        backgroundList = ViewBinder.findView(self, R.id.recyclerView_background);
        TitleBar titleBar = ViewBinder.findView(self, R.id.titlebar);
        titleBar.setTitle(R.string.title_setting_activity);
        titleBar.addLeftItem(new TitleBar.BackItem(activity, R.drawable.ic_action_back));
        titleBar.hideDividerLine();

        // Skins use six columns and the other two grids five. Each decoration gets the same span
        // count as its layout manager, because its edge tests divide positions by it.
        skinList.setLayoutManager(new GridLayoutManager(activity, 6));
        skinList.addItemDecoration(new GridDecoration(activity, 0, 5, 6));
        toneList.setLayoutManager(new GridLayoutManager(activity, 5));
        toneList.addItemDecoration(new GridDecoration(activity, 0, 5, 5));
        backgroundList.setLayoutManager(new GridLayoutManager(activity, 5));
        backgroundList.addItemDecoration(new GridDecoration(activity, 0, 5, 5));
        ViewBinder.setOnClickListener(self, R.id.btn_ad_close, this);
        ViewBinder.setOnClickListener(self, R.id.btn_nianzhu, this);
        ViewBinder.setOnClickListener(self, R.id.btn_shangxiang, this);
        ViewBinder.setOnClickListener(self, R.id.btn_more, this);
        ViewBinder.setOnClickListener(self, R.id.btn_auto_setting, this);
        ViewBinder.setOnClickListener(self, R.id.btn_float_text_setting, this);
        // The recommend block stays visible only when the UMENG_CHANNEL meta-data is "google" (any
        // case) and the package is not cn.drabevex.buddha.
        if (!"google".equalsIgnoreCase(PackageUtils.getMetaDataValue(activity, "UMENG_CHANNEL"))
                || "cn.drabevex.buddha".equals(activity.getPackageName())) {
            ViewBinder.setVisibility(self, R.id.recommend, View.GONE);
        }

        new AdLoader2().loadNativeAdDefault(activity, (ViewGroup) ViewBinder.findView(self, R.id.tool_vibrator_ad_layout), new AdEventLogger(getClass().getName()));
    }

    /**
     * Shows a centred, full-width dialog prefilled with the current float text. OK changes only
     * config and the label on this screen; the text reaches storage when onPause saves config.
     */
    private void showFloatTextDialog() {
        View view = LayoutInflater.from(activity).inflate(R.layout.float_text_setting_dialog, null);
        Dialog dialog = new Dialog(activity, R.style.BottomSheetDialogStyle);
        Window win = dialog.getWindow();
        win.setGravity(Gravity.CENTER);
        win.setContentView(view);

        ViewGroup.LayoutParams lp = win.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        win.setAttributes((WindowManager.LayoutParams) lp);

        ViewBinder.setText(view, R.id.edit_value, config.getFloatText());

        ViewBinder.setOnClickListener(view, R.id.btn_ok, new View.OnClickListener() {
            @Override
            public void onClick(View btnView) {
                String floatText = ((EditText) ViewBinder.findView(view, R.id.edit_value)).getText().toString();
                config.setFloatText(floatText);
                // Tested after storing, so an empty entry clears the float text and the label
                // falls back to the tips_setting_float_text hint, the same rule loadData applies.
                if (TextUtils.isEmpty(config.getFloatText())) {
                    ViewBinder.setTextRes(self, R.id.float_text, R.string.tips_setting_float_text);
                } else {
                    ViewBinder.setText(self, R.id.float_text, config.getFloatText());
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void loadData() {
        config = MuYuUtils.loadConfig(activity);

        ViewBinder.setChecked(self, R.id.switch_show_float_text, config.isShowFloatText());
        if (TextUtils.isEmpty(config.getFloatText())) {
            ViewBinder.setTextRes(self, R.id.float_text, R.string.tips_setting_float_text);
        } else {
            ViewBinder.setText(self, R.id.float_text, config.getFloatText());
        }
        ViewBinder.setChecked(self, R.id.switch_auto_tap, config.isAutoPlay());
        ViewBinder.setChecked(self, R.id.switch_show_statistics, config.isShowCount());
        ViewBinder.setChecked(self, R.id.switch_vibrate, config.isVibrate());
        ViewBinder.setChecked(self, R.id.switch_tap_sound, config.isTapSound());

        // just(1) only carries the adapter setup onto the main-thread scheduler. That scheduler
        // posts the setup to run after loadData returns, on the thread where setAdapter is
        // allowed. The emitted and returned values are ignored, and an exception while building
        // adapters goes to the error consumer and is logged.
        Observable.just(1).subscribeOn(AndroidSchedulers.mainThread()).map(new Function<Integer, Object>() {
            @Override
            public Object apply(Integer num) {
                // Choices come from string resource arrays. Each adapter also receives the
                // config's current value, and its listener writes the new choice into whatever
                // config the field holds at that moment.
                List<String> tones = Arrays.asList(getResources().getStringArray(R.array.muyu_tones));
                toneList.setAdapter(new ToneAdapter(activity, tones, config.getTone(), new SettingBaseAdapter.OnSelectListener() {
                    @Override
                    public void onSelect(String tone) {
                        config.setTone(tone);
                    }
                }));

                List<String> skins = Arrays.asList(getResources().getStringArray(R.array.muyu_skins));
                skinList.setAdapter(new SkinAdapter(activity, skins, config.getSkin(), new SettingBaseAdapter.OnSelectListener() {
                    @Override
                    public void onSelect(String skin) {
                        config.setSkin(skin);
                    }
                }));

                // Kept in a field because onActivityResult passes image results to it and onResume
                // notifies it.
                backgroundAdapter = new BackgroundAdapter(activity, config.getBackground(), new SettingBaseAdapter.OnSelectListener() {
                    @Override
                    public void onSelect(String background) {
                        config.setBackground(background);
                    }
                });
                backgroundList.setAdapter(backgroundAdapter);
                return 1;
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object res) {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        AppLog.logError(throwable, throwable.getMessage());
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Skipped until the posted setup has built the adapter. A non-empty string from
        // handleImageResult becomes the background and is saved at once. onResume runs after
        // onActivityResult and reloads config from storage, so an unsaved change would be lost.
        if (backgroundAdapter != null) {
            String dataResult = backgroundAdapter.handleImageResult(requestCode, resultCode, data);
            AppLog.logDebug(dataResult);
            if (!TextUtils.isEmpty(dataResult)) {
                config.setBackground(dataResult);
                MuYuUtils.saveConfig(activity, config);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_float_text_setting) {
            showFloatTextDialog();
        } else if (v.getId() == R.id.btn_auto_setting) {
            startActivity(new Intent(activity, MuYuAutoSettingActivity.class));
        } else if (v.getId() == R.id.btn_more) {
            startActivity(new Intent(activity, EasySettingActivity.class));
        } else if (v.getId() == R.id.btn_shangxiang) {
            AppMarketUtils.openAppInMarket(activity, "cn.drabevex.shaoxiang", false);
        } else if (v.getId() == R.id.btn_nianzhu) {
            AppMarketUtils.openAppInMarket(activity, "cn.drabevex.nianzhu", false);
        } else if (v.getId() == R.id.btn_ad_close) {
            // Hides the recommend block for this screen instance only. Nothing is stored, so the
            // block shows again next time unless the channel check hides it.
            ViewBinder.setVisibility(self, R.id.recommend, View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Switches are read only here, not on toggle. Tone, skin, background and float text are
        // already in config from their callbacks, so this one save covers all of them.
        config.setShowFloatText(((Switch) ViewBinder.findView(self, R.id.switch_show_float_text)).isChecked());
        config.setAutoPlay(((Switch) ViewBinder.findView(self, R.id.switch_auto_tap)).isChecked());
        config.setShowCount(((Switch) ViewBinder.findView(self, R.id.switch_show_statistics)).isChecked());
        config.setVibrate(((Switch) ViewBinder.findView(self, R.id.switch_vibrate)).isChecked());
        config.setTapSound(((Switch) ViewBinder.findView(self, R.id.switch_tap_sound)).isChecked());
        MuYuUtils.saveConfig(activity, config);
    }

    @Override
    protected void onResume() {
        // Reloading replaces the object the select listeners write to, since they read the config
        // field on each call. Values saved in the preceding onPause come back unchanged.
        super.onResume();
        if (backgroundAdapter != null) {
            backgroundAdapter.onReturnFromAd();
        }
        config = MuYuUtils.loadConfig(activity);
    }

    // Grid spacing: edge spacing on the outer sides, half the grid spacing between items
    public static class GridDecoration extends RecyclerView.ItemDecoration {
        private final int spanCount;
        private final int gridSpacing;
        private final int edgeSpacing;

        /**
         * Converts both spacings from dp to pixels once. spanCount has to equal the layout
         * manager's column count for the edge tests to hold, and is annotated to be at least 2.
         */
        public GridDecoration(@NonNull Context context, int edgeDp, int gridDp, @IntRange(from = 2) int spanCount) {
            this.spanCount = spanCount;
            edgeSpacing = DimenUtils.dpToPx(context, edgeDp);
            gridSpacing = DimenUtils.dpToPx(context, gridDp);
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // With no adapter attached, count is 0 and every position is treated as a bottom item.
            int position = parent.getChildAdapterPosition(view);
            RecyclerView.Adapter<?> adapter = parent.getAdapter();
            int count = adapter == null ? 0 : adapter.getItemCount();

            // Columns come from the position modulo the span: with 6 columns, position 6 is left
            // (6 % 6 == 0) and position 5 is right ((5 + 1) % 6 == 0). The first spanCount
            // positions form the top row.
            boolean left = position % spanCount == 0;
            boolean right = (position + 1) % spanCount == 0;
            boolean top = position < spanCount;
            // Bottom covers the last spanCount positions: with 15 items in 5 columns, positions
            // above 15 - 5 - 1 = 9, that is 10 to 14, get the bottom edge.
            boolean bottom = position > count - spanCount - 1;

            // Inner sides get half the grid spacing, so two neighbours add up to one full gap: 5dp
            // at 2x density is 10px, or 5px per side. The settings screen passes edgeDp 0, so
            // outer items sit flush with the list edges.
            outRect.left = left ? edgeSpacing : gridSpacing / 2;
            outRect.right = right ? edgeSpacing : gridSpacing / 2;
            outRect.top = top ? edgeSpacing : gridSpacing / 2;
            outRect.bottom = bottom ? edgeSpacing : gridSpacing / 2;
        }
    }
}
