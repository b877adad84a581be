/*
 * Drives the background picker on top of SettingBaseAdapter's selectedValue and listener. The list
 * holds the built-in names from a resource array, then user images stored in AudioSettings as
 * paths, then the BACKGROUND_ADD sentinel. Locking mirrors the audio list: names in the free
 * resource array or found in the unlocked string are usable, and the rest lead to
 * channel-dependent prompts and rewarded ads. Adding a custom image is a sequence:
 * showUnlockDialog sets adRequested, the ad's onReward sets adRewarded, and the host must call
 * onReturnFromAd to open the picker and then pass the picker result to handleImageResult, which
 * copies the file, records it and rebuilds the list.
 */
package cn.drabevex.buddha.common.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.drabevex.adplus.AdEventDispatcher;
import cn.drabevex.adplus.AdLoader2;
import cn.drabevex.android.user.UserManager;
import cn.drabevex.android.user.UserVipInfoActivity;
import cn.drabevex.buddha.common.R;
import cn.drabevex.buddha.common.media.AudioSettings;
import cn.drabevex.buddha.common.media.BackgroundUtils;
import cn.drabevex.easyandroid.AppStatus;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.helper.NetworkUtils;
import cn.drabevex.easyandroid.helper.ToastUtils;
import cn.drabevex.easyandroid.helper.cache.CacheUtils;
import cn.drabevex.easyandroid.helper.file.FileUtils;
import cn.drabevex.easyandroid.helper.image.ImageLoader;
import cn.drabevex.easyandroid.location.PackageUtils;
import cn.drabevex.easyandroid.imageselector.ImageSelectorIntentBuilder;
import cn.drabevex.easyandroid.util.res.ResUtils;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BackgroundAdapter extends SettingBaseAdapter {
    /**
     * Sentinel item that builds the "add" tile; buildBackgroundList puts it last, it is never
     * selected, and clicking it leads to the image picker.
     */
    public final static String BACKGROUND_ADD = "background_add";
    /**
     * adRequested and adRewarded must both be true for onReturnFromAd to open the picker, and it
     * clears both together.
     */
    private boolean adRequested = false;
    private boolean adRewarded = false;

    /**
     * Order is built-ins, then stored paths split on ";", then the sentinel; e.g. three built-in
     * names and a stored "a.jpg;b.png" give six items with BACKGROUND_ADD at index 5. An empty
     * stored string adds no paths.
     */
    private static List<String> buildBackgroundList(Context context) {
        // 从资源中获取内置背景
        List<String> backgrounds = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.background_names)));

        // 本地用户保存的背景
        String localBackgrounds = AudioSettings.getLocalBackgrounds(context);
        if(!TextUtils.isEmpty(localBackgrounds)) {
            String[] split = localBackgrounds.split(";");
            for (String background : split) {
                backgrounds.add(background);
            }
        }
        // 显示一个添加背景的按钮
        backgrounds.add(BACKGROUND_ADD);

        return backgrounds;
    }

    public BackgroundAdapter(EasyActivity activity, String selected, OnSelectListener listener) {
        // Reads resources and settings through the application context before the base constructor
        // runs.
        this(activity, buildBackgroundList(activity.getApplicationContext()), selected, listener);
    }

    public BackgroundAdapter(EasyActivity activity, List<String> backgrounds, String selected, OnSelectListener listener) {
        super(activity, R.layout.view_background_item, backgrounds, selected, listener);
    }

    private boolean isBackgroundUnlocked(String background) {
        // The free list is read from resources on each call.
        String[] strings = activity.getResources().getStringArray(R.array.background_name_frees);
        List<String> freeList = Arrays.asList(strings);
        if(freeList.contains(background)) {
            return true;
        }

        String unlockedBackgrounds = AudioSettings.getUnlockedBackgrounds(activity);
        // Otherwise the background, a built-in name or file path, must occur within the stored
        // unlocked string.
        return unlockedBackgrounds.contains(background);
    }

    private void openImagePicker() {
        // handleImageResult only accepts a result that comes back with
        // ImageSelectorIntentBuilder.REQUEST_CODE.
        ImageSelectorIntentBuilder.create().setPickMode(true).start(activity);
    }

    private void showUnlockDialog() {
        // Set before any branch, so even the VIP-screen path marks a request; without adRewarded
        // it still opens nothing.
        adRequested = true;

        if("huawei".equalsIgnoreCase(PackageUtils.getMetaDataValue(activity,"UMENG_CHANNEL"))) {
            ToastUtils.showToast(activity, R.string.text_background_vip_tips);
            // During review only the toast appears and the VIP screen is not opened.
            if (!AppStatus.isInReview(activity)) {
                activity.startActivity(new Intent(activity, UserVipInfoActivity.class).putExtra("normalStrokeColor", "#222222"));
            }
        } else if("google".equalsIgnoreCase(PackageUtils.getMetaDataValue(activity,"UMENG_CHANNEL"))) {
            EasyAlertDialogFragment.newInstance()
                    .setTitleId(R.string.text_ad_tips_dialog_title)
                    .setContentId(R.string.text_background_see_ad_tips)
                    .setNegativeTextId(R.string.dialog_cancel, null)
                    .setPositiveTextId(R.string.dialog_ok, new EasyAlertDialogFragment.DialogClickListener() {
                        @Override
                        public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                            // watchAdForUnlock only records the reward; the picker opens later, in
                            // onReturnFromAd.
                            watchAdForUnlock();
                        }
                    }).showDialog(activity);
        } else {
            EasyAlertDialogFragment.newInstance().setVertical(true)
                    .setTitleId(R.string.text_ad_tips_dialog_title)
                    .setContent("看广告或者成为VIP会员才能使用自定义背景功能")
                    .setPositiveText("成为VIP解锁", new EasyAlertDialogFragment.DialogClickListener() {
                        @Override
                        public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                            activity.startActivity(new Intent(activity, UserVipInfoActivity.class).putExtra("normalStrokeColor","#222222"));
                        }
                    })
                    .setNeutralText("看广告解锁", new EasyAlertDialogFragment.DialogClickListener() {
                        @Override
                        public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                            watchAdForUnlock();
                        }
                    })
                    .setNegativeTextId(R.string.dialog_cancel, new EasyAlertDialogFragment.DialogClickListener() {
                        @Override
                        public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                            // do nothing
                        }
                    }).showDialog(activity);
        }
    }

    /**
     * Same decision as an audio row click, applied to a background name: an unlocked one is
     * selected at once, a locked one gets the channel-dependent prompt.
     */
    private void selectBackground(String background) {
        if(isBackgroundUnlocked(background)) {
            selectedValue  = background;
            listener.onSelect(background);
            notifyDataSetChanged();
        } else if("huawei".equalsIgnoreCase(PackageUtils.getMetaDataValue(activity,"UMENG_CHANNEL"))) {
            ToastUtils.showToast(activity, R.string.text_background_vip_tips);
            activity.startActivity(new Intent(activity, UserVipInfoActivity.class).putExtra("normalStrokeColor","#222222"));
        } else if("google".equalsIgnoreCase(PackageUtils.getMetaDataValue(activity,"UMENG_CHANNEL"))) {
            EasyAlertDialogFragment.newInstance().setTitleId(R.string.text_ad_tips_dialog_title).setContentId(R.string.text_ad_tips_dialog_content).setNegativeTextId(R.string.dialog_cancel, null).setPositiveTextId(R.string.dialog_ok, new EasyAlertDialogFragment.DialogClickListener() {
                @Override
                public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                    unlockBackgroundByAd(background);
                }
            }).showDialog(activity);
        } else {
            EasyAlertDialogFragment.newInstance().setVertical(true).setTitleId(R.string.text_ad_tips_dialog_title).setContent("背景还未解锁,看广告或者成为VIP会员可以解锁背景").setPositiveText("成为VIP解锁", new EasyAlertDialogFragment.DialogClickListener() {
                @Override
                public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                    activity.startActivity(new Intent(activity, UserVipInfoActivity.class).putExtra("normalStrokeColor","#222222"));
                }
            }).setNeutralText("看广告解锁", new EasyAlertDialogFragment.DialogClickListener() {
                @Override
                public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                    unlockBackgroundByAd(background);
                }
            }).setNegativeTextId(R.string.dialog_cancel, new EasyAlertDialogFragment.DialogClickListener() {
                @Override
                public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                    // do nothing
                }
            }).showDialog(activity);
        }
    }

    /**
     * Unlike watchAdForUnlock, this ad's reward selects the background and saves it as unlocked
     * right away.
     */
    private void unlockBackgroundByAd(String background) {
        if(!NetworkUtils.isNetworkConnected(activity)) {
            ToastUtils.showToast(activity, cn.drabevex.android.R.string.tips_no_network);
            return;
        }

        new AdLoader2().loadRewardAdDefault(activity, new AdLoader2.AdListener2() {
            @Override
            public void onAdFailed(String adName, int errorCode, String errorMsg) {

            }

            @Override
            public void onReward(String adName, String rewardType, float rewardAmount) {
                selectedValue = background;
                listener.onSelect(background);
                // Persists selectedValue, which was just set to this background, so the lock icon
                // is gone after the redraw.
                AudioSettings.addUnlockedBackground(activity, selectedValue);
                notifyDataSetChanged();
            }

            @Override
            public void onAdClicked(String adName) {
                AdEventDispatcher.dispatchLoaded(this, adName);
            }

            @Override
            public void onAdLoaded(String adName) {
                AdEventDispatcher.dispatchExposed(this, adName);
            }

            @Override
            public void onAdStarted(String adName) {
                AdEventDispatcher.dispatchRendered(this, adName);
            }

            @Override
            public void onRenderSuccess(String adName, View view) {
                AdEventDispatcher.dispatchNativeView(this, adName, view);
            }

            @Override
            public void onAdOpened(String adName) {
                AdEventDispatcher.dispatchClicked(this, adName);
            }

            @Override
            public void onAdClosed(String adName) {
                AdEventDispatcher.dispatchClosed(this, adName);
            }
        });
    }

    private void watchAdForUnlock() {
        if(!NetworkUtils.isNetworkConnected(activity)) {
            ToastUtils.showToast(activity, cn.drabevex.android.R.string.tips_no_network);
            return;
        }

        new AdLoader2().loadRewardAdDefault(activity, new AdLoader2.AdListener2() {
            @Override
            public void onReward(String adName, String rewardType, float rewardAmount) {
                // Only the flag changes here; opening the picker is left to onReturnFromAd, which
                // also needs adRequested.
                adRewarded = true;
            }

            @Override
            public void onAdFailed(String adName, int errorCode, String errorMsg) {

            }

            @Override
            public void onAdClicked(String adName) {

                AdEventDispatcher.dispatchLoaded(this, adName);
            }

            @Override
            public void onAdLoaded(String adName) {

                AdEventDispatcher.dispatchExposed(this, adName);
            }

            @Override
            public void onAdStarted(String adName) {

                AdEventDispatcher.dispatchRendered(this, adName);
            }

            @Override
            public void onRenderSuccess(String adName, View view) {

                AdEventDispatcher.dispatchNativeView(this, adName, view);
            }

            @Override
            public void onAdOpened(String adName) {

                AdEventDispatcher.dispatchClicked(this, adName);
            }

            @Override
            public void onAdClosed(String adName) {

                AdEventDispatcher.dispatchClosed(this, adName);
            }
        });
    }

    /**
     * The host must call this after the ad; declining the dialog or a failed ad leaves adRewarded
     * false and nothing opens, and a second call after success does nothing because both flags
     * were just cleared.
     */
    public void onReturnFromAd() {
        if (adRequested && adRewarded) {
            adRequested = false;
            adRewarded = false;
            openImagePicker();
        }
    }

    @Override
    public void convert(ViewHolder holder, String background, int position) {
        // A custom image is loaded from its path; the sentinel is excluded so it always takes the
        // drawable path.
        boolean isLocalBackground = BackgroundUtils.isCustomBackground(activity, background);
        if (isLocalBackground && !BACKGROUND_ADD.equals(background)) {
            // 加载本地背景图片
            ImageLoader.with(activity).placeholder(R.drawable.background_default).error(R.drawable.background_default).load(background).into((ImageView) holder.getView(R.id.item_background));
        } else {
            // 加载内置背景图片
            int resId = ResUtils.getDrawableId(activity, background, R.drawable.background_default);
            holder.setImageResource(R.id.item_background, resId);
        }

        // 设置位置描述
        if (position == 0) {
            holder.setVisibility(R.id.item_desc, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.item_desc, View.GONE);
        }

        // 设置选中状态的边框
        if (background.equals(selectedValue)) {
            holder.itemView.setBackgroundResource(R.drawable.image_background_selected);
        } else {
            holder.itemView.setBackgroundColor(activity.getResources().getColor(cn.drabevex.android.R.color.zxing_transparent));
        }

        // 处理背景图点击
        if (!AppStatus.isLockEnabled(activity) || UserManager.isVip(activity) || "cn.drabevex.buddha".equals(activity.getPackageName())) {
            // 未开启解锁限制、VIP用户或 cn.drabevex.buddha 包，直接全部解锁
            holder.setVisibility(R.id.image_lock, View.GONE);
            holder.setOnClickListener(R.id.item_background, new View.OnClickListener() {
                @Override
                @SuppressLint("NotifyDataSetChanged")
                public void onClick(View v) {
                    // In unrestricted mode the sentinel opens the picker directly, with no ad.
                    if (BACKGROUND_ADD.equals(background)) {
                        openImagePicker();
                    } else {
                        selectedValue = background;
                        listener.onSelect(background);
                        notifyDataSetChanged();
                    }
                }
            });
        } else {
            // 部分背景图需要解锁
            boolean isUnlocked = BACKGROUND_ADD.equals(background) || isBackgroundUnlocked(background);
            holder.setVisibility(R.id.image_lock, isUnlocked ? View.GONE : View.VISIBLE);
            holder.setOnClickListener(R.id.item_background, new View.OnClickListener() {
                @Override
                @SuppressLint("NotifyDataSetChanged")
                public void onClick(View v) {
                    if(BACKGROUND_ADD.equals(background)) {
                        showUnlockDialog();
                    } else {
                        selectBackground(background);
                    }
                }
            });
        }
    }

    /**
     * Returns the new file's absolute path, or "" when the request code differs, the result is not
     * OK, data is null, no path came back or the first path is empty; only the first path is used.
     */
    public String handleImageResult(int requestCode, int resultCode, Intent data) {
        // 10041: 图片选择器的请求码
        if (requestCode == ImageSelectorIntentBuilder.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                //获取选择器返回的数据
                ArrayList<String> images = ImageSelectorIntentBuilder.getResultPaths(data);
                if (images.size() > 0) {
                    if (!TextUtils.isEmpty(images.get(0))) {
                        // 保存到私有目录
                        int index = images.get(0).lastIndexOf(".");
                        String suffix = index >= 0 ? images.get(0).substring(index) : "";
                        File bitmapFile = new File(images.get(0));
                        File imageFile = new File(CacheUtils.getCachePath(activity) + File.separator + System.currentTimeMillis() + suffix);
                        // The image is copied into the app cache directory, and the stored path
                        // points to that copy.
                        FileUtils.copyFile(bitmapFile, imageFile);

                        // 保存到本地设置
                        AudioSettings.setLocalBackgrounds(activity, imageFile.getAbsolutePath());
                        AudioSettings.addUnlockedBackground(activity, imageFile.getAbsolutePath());

                        // 选中当前的图片
                        selectedValue = imageFile.getAbsolutePath();

                        // 更新显示
                        setItems(buildBackgroundList(activity));
                        return imageFile.getAbsolutePath();
                    }
                }
            }
        }
        return "";
    }
}
