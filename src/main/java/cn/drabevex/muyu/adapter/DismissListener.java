/*
 * Listener for the negative button of the three-button unlock dialog; it keeps the originating
 * click listener but does nothing when pressed.
 */
package cn.drabevex.muyu.adapter;

import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;

class DismissListener implements EasyAlertDialogFragment.DialogClickListener{
    final SkinClickListener clickListener;
    DismissListener(SkinClickListener clickListener){
        this.clickListener = clickListener;
    }

    @Override
    public void onButtonClick(EasyAlertDialogFragment dialog, int which) {

    }
}
