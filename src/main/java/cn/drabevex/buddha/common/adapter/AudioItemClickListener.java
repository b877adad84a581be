/*
 * Handles clicks on audio rows when locking applies. An entry that is unlocked at click time is
 * selected by writing the adapter's selectedAudio, calling its listener and refreshing it, the
 * same steps as the adapter's own direct path. For a locked entry the action depends on the
 * channel metadata. One channel shows a toast and opens the VIP screen. A second shows a confirm
 * dialog whose OK runs adapter.unlockAudio. Any other channel shows a vertical dialog offering
 * VIP, a rewarded ad or cancel.
 */
package cn.drabevex.buddha.common.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;

import cn.drabevex.android.user.UserVipInfoActivity;
import cn.drabevex.buddha.common.R;
import cn.drabevex.buddha.common.entity.AudioEntity;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.helper.ToastUtils;
import cn.drabevex.easyandroid.location.PackageUtils;

class AudioItemClickListener implements View.OnClickListener {
    final AudioAdapter adapter;
    final AudioEntity entity;

    AudioItemClickListener(AudioAdapter adapter, AudioEntity audio) {
        this.adapter = adapter;
        this.entity = audio;
    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    public void onClick(View v) {
        // The row's context must be an EasyActivity, otherwise this cast throws
        // ClassCastException.
        EasyActivity activity = (EasyActivity) v.getContext();
        // Unlock state is checked again at click time, so an item saved as unlocked since the row
        // was bound selects without a prompt.
        if(adapter.isAudioUnlocked(entity)) {
            adapter.selectedAudio = entity;
            adapter.listener.onAudioSelected(entity, adapter.getItems().indexOf(adapter.selectedAudio));
            adapter.notifyDataSetChanged();
        } else if("huawei".equalsIgnoreCase(PackageUtils.getMetaDataValue(activity,"UMENG_CHANNEL"))) {
            ToastUtils.showToast(activity, R.string.text_background_vip_tips);
            // The extra hands the VIP screen a stroke color string.
            activity.startActivity(new Intent(activity, UserVipInfoActivity.class).putExtra("normalStrokeColor","#222222"));
        } else if("google".equalsIgnoreCase(PackageUtils.getMetaDataValue(activity,"UMENG_CHANNEL"))) {
            EasyAlertDialogFragment.newInstance().setTitleId(R.string.text_ad_tips_audio_title).setContentId(R.string.text_ad_tips_audio_content).setNegativeTextId(cn.drabevex.android.R.string.dialog_cancel, new EasyAlertDialogFragment.DialogClickListener() {
                @Override
                public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                    // do nothing
                }
            }).setPositiveTextId(cn.drabevex.android.R.string.dialog_ok, new EasyAlertDialogFragment.DialogClickListener() {
                @Override
                public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                    // Only starts the rewarded ad; the entry is selected and saved later, in the
                    // adapter's onReward.
                    adapter.unlockAudio(entity);
                }
            }).showDialog(activity);
        } else {
            // Vertical three-button dialog: the positive button opens the VIP screen, the neutral
            // one runs the ad unlock and cancel does nothing.
            EasyAlertDialogFragment.newInstance().setVertical(true).setTitleId(R.string.text_ad_tips_audio_title).setContent("背景音乐还未解锁，看广告或者成为VIP会员可以解锁背景音乐").setPositiveText("成为VIP解锁", new EasyAlertDialogFragment.DialogClickListener() {
                @Override
                public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                    activity.startActivity(new Intent(activity, UserVipInfoActivity.class).putExtra("normalStrokeColor","#222222"));
                }
            }).setNeutralText("看广告解锁", new EasyAlertDialogFragment.DialogClickListener() {
                @Override
                public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                    adapter.unlockAudio(entity);
                }
            }).setNegativeTextId(R.string.dialog_cancel, new EasyAlertDialogFragment.DialogClickListener() {
                @Override
                public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                    // do nothing
                }
            }).showDialog(activity);
        }
    }
}
