package cn.drabevex.muyu.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;

import cn.drabevex.android.user.UserVipInfoActivity;
import cn.drabevex.easyandroid.AppStatus;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.helper.ToastUtils;
import cn.drabevex.easyandroid.location.PackageUtils2;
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
            adapter.selectedValue = skin;
            adapter.listener.onSelect(adapter.selectedValue);
            adapter.notifyDataSetChanged();
        }else{
            if("huawei".equalsIgnoreCase(PackageUtils2.getMetaDataValue(adapter.activity, "UMENG_CHANNEL"))){
                ToastUtils.showToast(adapter.activity, R.string.text_background_vip_tips);
                if(!AppStatus.isVip(adapter.activity)) {
                    adapter.activity.startActivity(new Intent(adapter.activity, UserVipInfoActivity.class).putExtra("normalStrokeColor", "#222222"));
                }
            }else if("google".equalsIgnoreCase(PackageUtils2.getMetaDataValue(adapter.activity, "UMENG_CHANNEL"))){
                EasyAlertDialogFragment.newInstance().title(R.string.text_ad_tips_dialog_title).content(R.string.text_ad_tips_dialog_content).negativeButton(R.string.text_setting_btn_cancel, null).positiveButton(R.string.text_setting_btn_ok, new DownloadConfirmListener(this)).show(adapter.activity);
            }else{
                EasyAlertDialogFragment.newInstance().cancelable(true).
                        title(R.string.text_ad_tips_dialog_title).
                        content("木鱼皮肤还未解锁,看广告或者成为VIP会员可以解锁皮肤。").
                        positiveButton("成为VIP解锁", new VipUnlockListener(this)).
                        neutralButton("看广告解锁", new WatchAdUnlockListener(this)).
                        negativeButton(R.string.dialog_cancel, new DismissListener(this)).
                        show(adapter.activity);
            }
        }
    }
}
