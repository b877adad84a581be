/*
 * Listener for the VIP button of the unlock dialog; it opens the VIP info screen with a stroke
 * colour extra and does not select or unlock the skin itself.
 */
package cn.drabevex.muyu.adapter;

import android.content.Intent;

import cn.drabevex.android.user.UserVipInfoActivity;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;

class VipUnlockListener implements EasyAlertDialogFragment.DialogClickListener{
    final SkinClickListener clickListener;
    VipUnlockListener(SkinClickListener clickListener){
        this.clickListener = clickListener;
    }

    @Override
    public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
        clickListener.adapter.getActivity().startActivity(new Intent(clickListener.adapter.getActivity(), UserVipInfoActivity.class).putExtra("normalStrokeColor", "#222222"));
    }
}
