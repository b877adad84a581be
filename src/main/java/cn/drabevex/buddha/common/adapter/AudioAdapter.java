/*
 * Lists AudioEntity rows, highlights the selected one and gates selection behind a lock. Unlocked
 * names are kept in preferences under "unlock_audio" as one string of names, each followed by ";".
 * An item is usable if it is flagged free or its name appears in that string. When locking is off,
 * the user is VIP or the package matches the fixed name, every row selects directly; otherwise
 * clicks go to AudioItemClickListener, which reads selectedAudio and listener and may call
 * unlockAudio, whose ad reward selects, persists and redraws.
 */
package cn.drabevex.buddha.common.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import cn.drabevex.adplus.AdEventDispatcher;
import cn.drabevex.adplus.AdLoader2;
import cn.drabevex.android.user.UserManager;
import cn.drabevex.buddha.common.R;
import cn.drabevex.buddha.common.entity.AudioEntity;
import cn.drabevex.easyandroid.AppStatus;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.helper.NetworkUtils;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.helper.ToastUtils;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;

import java.util.List;

public class AudioAdapter extends CommonAdapter<AudioEntity> {
    /**
     * Compared with equals in convert to pick the highlighted style; AudioItemClickListener in the
     * same package writes it too.
     */
    protected AudioEntity selectedAudio;
    protected OnAudioSelectedListener listener;

    public interface OnAudioSelectedListener {
        void onAudioSelected(AudioEntity audio, int index);
    }

    public AudioAdapter(EasyActivity context, List<AudioEntity> audios, AudioEntity selected, OnAudioSelectedListener listener) {
        super(context, R.layout.audio_item, audios);
        selectedAudio = selected;
        this.listener = listener;
    }

    /**
     * Appends the name plus ";" only when the stored string does not already contain it, e.g.
     * saving "Rain" then "Bell" gives "Rain;Bell;", and saving "Rain" again leaves it as is.
     */
    public static void saveUnlockedAudio(Context context, String name) {
        String unlocked = getUnlockedAudios(context);
        // 判断 name 是否已经存在于 list 中
        if (!unlocked.contains(name)) {
            unlocked = unlocked + name + ";";
            PreferenceUtils.putString(context, "unlock_audio", unlocked);
        }
    }

    public static String getUnlockedAudios(Context context) {
        // The empty default means no paid item counts as unlocked until the first save.
        return PreferenceUtils.getString(context, "unlock_audio", "");
    }

    final boolean isAudioUnlocked(AudioEntity audio) {
        // Items flagged free (getIsFree() == 1) never reach the preference lookup.
        if(audio.getIsFree() == 1) {
            return true;
        }
        String unlocked = getUnlockedAudios(activity);
        // Otherwise the item counts as unlocked when its name occurs anywhere in the stored
        // string.
        return unlocked.contains(audio.getName());
    }

    final void unlockAudio(AudioEntity audio) {
        // Offline, the user only gets a toast and no ad load is started, so nothing changes.
        if(!NetworkUtils.isNetworkConnected(activity)) {
            ToastUtils.showToast(activity, cn.drabevex.android.R.string.tips_no_network);
            return;
        }

        new AdLoader2().loadRewardAdDefault(activity, new AdLoader2.AdListener2() {
            @Override
            public void onReward(String adName, String rewardType, float rewardAmount) {
                // Selecting, notifying the listener, persisting the name and redrawing all happen
                // only when the reward is granted; a failed or closed ad leaves the selection and
                // the saved list untouched.
                selectedAudio = audio;
                listener.onAudioSelected(audio, items.indexOf(selectedAudio));
                saveUnlockedAudio(activity, selectedAudio.getName());
                notifyDataSetChanged();
            }

            @Override
            public void onAdFailed(String adName, int errorCode, String errorMsg) {

            }

            @Override
            public void onAdClicked(String adName) {
                // The remaining callbacks forward each ad event to AdEventDispatcher with this
                // listener and the ad name.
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

    @Override
    public void convert(ViewHolder holder, AudioEntity audio, int position) {
        holder.setText(R.id.item_name, audio.getName());

        // 根据选中状态设置文字颜色
        if (audio.equals(selectedAudio)) {
            // The selected row gets the highlight color and the selected icon; every other row
            // gets white text and the plain icon.
            holder.setTextColor(R.id.item_name, activity.getResources().getColor(R.color.setting_selected_color));
            holder.setImageResource(R.id.item_logo, R.drawable.ic_audio_selected);
        } else {
            holder.setTextColor(R.id.item_name, activity.getResources().getColor(cn.drabevex.android.R.color.white));
            holder.setImageResource(R.id.item_logo, R.drawable.ic_audio);
        }

        // 处理条目点击
        if (!AppStatus.isLockEnabled(activity) || UserManager.isVip(activity) || "cn.drabevex.buddha".equals(activity.getPackageName())) {
            // 未开启解锁限制、VIP用户或 cn.drabevex.buddha 包，直接全部解锁
            holder.setVisibility(R.id.image_lock, View.GONE);
            // Unrestricted mode: no lock icon, and any row becomes the selection on click.
            holder.setOnClickListener(R.id.layout_item, new View.OnClickListener() {
                @Override
                @SuppressLint("NotifyDataSetChanged")
                public void onClick(View v) {
                    selectedAudio = audio;
                    // The index passed is the position of the audio in items, found by equals; it
                    // is -1 if the item is not in the list.
                    listener.onAudioSelected(audio, items.indexOf(selectedAudio));
                    // A full refresh is needed so the previously highlighted row is redrawn in the
                    // plain style.
                    notifyDataSetChanged();
                }
            });
        } else {
            // The lock icon shows only for items that are neither free nor saved; every click in
            // this mode, locked or not, goes to AudioItemClickListener.
            holder.setVisibility(R.id.image_lock, isAudioUnlocked(audio) ? View.GONE : View.VISIBLE);
            holder.setOnClickListener(R.id.layout_item, new AudioItemClickListener(this, audio));
        }
    }
}
