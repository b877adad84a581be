/*
 * Handles a tap on a skin that may be locked. An unlocked skin is selected at once. A locked one
 * leads to a path chosen by the channel meta-data value: a VIP prompt, an ad confirmation dialog,
 * or a three-button dialog offering VIP, an ad or cancel. The dialog listeners keep a reference to
 * this object and reach the adapter and skin through its fields.
 */
package cn.drabevex.muyu.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;

import cn.drabevex.android.user.UserVipInfoActivity;
import cn.drabevex.easyandroid.AppStatus;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.helper.ToastUtils;
import cn.drabevex.easyandroid.location.PackageUtils;
import cn.drabevex.muyu.R;

class SkinClickListener implements View.OnClickListener{
    final SkinAdapter adapter;
    final String skin;
    SkinClickListener(SkinAdapter adapter, String skin){
        this.adapter = adapter;
        this.skin = skin;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onClick(View v) {
        if(adapter.isSkinUnlocked(skin)){
            adapter.selectSkin(skin);
        }else{
            // The channel is read from manifest meta-data and compared ignoring case; any other or
            // missing value falls through to the last branch.
            if("huawei".equalsIgnoreCase(PackageUtils.getMetaDataValue(adapter.getActivity(), "UMENG_CHANNEL"))){
                ToastUtils.showToast(adapter.getActivity(), R.string.text_background_vip_tips);
                // The toast shows for every user, but the VIP screen opens only for users who are
                // not VIP.
                if(!AppStatus.isVip(adapter.getActivity())) {
                    adapter.getActivity().startActivity(new Intent(adapter.getActivity(), UserVipInfoActivity.class).putExtra("normalStrokeColor", "#222222"));
                }
            }else if("google".equalsIgnoreCase(PackageUtils.getMetaDataValue(adapter.getActivity(), "UMENG_CHANNEL"))){
                // Only the positive button starts the ad; the negative button has no listener.
                EasyAlertDialogFragment.newInstance().setTitleId(R.string.text_ad_tips_dialog_title).setContentId(R.string.text_ad_tips_dialog_content).setNegativeTextId(R.string.text_setting_btn_cancel, null).setPositiveTextId(R.string.text_setting_btn_ok, new DownloadConfirmListener(this)).showDialog(adapter.getActivity());
            }else{
                // The positive button goes to VipUnlockListener, the neutral one to
                // WatchAdUnlockListener and the negative one to DismissListener.
                EasyAlertDialogFragment.newInstance().setDismissable(true).
                        setTitleId(R.string.text_ad_tips_dialog_title).
                        setContent("木鱼皮肤还未解锁,看广告或者成为VIP会员可以解锁皮肤。").
                        setPositiveText("成为VIP解锁", new VipUnlockListener(this)).
                        setNeutralText("看广告解锁", new WatchAdUnlockListener(this)).
                        setNegativeTextId(R.string.dialog_cancel, new DismissListener(this)).
                        showDialog(adapter.getActivity());
            }
        }
    }
}
