/*
 * Listener for the watch-ad button of the unlock dialog; it starts the adapter's reward-ad flow
 * for the skin that was tapped.
 */
package cn.drabevex.muyu.adapter;

import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;

class WatchAdUnlockListener implements EasyAlertDialogFragment.DialogClickListener{
    final SkinClickListener clickListener;
    WatchAdUnlockListener(SkinClickListener clickListener){
        this.clickListener = clickListener;
    }

    @Override
    public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
        clickListener.adapter.downloadSkin(clickListener.skin);
    }
}
