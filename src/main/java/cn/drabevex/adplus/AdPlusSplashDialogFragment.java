/*
 * Full-screen dialog that hosts a splash ad and closes itself after a fixed number of seconds.
 * onCreateDialog builds the window, hands its root layout to the SplashListener so the caller can
 * load an ad into it, and then starts a counter that ticks once per second. Reaching
 * durationSeconds, or any error in the counter, dismisses the dialog, and onDismiss stops the
 * counter.
 */
package cn.drabevex.adplus;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.dialog.AppCompatBaseDialogFragment;
import cn.drabevex.easyandroid.helper.AppLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class AdPlusSplashDialogFragment extends AppCompatBaseDialogFragment {

    /**
     * Called once from onCreateDialog. It must be set before the dialog is shown, or the layout is
     * never handed out.
     */
    protected SplashListener listener;
    /**
     * 0 is treated as unset and gives white, so a fully transparent color also falls back to
     * white.
     */
    protected int backgroundColor;

    protected Disposable timerDisposable;
    /**
     * Incremented on an io thread by the counter; each new value is checked against
     * durationSeconds on the main thread.
     */
    protected int elapsedSeconds = 0;
    /**
     * With 4, the fourth tick, about four seconds after creation, closes the dialog.
     */
    protected int durationSeconds = 4;

    public static AdPlusSplashDialogFragment newInstance() {
        return new AdPlusSplashDialogFragment();
    }

    public AdPlusSplashDialogFragment setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public AdPlusSplashDialogFragment setListener(SplashListener listener) {
        this.listener = listener;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppLog.logDebug("oncaretedialog");
        ViewGroup layout = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.blank_activity, null);
        layout.setBackgroundColor(backgroundColor==0?Color.parseColor("#ffffff"):backgroundColor);
        setCancelable(true);
        AppCompatDialog dialog = new AppCompatDialog(getContext(), R.style.EasyAndroid_NoActionBar_Translucent);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(false);
        Window win = dialog.getWindow();
        if (win != null) {
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            win.setAttributes(lp);
            // Lets the layout draw behind the status and navigation bars, which are set to black,
            // so the splash fills the whole screen.
            win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            win.setStatusBarColor(Color.BLACK);
            win.setNavigationBarColor(Color.BLACK);
            win.getDecorView().setSystemUiVisibility(win.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // The listener gets the layout before the dialog is shown, so an ad can start loading into
        // it right away.
        if(listener != null) {
            listener.onSplashReady(this, layout);
        }

        // 每秒计数一次，到达时长后自动关闭
        timerDisposable = Observable.defer(new Supplier<ObservableSource<Integer>>() {
            @Override
            public ObservableSource<Integer> get() throws Throwable {
                // defer builds a new source on each repeat, so each cycle sleeps one second on an
                // io thread and emits the next count. repeat keeps this going until the disposable
                // is disposed.
                Thread.sleep(1000);
                return Observable.just(++elapsedSeconds);
            }
        }).subscribeOn(Schedulers.io()).repeat().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Throwable {
                        // dismissAllowingStateLoss lets the counter close the dialog even after
                        // the host has saved its state.
                        if(integer >= durationSeconds) {
                            dismissAllowingStateLoss();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // An error ends the stream, so the dialog is closed rather than left open
                        // with no timer.
                        dismissAllowingStateLoss();
                    }
                });

        return dialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Stops the counter on every dismissal, whether it comes from the timer, the ad's close
        // callback or the back key (the dialog is cancelable).
        if(timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
    }

    /**
     * Receives the dialog and its root layout, which the implementation fills with a splash ad.
     */
    public interface SplashListener {
        void onSplashReady(AdPlusSplashDialogFragment fragment, ViewGroup container);
    }
}
