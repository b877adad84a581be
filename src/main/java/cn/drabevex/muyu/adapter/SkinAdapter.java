/*
 * A settings list adapter for choosing a skin, where some skins may be locked behind a reward ad
 * or VIP. Each row shows the skin image and highlights the selected one. When ads apply, it also
 * shows a lock icon and sends taps through SkinClickListener, which calls back into selectSkin or
 * downloadSkin. The selection is stored in the inherited selectedValue, reported to the listener
 * and redrawn by notifyDataSetChanged.
 */
package cn.drabevex.muyu.adapter;

import android.annotation.SuppressLint;
import android.view.View;

import cn.drabevex.adplus.AdEventDispatcher;
import cn.drabevex.adplus.AdLoader2;
import cn.drabevex.android.user.UserManager;
import cn.drabevex.buddha.common.adapter.SettingBaseAdapter;
import cn.drabevex.easyandroid.AppStatus;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.helper.AppLog;
import cn.drabevex.easyandroid.helper.NetworkUtils;
import cn.drabevex.easyandroid.helper.ToastUtils;
import cn.drabevex.easyandroid.util.res.ResUtils;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.muyu.R;
import cn.drabevex.muyu.config.MuYuUtils;

import java.util.Arrays;
import java.util.List;

public class SkinAdapter extends SettingBaseAdapter {
    public SkinAdapter(EasyActivity activity, List<String> items, String selectedValue, OnSelectListener listener) {
        super(activity, R.layout.activity_setting_item_skin, items, selectedValue, listener);
    }

    final boolean isSkinUnlocked(String skin){
        // A skin counts as unlocked if it is in the free-skins array resource or in the set that
        // MuYuUtils has stored.
        if(Arrays.asList(activity.getResources().getStringArray(R.array.muyu_skins_frees)).contains(skin)){
            return true;
        }
        return MuYuUtils.getUnlockedSkins(activity).contains(skin);
    }

    /**
     * Package access lets the dialog listeners reach the activity.
     */
    final EasyActivity getActivity(){
        return activity;
    }

    final void selectSkin(String skin){
        // Updates the state, tells the listener, then redraws the rows.
        selectedValue = skin;
        listener.onSelect(selectedValue);
        notifyDataSetChanged();
    }

    // Shows a reward ad; the skin is unlocked once the ad finishes or fails
    final void downloadSkin(final String skin){
        // With no network, only a toast shows, and nothing is selected or unlocked.
        if(!NetworkUtils.isNetworkConnected(activity)){
            ToastUtils.showToast(activity, R.string.tips_no_network);
        }else{
            new AdLoader2().loadRewardAdDefault(activity, new AdLoader2.AdListener2(){
                @Override
                public void onAdFailed(String ad, int errorCode, String errorMsg) {
                    AppLog.logDebug(ad + "_" + errorMsg + "_" + errorCode);
                    selectedValue = skin;
                    listener.onSelect(selectedValue);
                    // Saving the unlock makes isSkinUnlocked return true on later taps, so the
                    // lock icon disappears after the redraw.
                    MuYuUtils.unlockSkin(activity, skin);
                    notifyDataSetChanged();
                }

                @Override
                public void onReward(String ad, String adUnit, float price) {
                    selectedValue = skin;
                    listener.onSelect(selectedValue);
                    MuYuUtils.unlockSkin(activity, skin);
                    notifyDataSetChanged();
                }

                @Override
                public void onAdClicked(String ad) {
                    AdEventDispatcher.dispatchLoaded(this, ad);
                }

                @Override
                public void onAdLoaded(String ad) {
                    AdEventDispatcher.dispatchExposed(this, ad);
                }

                @Override
                public void onAdStarted(String ad) {
                    AdEventDispatcher.dispatchRendered(this, ad);
                }

                @Override
                public void onRenderSuccess(String ad, View view) {
                    AdEventDispatcher.dispatchNativeView(this, ad, view);
                }

                @Override
                public void onAdOpened(String ad) {
                    AdEventDispatcher.dispatchClicked(this, ad);
                }

                @Override
                public void onAdClosed(String ad) {
                    AdEventDispatcher.dispatchClosed(this, ad);
                }
            });
        }
    }

    @Override
    public void convert(ViewHolder holder, final String skin, int position) {
        // Looks up the drawable by using the skin string as a resource name, and falls back to
        // muyubai_white when none matches.
        holder.setImageResource(R.id.image_skin, ResUtils.getDrawableId(activity, skin, R.drawable.muyubai_white));
        // Calls equals on skin, so a null item would throw; a null selectedValue just means no row
        // is highlighted.
        if(skin.equals(selectedValue)){
            holder.itemView.setBackgroundResource(R.drawable.image_background_selected);
        }else{
            holder.itemView.setBackgroundColor(activity.getResources().getColor(R.color.zxing_transparent));
        }
        // Locking applies only when ads are enabled, the user is not VIP and the running package
        // differs from the one named here. Otherwise every skin can be chosen directly and no lock
        // shows.
        if(AppStatus.isAdEnabled(activity) && !UserManager.isVip(activity) && !"cn.drabevex.buddha".equals(activity.getPackageName())) {
            holder.setVisibility(R.id.image_lock, isSkinUnlocked(skin) ? View.GONE : View.VISIBLE);
            // A new listener is made on each bind, capturing this row's skin.
            holder.setOnClickListener(R.id.image_skin, new SkinClickListener(this, skin));
        }else{
            holder.setVisibility(R.id.image_lock, View.GONE);
            holder.setOnClickListener(R.id.image_skin, new View.OnClickListener(){
                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void onClick(View v) {
                    // Same steps as selectSkin, with no unlock check.
                    selectedValue = skin;
                    listener.onSelect(selectedValue);
                    notifyDataSetChanged();
                }
            });
        }
    }
}
