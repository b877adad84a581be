/*
 * Runs a checkout screen that reads an order from intent extras, lets the signed-in user pick one
 * of four payment methods and submits the payment. onCreate fills the order views and preselects a
 * method, loadData refreshes the user's balances and starts the expiry countdown, and onClick
 * sends the pay button to one of four payBy methods chosen by the shared payType field. The
 * balance methods close the screen when the server answers with code 0. Alipay and Weixin first
 * hand off to their SDKs and then confirm through checkPayState; for Weixin, the
 * waitingForPayResult flag makes onResume or onNewIntent run that check once when the user comes
 * back.
 */
package cn.drabevex.android.pay;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import cn.drabevex.android.R;
import cn.drabevex.android.pay.alipay.PayResult;
import cn.drabevex.android.user.UserApi;
import cn.drabevex.android.user.UserManager;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.dialog.AppCompatBaseDialogFragment;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.helper.AppLog;
import cn.drabevex.easyandroid.helper.ExtrasReader;
import cn.drabevex.easyandroid.helper.LocalizedStrings;
import cn.drabevex.easyandroid.helper.RapidClickGuard;
import cn.drabevex.easyandroid.helper.ToastUtils;
import cn.drabevex.easyandroid.helper.json.JsonUtils;
import cn.drabevex.easyandroid.location.PackageUtils;
import cn.drabevex.easyandroid.helper.text.EmptyCharSequence;
import cn.drabevex.easyandroid.helper.text.HtmlUtils;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.result.Response2;
import cn.drabevex.easyandroid.util.res.ColorHexUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.res.DrawableUtils;
import cn.drabevex.easyandroid.util.res.ResUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PayActivity extends EasyActivity implements View.OnClickListener {
    /**
     * Request code that callers can use when starting this screen for a result; each confirmed
     * success path calls setResult(RESULT_OK) before finish().
     */
    public static final int payRequestCode = 20081;


    /**
     * Shown in front of orderId in the trade-number view, and also sent as its own "orderPrefix"
     * parameter in every payment and check request.
     */
    private String orderPrefix;

    private String orderId;

    private String subject;


    private String body;


    /**
     * Kept as text from the intent and sent unchanged; selectPayType formats it differently for
     * display depending on the chosen method.
     */
    private String payPrice;

    /**
     * Remaining seconds before the order expires; the countdown decrements it on an io thread
     * while the main thread reads it to redraw the label.
     */
    private int expireSeconds;

    /**
     * One of "ALIPAY", "WXPAY", "REDMONEY" or "REDBEAN", or null until something is selected;
     * while it is null, the pay button starts no payment.
     */
    private String payType;

    private TitleBar titleBar;

    /**
     * Handle for the repeating countdown; it is disposed when a new countdown starts, when the
     * value goes below zero, and in onDestroy, so no background sleep loop outlives the screen.
     */
    private Disposable expireTimer;

    /**
     * Set only after the Weixin order request succeeds, and cleared by whichever of onResume or
     * onNewIntent runs first, so the server check runs once per handoff.
     */
    private boolean waitingForPayResult = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A signed-in user and the orderId, subject and payPrice extras are required; finish()
        // only schedules closing, so the setup below still runs during this call.
        if (UserManager.getCurrentUser(activity) == null) {
            finish();
        }
        if (!ExtrasReader.hasIntentExtra(getIntent(), "orderId") || !ExtrasReader.hasIntentExtra(getIntent(), "subject") || !ExtrasReader.hasIntentExtra(getIntent(), "payPrice")) {
            finish();
        }
        orderPrefix = ExtrasReader.getStringFromIntent(getIntent(), "orderPrefix", "");
        orderId = ExtrasReader.getStringFromIntent(getIntent(), "orderId", "");
        subject = ExtrasReader.getStringFromIntent(getIntent(), "subject", "");
        body = ExtrasReader.getStringFromIntent(getIntent(), "body", "");
        payPrice = ExtrasReader.getStringFromIntent(getIntent(), "payPrice", "");
        // The "expireAt" extra is read as a number of seconds remaining, 900 when absent; a value
        // of zero or less hides the expiry row at the next step.
        expireSeconds = ExtrasReader.getIntFromIntent(getIntent(), "expireAt", 900);

        setContentView(R.layout.pay_activity);

        titleBar = ViewBinder.findView(self, R.id.titlebar);
        titleBar.setTitle(R.string.pay_order_title);
        titleBar.addLeftItem(new TitleBar.BackItem(activity));

        ViewBinder.setOnClickListener(self, R.id.pay_type_alipay, this);
        ViewBinder.setOnClickListener(self, R.id.pay_type_wxpay, this);
        ViewBinder.setOnClickListener(self, R.id.pay_type_redmoney, this);
        ViewBinder.setOnClickListener(self, R.id.pay_type_redbean, this);
        ViewBinder.setOnClickListener(self, R.id.pay_now, this);

        // Builds the pay button's rounded state background from buttonColor, two copies blended 5%
        // toward black, a grey, and four 25dp values.
        ViewBinder.setBackground(self, R.id.pay_now, DrawableUtils.createStateDrawable(activity, Color.parseColor(buttonColor), ColorUtils.blendARGB(Color.parseColor(buttonColor), Color.BLACK, 0.05f), ColorUtils.blendARGB(Color.parseColor(buttonColor), Color.BLACK, 0.05f), Color.parseColor("#939393"), 0, 0, 0, 0, 0
                , DimenUtils.dpToPx(activity, 25), DimenUtils.dpToPx(activity, 25), DimenUtils.dpToPx(activity, 25), DimenUtils.dpToPx(activity, 25)));

        // Subject and body are joined with no separator, e.g. "Gold" + "x1" shows "Goldx1".
        ViewBinder.setText(self, R.id.pay_subject, subject + body);
        ViewBinder.setText(self, R.id.pay_out_trade_no, orderPrefix + orderId);
        ViewBinder.setText(self, R.id.pay_price, "￥" + payPrice);

        ViewBinder.setVisible(self, R.id.pay_expire_at_layout, expireSeconds > 0);

        // An intent extra overrides the localized string resource for each method's enable flag,
        // and only the text "1" shows the row.
        if (ExtrasReader.hasIntentExtra(getIntent(), "pay_type_alipay_enable")) {
            ViewBinder.setVisible(self, R.id.pay_type_alipay, TextUtils.equals(ExtrasReader.getStringFromIntent(getIntent(), "pay_type_alipay_enable", ""), "1"));
            if (TextUtils.equals(ExtrasReader.getStringFromIntent(getIntent(), "pay_type_alipay_enable", ""), "1")) {
                // The four blocks run in the order Alipay, Weixin, red money, red bean, and each
                // enabled one calls selectPayType, so the last enabled method ends up preselected.
                selectPayType("ALIPAY");
            }
        } else {
            ViewBinder.setVisible(self, R.id.pay_type_alipay, TextUtils.equals(LocalizedStrings.getLocalizedString(activity, "pay_type_alipay_enable"), "1"));
            if (TextUtils.equals(LocalizedStrings.getLocalizedString(activity, "pay_type_alipay_enable"), "1")) {
                selectPayType("ALIPAY");
            }
        }

        if (ExtrasReader.hasIntentExtra(getIntent(), "pay_type_wxpay_enable")) {
            ViewBinder.setVisible(self, R.id.pay_type_wxpay, TextUtils.equals(ExtrasReader.getStringFromIntent(getIntent(), "pay_type_wxpay_enable", ""), "1"));
            if (TextUtils.equals(ExtrasReader.getStringFromIntent(getIntent(), "pay_type_wxpay_enable", ""), "1")) {
                selectPayType("WXPAY");
            }
        } else {
            ViewBinder.setVisible(self, R.id.pay_type_wxpay, TextUtils.equals(LocalizedStrings.getLocalizedString(activity, "pay_type_wxpay_enable"), "1"));
            if (TextUtils.equals(LocalizedStrings.getLocalizedString(activity, "pay_type_wxpay_enable"), "1")) {
                selectPayType("WXPAY");
            }
        }

        if (ExtrasReader.hasIntentExtra(getIntent(), "pay_type_redmoney_enable")) {
            ViewBinder.setVisible(self, R.id.pay_type_redmoney, TextUtils.equals(ExtrasReader.getStringFromIntent(getIntent(), "pay_type_redmoney_enable", ""), "1"));
            if (TextUtils.equals(ExtrasReader.getStringFromIntent(getIntent(), "pay_type_redmoney_enable", ""), "1")) {
                selectPayType("REDMONEY");
            }
        } else {
            ViewBinder.setVisible(self, R.id.pay_type_redmoney, TextUtils.equals(LocalizedStrings.getLocalizedString(activity, "pay_type_redmoney_enable"), "1"));
            if (TextUtils.equals(LocalizedStrings.getLocalizedString(activity, "pay_type_redmoney_enable"), "1")) {
                selectPayType("REDMONEY");
            }
        }

        if (ExtrasReader.hasIntentExtra(getIntent(), "pay_type_redbean_enable")) {
            ViewBinder.setVisible(self, R.id.pay_type_redbean, TextUtils.equals(ExtrasReader.getStringFromIntent(getIntent(), "pay_type_redbean_enable", ""), "1"));
            if (TextUtils.equals(ExtrasReader.getStringFromIntent(getIntent(), "pay_type_redbean_enable", ""), "1")) {
                selectPayType("REDBEAN");
            }
        } else {
            ViewBinder.setVisible(self, R.id.pay_type_redbean, TextUtils.equals(LocalizedStrings.getLocalizedString(activity, "pay_type_redbean_enable"), "1"));
            if (TextUtils.equals(LocalizedStrings.getLocalizedString(activity, "pay_type_redbean_enable"), "1")) {
                selectPayType("REDBEAN");
            }
        }

        applyViewBackground(true, DimenUtils.dpToPx(activity, 5), R.id.pay_expire_at_layout, R.id.pay_order_info_layout, R.id.pay_type_wxpay, R.id.pay_type_alipay, R.id.pay_type_redmoney, R.id.pay_type_redbean, R.id.pay_now_layout);
        applyViewTextColor(R.id.pay_expire_at_title, R.id.pay_expire_at, R.id.pay_order_info_subject, R.id.pay_subject, R.id.pay_order_info_trade_no, R.id.pay_out_trade_no, R.id.pay_order_info_price, R.id.pay_price, R.id.pay_type_wxpay_text, R.id.pay_type_alipay_text, R.id.pay_type_redmoney_text, R.id.pay_type_redbean_text);
    }

    /**
     * Shows the remaining time and then ticks it down once a second until it passes zero; loadData
     * calls it after the token login succeeds.
     */
    public void startExpireCountdown() {
        if (expireSeconds > 0) {
            // hex color
            String textHexColor = ColorHexUtils.toHex(ContextCompat.getColor(activity, R.color.easy_action_color)).replace("#ff", "#");
            // The seconds are split into minutes and seconds, e.g. 900 gives 15 and 0, and 125
            // gives 2 and 5.
            String mins = "<font color='" + textHexColor + "'>" + (expireSeconds / 60) + "</font>";
            String secs = "<font color='" + textHexColor + "'>" + (expireSeconds % 60) + "</font>";
            ViewBinder.setText(self, R.id.pay_expire_at, HtmlUtils.fromHtml(String.format(getString(R.string.pay_order_expire_at), mins, secs)));
            ViewBinder.setVisible(self, R.id.pay_expire_at, true);

            // Disposing any earlier loop first keeps repeated calls from running two loops that
            // would each decrement expireSeconds every second.
            if (expireTimer != null && !expireTimer.isDisposed()) {
                expireTimer.dispose();
            }
            // counts down one second per emission until the remaining time drops below zero
            expireTimer = Observable.defer(new Supplier<ObservableSource<Integer>>() {
                @Override
                public ObservableSource<Integer> get() throws Throwable {
                    Thread.sleep(1000);
                    expireSeconds--;
                    return Observable.just(expireSeconds);
                }
            }).subscribeOn(Schedulers.io()).repeat().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer integer) throws Throwable {
                    // Redraws while the count is zero or more; the label text is built from the
                    // field rather than the emitted value.
                    if (integer >= 0) {
                        String textHexColor = ColorHexUtils.toHex(ContextCompat.getColor(activity, R.color.easy_action_color)).replace("#ff", "#");
                        String mins = "<font color='" + textHexColor + "'>" + (expireSeconds / 60) + "</font>";
                        String secs = "<font color='" + textHexColor + "'>" + (expireSeconds % 60) + "</font>";
                        ViewBinder.setText(self, R.id.pay_expire_at, HtmlUtils.fromHtml(String.format(getString(R.string.pay_order_expire_at), mins, secs)));
                    } else {
                        // The first negative value (-1) ends the loop, and the label keeps the
                        // last drawn time of 0 minutes 0 seconds.
                        if (expireTimer != null && !expireTimer.isDisposed()) {
                            expireTimer.dispose();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void loadData() {
        // The balance labels read the user from UserManager once the token login emits, so they
        // show the refreshed red money and red bean amounts.
        UserApi.tokenLogin(activity).subscribe(new Consumer<JsonObject>() {
            @Override
            public void accept(@NonNull JsonObject data) throws Throwable {
                // The name is appended at normal size, then the available-balance part at 0.8
                // scale with only the amount in the action color, e.g. "name(available ￥12.00)".
                ViewBinder.setText(self, R.id.pay_type_redmoney_text, new EmptyCharSequence(getString(R.string.pay_type_redmoney)).append("(" + getString(R.string.pay_type_redmoney_available), new RelativeSizeSpan(0.8f)).append("￥" + UserManager.getCurrentUser(activity).getRedMoney(), new RelativeSizeSpan(0.8f), new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.easy_action_color))).append(")", new RelativeSizeSpan(0.8f)));
                ViewBinder.setText(self, R.id.pay_type_redbean_text, new EmptyCharSequence(getString(R.string.pay_type_redbean)).append("(" + getString(R.string.pay_type_redbean_available), new RelativeSizeSpan(0.8f)).append("" + UserManager.getCurrentUser(activity).getRedBean(), new RelativeSizeSpan(0.8f), new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.easy_action_color))).append(")", new RelativeSizeSpan(0.8f)));

                startExpireCountdown();
            }
        });
    }


    /**
     * Pays the whole order from the user's red money balance through a single signed, encrypted
     * POST, showing a loading dialog until the reply arrives.
     */
    protected void payByRedMoney(String orderPrefix, String orderId, String subject, String body, String payPrice) {
        LoadingDialogFragment.newInstance().setTextId(R.string.pay_paying).showDialog(activity);

        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("orderPrefix", "" + orderPrefix);
        params.put("orderId", "" + orderId);
        params.put("subject", "" + subject);
        params.put("body", "" + body);
        params.put("payPrice", "" + payPrice);

        EasyHttp.post(activity).url("/api/assets/moneyPay").params(params).cacheTime(0).sign(true).timestamp(true).nonce(true).encrypt(true).observeToJson().subscribe(new Consumer<JsonObject>() {
            @Override
            public void accept(JsonObject response) throws Throwable {
                AppCompatBaseDialogFragment.dismissDialog(activity);

                ToastUtils.showToast(activity, JsonUtils.getString(response, "message", ""));

                // The server message is shown whatever the code is; only code 0 sets RESULT_OK and
                // closes the screen, so the user can retry after a failure.
                if (JsonUtils.getInt(response, "code", -1) == 0) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Throwable {
                AppCompatBaseDialogFragment.dismissDialog(activity);

                // Transport or parsing failures close the dialog and show the exception message.
                ToastUtils.showToast(activity, throwable.getMessage());
            }
        });

    }


    /**
     * Same flow as payByRedMoney, but the request goes to the bean payment endpoint.
     */
    protected void payByRedBean(String orderPrefix, String orderId, String subject, String body, String payPrice) {
        LoadingDialogFragment.newInstance().setTextId(R.string.pay_paying).showDialog(activity);

        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("orderPrefix", "" + orderPrefix);
        params.put("orderId", "" + orderId);
        params.put("subject", "" + subject);
        params.put("body", "" + body);
        params.put("payPrice", "" + payPrice);

        EasyHttp.post(activity).url("/api/assets/beanPay").params(params).cacheTime(0).sign(true).timestamp(true).nonce(true).encrypt(true).observeToJson().subscribe(new Consumer<JsonObject>() {
            @Override
            public void accept(JsonObject response) throws Throwable {
                AppCompatBaseDialogFragment.dismissDialog(activity);

                ToastUtils.showToast(activity, JsonUtils.getString(response, "message", ""));

                if (JsonUtils.getInt(response, "code", -1) == 0) {
                    setResult(RESULT_OK);
                    finish();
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

    protected void payByWeixin(String orderPrefix, String orderId, String subject, String body, String payPrice) {
        // Checks that the Weixin app is installed before sending any request, so no server order
        // is created when the SDK could not open it.
        if (!PackageUtils.isPackageInstalled(activity, "com.tencent.mm")) {
            ToastUtils.showToast(activity, R.string.social_weixin_not_install);
            return;
        }

        LoadingDialogFragment.newInstance().setTextId(R.string.pay_paying).showDialog(activity);

        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("orderPrefix", "" + orderPrefix);
        params.put("orderId", "" + orderId);
        params.put("subject", "" + subject);
        params.put("body", "" + body);
        params.put("payPrice", "" + payPrice);

        EasyHttp.post(activity).url("/api/pay/wxPayUnifiedOrder").params(params).cacheTime(0).sign(true).timestamp(true).nonce(true).encrypt(true).observeToJson().subscribe(new Consumer<JsonObject>() {
            @Override
            public void accept(JsonObject response) throws Throwable {
                // On code 0, the data object holds the signed fields that the Weixin SDK needs to
                // open its payment page.
                if (JsonUtils.getInt(response, "code", -1) == 0) {
                    // Set before sendReq so that coming back to this screen, through onResume or
                    // onNewIntent, triggers checkPayState.
                    waitingForPayResult = true;
                    JsonObject data = JsonUtils.getObject(response, "data");
                    String appId = JsonUtils.getString(data, "appid", "");
                    String nonceStr = JsonUtils.getString(data, "noncestr", "");
                    String packageStr = JsonUtils.getString(data, "package", "");
                    String partnerId = JsonUtils.getString(data, "partnerid", "");
                    String prepayId = JsonUtils.getString(data, "prepayid", "");
                    String timestamp = JsonUtils.getString(data, "timestamp", "");
                    String sign = JsonUtils.getString(data, "sign", "");

                    // The API object is created with the appid from the server response, and the
                    // seven fields are copied into the PayReq unchanged.
                    IWXAPI weixinApi = WXAPIFactory.createWXAPI(activity, appId);
                    PayReq request = new PayReq();
                    request.appId = appId;
                    request.partnerId = partnerId;
                    request.prepayId = prepayId;
                    request.packageValue = packageStr;
                    request.nonceStr = nonceStr;
                    request.timeStamp = timestamp;
                    request.sign = sign;
                    weixinApi.sendReq(request);
                } else {
                    // On a non-zero code no SDK call is made; the dialog closes and the server
                    // message is shown.
                    AppCompatBaseDialogFragment.dismissDialog(activity);

                    ToastUtils.showToast(activity, JsonUtils.getString(response, "message", ""));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Throwable {
                // Errors are only logged, so the user sees the dialog close with no toast.
                AppCompatBaseDialogFragment.dismissDialog(activity);

                AppLog.logError(throwable, throwable.getMessage());
            }
        });

    }


    /**
     * Gets a signed order string from the server, runs the blocking Alipay SDK payment off the
     * main thread, and then asks the server to confirm.
     */
    protected void payByAlipay(String orderPrefix, String orderId, String subject, String body, String payPrice) {
        if (!PackageUtils.isPackageInstalled(activity, "com.eg.android.AlipayGphone")) {
            ToastUtils.showToast(activity, R.string.social_alipay_not_install);
            return;
        }

        LoadingDialogFragment.newInstance().setTextId(R.string.pay_paying).showDialog(activity);

        ArrayMap<String, String> params = new ArrayMap<>();
        // orderPrefix, orderId and payPrice come from the fields, while subject and body come from
        // the arguments; onClick passes the fields for all five, so the values match.
        params.put("orderPrefix", "" + this.orderPrefix);
        params.put("orderId", "" + this.orderId);
        params.put("subject", "" + subject);
        params.put("body", "" + body);
        params.put("payPrice", "" + this.payPrice);

        // observeOn(io) comes before map because payV2 blocks until the Alipay app returns, which
        // must not happen on the main thread.
        EasyHttp.post(activity).url("/api/pay/aliPayAppUnifiedOrder").params(params).cacheTime(0).sign(true).timestamp(true).nonce(true).encrypt(true).observeToJson().observeOn(Schedulers.io()).map(new Function<JsonObject, Map<String, String>>() {
            @Override
            public Map<String, String> apply(JsonObject response) throws Throwable {
                if (JsonUtils.getInt(response, "code", -1) == 0) {
                    PayTask payTask = new PayTask(activity);
                    return payTask.payV2(JsonUtils.getString(response, "data", ""), true);
                }
                // An empty map stands for a non-zero server code, and the subscriber turns it into
                // the generic pay_fail toast.
                return new HashMap<String, String>();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Map<String, String>>() {
            @Override
            public void accept(Map<String, String> data) throws Throwable {
                AppCompatBaseDialogFragment.dismissDialog(activity);

                // A non-empty map is the SDK result; PayResult decides success, and only a
                // successful result goes on to the server check.
                if (data.keySet().size() > 0) {
                    PayResult payResult = new PayResult(data);
                    if (payResult.isSuccess()) {
                        // The client result alone does not close the screen; RESULT_OK is set only
                        // after payStateCheck answers with code 0.
                        checkPayState();
                    } else {
                        ToastUtils.showToast(activity, payResult.getMessage());
                    }
                } else {
                    ToastUtils.showToast(activity, R.string.pay_fail);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Throwable {
                AppCompatBaseDialogFragment.dismissDialog(activity);

                AppLog.logError(throwable, throwable.getMessage());
            }
        });
    }

    /**
     * Moves the check mark from the old method to the new one and reformats the shown price for
     * the chosen method.
     */
    public void selectPayType(String type) {
        if (!TextUtils.isEmpty(payType)) {
            // The checkbox id is found by name, e.g. "WXPAY" looks up "pay_type_wxpay_check", and
            // an unknown name gives 0.
            ViewBinder.setChecked(activity, ResUtils.getViewId(activity, "pay_type_" + payType.toLowerCase(Locale.US) + "_check", 0), false);
        }
        if (!TextUtils.isEmpty(type)) {
            ViewBinder.setChecked(activity, ResUtils.getViewId(activity, "pay_type_" + type.toLowerCase(Locale.US) + "_check", 0), true);
        }
        if (type == "ALIPAY" || type == "WXPAY") {
            // Card methods show the price with a currency sign, e.g. "￥12.5".
            ViewBinder.setText(self, R.id.pay_price, "￥" + payPrice);
        }
        if (type == "REDMONEY") {
            // Red money shows the same number followed by its unit string, e.g. "12.5" plus the
            // unit.
            ViewBinder.setText(self, R.id.pay_price, payPrice + getString(R.string.pay_type_redmoney_unit));
        }
        if (type == "REDBEAN") {
            // Red bean shows the price times 100, truncated to an int, e.g. "12.5" gives 1250;
            // payPrice must parse as a number here.
            ViewBinder.setText(self, R.id.pay_price, ((int) (Double.parseDouble(payPrice) * 100)) + getString(R.string.pay_type_redbean_unit));
        }
        this.payType = type;
    }


    @Override
    public void onClick(View v) {
        // Ignores clicks that come too fast, so a double tap cannot submit two payments.
        if (RapidClickGuard.isRapidClick()) {
            return;
        }
        // Without a signed-in user, clicks are ignored, including the pay button.
        if (UserManager.getCurrentUser(activity) == null) {
            return;
        }
        if (v.getId() == R.id.pay_type_alipay) {
            selectPayType("ALIPAY");
        }
        if (v.getId() == R.id.pay_type_wxpay) {
            selectPayType("WXPAY");
        }
        if (v.getId() == R.id.pay_type_redmoney) {
            selectPayType("REDMONEY");
        }
        if (v.getId() == R.id.pay_type_redbean) {
            selectPayType("REDBEAN");
        }
        if (v.getId() == R.id.pay_now) {
            // The pay button starts at most one flow, chosen by payType ignoring case; the same
            // order fields are passed to every method.
            if ("ALIPAY".equalsIgnoreCase(payType)) {
                payByAlipay(orderPrefix, orderId, subject, body, payPrice);
            }
            if ("WXPAY".equalsIgnoreCase(payType)) {
                payByWeixin(orderPrefix, orderId, subject, body, payPrice);
            }
            if ("REDMONEY".equalsIgnoreCase(payType)) {
                payByRedMoney(orderPrefix, orderId, subject, body, payPrice);
            }
            if ("REDBEAN".equalsIgnoreCase(payType)) {
                payByRedBean(orderPrefix, orderId, subject, body, payPrice);
            }
        }
    }

    /**
     * Asks the server whether the order is paid, sending payType as well, and closes the screen
     * with RESULT_OK only when the reply code is 0.
     */
    protected void checkPayState() {
        LoadingDialogFragment.newInstance().setTextId(R.string.pay_checking).showDialog(activity);

        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("orderPrefix", "" + orderPrefix);
        params.put("orderId", "" + orderId);
        params.put("subject", "" + subject);
        params.put("body", "" + body);
        params.put("payPrice", "" + payPrice);
        params.put("payType", "" + payType);

        EasyHttp.post(activity).url("/api/pay/payStateCheck").params(params).cacheTime(0).sign(true).timestamp(true).nonce(true).encrypt(true).observeToEasyBase().subscribe(new Consumer<Response2>() {
            @Override
            public void accept(Response2 response) throws Throwable {
                AppCompatBaseDialogFragment.dismissDialog(activity);

                if (response.code == 0) {
                    ToastUtils.showToast(activity, R.string.pay_success);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // Any other code keeps the screen open and shows the server message, so the
                    // user can choose again.
                    ToastUtils.showToast(activity, response.message);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Throwable {
                // Errors are only logged, and the screen stays open.
                AppCompatBaseDialogFragment.dismissDialog(activity);

                AppLog.logError(throwable, throwable.getMessage());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Covers returning from the Weixin app when this activity is resumed; clearing the flag
        // first stops onNewIntent from checking a second time.
        if (waitingForPayResult) {
            waitingForPayResult = false;
            checkPayState();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Covers returning from Weixin by a new intent sent to this activity, with the same
        // run-once flag.
        if (waitingForPayResult) {
            waitingForPayResult = false;
            checkPayState();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the repeating countdown so its io-thread loop does not keep sleeping and touching
        // views after the screen is gone.
        if (expireTimer != null && !expireTimer.isDisposed()) {
            expireTimer.dispose();
        }
    }
}
