/*
 * Listener for the confirm button of the ad prompt dialog; it starts the adapter's reward-ad flow
 * for the skin the original tap was for.
 */
package cn.drabevex.muyu.adapter;

import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;

class DownloadConfirmListener implements EasyAlertDialogFragment.DialogClickListener{
    final SkinClickListener clickListener;
    DownloadConfirmListener(SkinClickListener clickListener){
        this.clickListener = clickListener;
    }

    @Override
    public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
        clickListener.adapter.downloadSkin(clickListener.skin);
    }
}
