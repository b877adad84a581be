/*
 * Base screen for phone-plus-pin forms: it lays out the phone, code and password fields, requests
 * a pin from /api/pin/pinGet and runs a countdown on the request button. Subclasses set pinType
 * after calling super.onCreate and implement submit, which the shared click handler calls only
 * once the phone matches the pattern and the code has six characters. actKey is made once per
 * screen instance and goes with every pin request, both raw and folded into tokenKey.
 * countdownDisposable is the one handle for the countdown; it is disposed before a new countdown
 * starts, when the count goes negative and in onDestroy.
 */
package cn.drabevex.android.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.dialog.AppCompatBaseDialogFragment;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.result.Response2;
import cn.drabevex.easyandroid.helper.ExtrasReader;
import cn.drabevex.easyandroid.helper.ToastUtils;
import cn.drabevex.easyandroid.location.ActivityUtils;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.util.encryption.Md5Utils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.regex.Pattern;

public abstract class UserPinGetActivity extends EasyActivity implements View.OnClickListener {
    /**
     * Values sent as pinType in the pin request; the pinType intent extra may carry any of them
     * and defaults to register.
     */
    public static final int PIN_TYPE_REGISTER = 1;
    public static final int PIN_TYPE_LOGIN = 2;
    public static final int PIN_TYPE_BIND = 3;
    public static final int PIN_TYPE_RESET = 4;
    public static final int PIN_TYPE_CHANGE = 5;

    protected TitleBar titleBar;
    protected EditText phoneEdit;
    protected EditText codeEdit;
    protected EditText pwdEdit;
    protected TextView pinGetButton;

    protected String actKey;
    protected int pinType;

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.user_pin_get_btn) {
            // Accepts exactly 11 digits: a 1, then a digit from 3 to 9, then nine more digits; for
            // example 13900000000 passes and 12900000000 fails on its second digit.
            if (!Pattern.matches("^(" + "1[3-9][0-9])[0-9]{8}$", phoneEdit.getText().toString())) {
                ToastUtils.showToast(activity, R.string.user_pin_get_phone_hint);
                phoneEdit.requestFocus();
                return;
            }
            LoadingDialogFragment.newInstance().setTextId(R.string.tips_waiting).showDialog(activity);
            ArrayMap params = new ArrayMap<>();
            params.put("pinType", ""+pinType);
            params.put("phone", ""+phoneEdit.getText().toString());
            params.put("actKey", ""+actKey);
            // tokenKey is the MD5 of package name, actKey and phone joined in that order with no
            // separator, tying the token to this app, this screen instance and this number.
            params.put("tokenKey", ""+ Md5Utils.md5(getPackageName()+actKey+phoneEdit.getText().toString()));
            EasyHttp.post(activity).url("/api/pin/pinGet").params(params).cacheTime(0).sign(true).timestamp(true).nonce(true).encrypt(true).observeToEasyBase().subscribe(new Consumer<Response2>() {
                @Override
                public void accept(Response2 response) throws Throwable {
                    if (ActivityUtils.isActivityFinished(activity)) {
                        return;
                    }
                    AppCompatBaseDialogFragment.dismissDialog(activity);
                    ToastUtils.showToast(activity, ""+response.message);
                    // Only code 0 enables submit and starts the countdown; any other code just
                    // shows the server message.
                    if(response.code == 0){
                        ViewBinder.setEnabled(self, R.id.user_pin_get_submit, true);
                        ViewBinder.setEnabled(self, R.id.user_pin_get_btn, true);

                        // Starting at 61 with a pre-decrement before each emission, the button
                        // shows 60, 59 … 0 in one-second steps, and the next value, -1, stops the
                        // countdown.
                        countdownSeconds = 61;
                        // Any earlier countdown is disposed first so two timers never decrement
                        // the same counter.
                        if(countdownDisposable != null && !countdownDisposable.isDisposed()){
                            countdownDisposable.dispose();
                        }
                        // Counts down once per second and shows the remaining seconds on the button
                        countdownDisposable = Observable.defer(new Supplier<ObservableSource<Integer>>() {
                            @Override
                            public ObservableSource<Integer> get() throws Throwable {
                                // The sleep runs on the io scheduler and repeat() resubscribes the
                                // deferred source, so each pass waits one second and then emits
                                // the next value.
                                Thread.sleep(1000);
                                return Observable.just(--countdownSeconds);
                            }
                        }).subscribeOn(Schedulers.io()).repeat().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer seconds) throws Throwable {
                                // Negative values are not shown; the first one disposes the
                                // subscription, which ends the repeat.
                                if (seconds >= 0) {
                                    ViewBinder.setText(self, R.id.user_pin_get_btn, seconds + getString(R.string.user_pin_get_btn_second));
                                } else {
                                    if(countdownDisposable != null && !countdownDisposable.isDisposed()){
                                        countdownDisposable.dispose();
                                    }
                                }
                            }
                        });
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable throwable) throws Throwable {
                    AppCompatBaseDialogFragment.dismissDialog(activity);
                    ToastUtils.showToast(activity, throwable.getMessage());
                }
            });
        }
        // Both ids are tested in the same call; a view has one id, so at most one branch runs.
        if (view.getId() == R.id.user_pin_get_submit) {
            if (!Pattern.matches("^(" + "1[3-9][0-9])[0-9]{8}$", phoneEdit.getText().toString())) {
                ToastUtils.showToast(activity, R.string.user_pin_get_phone_hint);
                phoneEdit.requestFocus();
                return;
            }
            // Exactly six characters are required; the content is not checked for digits here.
            if(TextUtils.isEmpty(codeEdit.getText()) || codeEdit.getText().length() != 6){
                ToastUtils.showToast(activity, R.string.user_pin_get_code_hint);
                codeEdit.requestFocus();
                return;
            }
            submit();
        }
    }

    public abstract void submit();

    protected int countdownSeconds;
    protected Disposable countdownDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // actKey is the MD5 of the current time in milliseconds as text, made once here, so a
        // recreated screen gets a new key.
        String userId = "" + System.currentTimeMillis();
        actKey = Md5Utils.md5(userId);
        // Default used when no pinType extra is passed; subclasses overwrite it after this call
        // returns.
        pinType = ExtrasReader.getIntFromIntent(getIntent(), "pinType", PIN_TYPE_REGISTER);

        setContentView(R.layout.user_pin_get_activity);
        titleBar = ViewBinder.findView(self, R.id.titlebar);

        phoneEdit = ViewBinder.findView(self, R.id.user_pin_get_phone);
        codeEdit = ViewBinder.findView(self, R.id.user_pin_get_code);
        pwdEdit = ViewBinder.findView(self, R.id.user_pin_get_pwd);
        pinGetButton = ViewBinder.findView(self, R.id.user_pin_get_btn);

        titleBar.addLeftItem(new TitleBar.BackItem(activity));

        // This activity listens to both buttons; onClick tells them apart by view id.
        ViewBinder.setOnClickListener(self, R.id.user_pin_get_btn, this);
        ViewBinder.setOnClickListener(self, R.id.user_pin_get_submit, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running countdown so its callbacks no longer touch the views of the destroyed
        // screen.
        if(countdownDisposable != null && !countdownDisposable.isDisposed()){
            countdownDisposable.dispose();
        }
    }
}
