/*
 * Shows a partner's commission figures and links to the partner web pages. onViewCreated binds
 * five amount labels and routes every clickable area to onClick. onClick opens a titled URL page
 * built from a fixed path, or starts the invite activity by class name. Each onResume requests
 * partner info again. At partner level 20 or above the labels show the amounts and the partner
 * push topic is subscribed, and at exactly level 20 a dialog leading to a login activity may
 * appear; otherwise the labels fall back to zero. The parent fragment's onResume is then called.
 */
package cn.drabevex.dailycoupon.partner;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.drabevex.android.R;
import cn.drabevex.android.push.PushApi;
import cn.drabevex.android.user.UserManager;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.result.SingleResponse;
import cn.drabevex.easyandroid.dialog.AppCompatBaseDialogFragment;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.helper.AppLog;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.helper.RapidClickGuard;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.res.DrawableUtils;

import io.reactivex.rxjava3.functions.Consumer;

public class DaogouPartnerInfoFragment extends EasyFragment implements View.OnClickListener {
    /**
     * Amount labels bound in onViewCreated and filled by the request made in onResume.
     */
    private TextView todayCommissionText;
    private TextView curMonthCommissionText;
    private TextView lastMonthCommissionText;
    private TextView lastMonthSettlementText;
    private TextView redMoneyText;

    @Override
    public void onClick(View v) {
        // Repeated taps inside the guard window are dropped, and nothing opens without a current
        // user.
        if (RapidClickGuard.isRapidClick()) {
            return;
        }
        if (UserManager.getCurrentUser(activity) == null) {
            return;
        }
        if(v.getId() == R.id.daogou_partner_info_withdraw) {
            EasyTypeAction.startTypeAction(activity, getString(R.string.daogou_partner_info_withdraw), "url", EasyHttp.url(activity, "/daogou/partnerWithdraw").toString());
        }
        // All five summary areas open the same partner page under the same title; only withdraw,
        // orders, fans and invite go elsewhere.
        if (v.getId() == R.id.daogou_partner_info_today_pre_commission_layout) {
            EasyTypeAction.startTypeAction(activity, getString(R.string.daogou_partner_info_title), "url", EasyHttp.url(activity, "/daogou/partner").toString());
        }
        if (v.getId() == R.id.daogou_partner_info_cur_month_pre_commission_layout) {
            EasyTypeAction.startTypeAction(activity, getString(R.string.daogou_partner_info_title), "url", EasyHttp.url(activity, "/daogou/partner").toString());
        }
        if (v.getId() == R.id.daogou_partner_info_last_month_pre_commission_layout) {
            EasyTypeAction.startTypeAction(activity, getString(R.string.daogou_partner_info_title), "url", EasyHttp.url(activity, "/daogou/partner").toString());
        }
        if (v.getId() == R.id.daogou_partner_info_last_month_pre_settlement_layout) {
            EasyTypeAction.startTypeAction(activity, getString(R.string.daogou_partner_info_title), "url", EasyHttp.url(activity, "/daogou/partner").toString());
        }
        if (v.getId() == R.id.daogou_partner_info_money_layout) {
            EasyTypeAction.startTypeAction(activity, getString(R.string.daogou_partner_info_title), "url", EasyHttp.url(activity, "/daogou/partner").toString());
        }
        if (v.getId() == R.id.daogou_partner_info_order_layout) {
            EasyTypeAction.startTypeAction(activity, getString(R.string.daogou_partner_info_order), "url", EasyHttp.url(activity, "/daogou/partnerOrderList").toString());
        }
        if (v.getId() == R.id.daogou_partner_info_fans_layout) {
            EasyTypeAction.startTypeAction(activity, getString(R.string.daogou_partner_info_fans), "url", EasyHttp.url(activity, "/daogou/partnerFansList").toString());
        }
        if (v.getId() == R.id.daogou_partner_info_invite_layout) {
            // Starts the invite screen by its class name string, so renaming that class is not
            // caught at compile time.
            EasyTypeAction.startTypeActionWithArgs(activity, "", "class", "cn.drabevex.dailycoupon.partner.DaogouPartnerInviteActivity", "");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.daogou_partner_info_layout, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isAdded()) {
            // Requested on every resume, so the figures refresh after returning from the pages
            // opened above.
            DaogouPartnerApi.requestPartnerInfo(activity).subscribe(new Consumer<SingleResponse<DaogouPartner>>() {
                @Override
                public void accept(SingleResponse<DaogouPartner> singleResponse) throws Throwable {
                    // Amounts are shown only when the reply succeeded, carries an item and the
                    // stored level is at least 20. For example, level 10 with valid data still
                    // shows zeros.
                    if (singleResponse.code == 0 && singleResponse.item != null && DaogouPartnerSettings.getPartnerLevel(activity) >= 20) {
                        ViewBinder.setText(todayCommissionText, -1, "￥" + singleResponse.item.getTodayPreCommission());
                        ViewBinder.setText(curMonthCommissionText, -1, "￥" + singleResponse.item.getCurMonthPreCommission());
                        ViewBinder.setText(lastMonthCommissionText, -1, "￥" + singleResponse.item.getLastMonthPreCommission());
                        ViewBinder.setText(lastMonthSettlementText, -1, "￥" + singleResponse.item.getLastMonthPreSettlement());
                        // When no user is cached the balance uses 0.0, so it reads with a decimal
                        // place, unlike the zero fallback below.
                        ViewBinder.setText(redMoneyText, -1, "￥" + (UserManager.getUser(activity, false) != null ? UserManager.getUser(activity, false).getRedMoney() : 0.0));
                        // Shown only at exactly level 20 while the stored flag has its default
                        // value 1. Nothing in this fragment changes that flag, so while it stays 1
                        // the dialog comes back on every qualifying resume.
                        if (DaogouPartnerSettings.getPartnerLevel(activity) == 20 && PreferenceUtils.getInt(activity, "show_daogou_partner_relation_apply_dialog", 1) == 1) {
                            AppCompatBaseDialogFragment.dismissDialog(activity);
                            EasyAlertDialogFragment.newInstance()
                                    .setTitleId(R.string.dialog_notice)
                                    .setContentResId(R.string.daogou_partner_relation_dialog_message)
                                    .setPositiveTextId(R.string.daogou_partner_relation_dialog_ok, new EasyAlertDialogFragment.DialogClickListener() {
                                        @Override
                                        public void onButtonClick(EasyAlertDialogFragment dialog, int button) {
                                            // The positive button opens the login activity by
                                            // class name; the negative button has no handler.
                                            EasyTypeAction.startTypeActionWithArgs(activity, "", "class", "cn.drabevex.android.alimama.AliMamaLoginActivity", "");
                                        }
                                    })
                                    .setNegativeTextId(R.string.daogou_partner_relation_dialog_cancel, null)
                                    .showDialog(activity);
                        }
                        // Subscribed again on every qualifying reply, with no callback.
                        PushApi.subscribeTopic(activity, "partner", null);
                    } else {
                        ViewBinder.setText(todayCommissionText, -1, "￥0");
                        ViewBinder.setText(curMonthCommissionText, -1, "￥0");
                        ViewBinder.setText(lastMonthCommissionText, -1, "0");
                        ViewBinder.setText(lastMonthSettlementText, -1, "0");
                        ViewBinder.setText(redMoneyText, -1, "￥0");
                    }
                    // Runs after both branches, so the parent's onResume is called whether or not
                    // partner data came back, but not when the request fails.
                    if (getParentFragment() != null) {
                        getParentFragment().onResume();
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Throwable {
                    // Errors are only logged, and the labels keep whatever they showed before.
                    AppLog.logError(throwable, throwable.getMessage());
                }
            });
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        todayCommissionText = ViewBinder.findView(view, R.id.daogou_partner_info_today_pre_commission);
        curMonthCommissionText = ViewBinder.findView(view, R.id.daogou_partner_info_cur_month_pre_commission);
        lastMonthCommissionText = ViewBinder.findView(view, R.id.daogou_partner_info_last_month_pre_commission);
        lastMonthSettlementText = ViewBinder.findView(view, R.id.daogou_partner_info_last_month_pre_settlement);
        redMoneyText = ViewBinder.findView(view, R.id.daogou_partner_info_red_money);

        // The withdraw button's state drawable is built from the inherited viewBackground and
        // buttonColor strings plus fixed dp sizes. Color.parseColor throws if either string is not
        // a valid colour.
        ViewBinder.setBackground(view, R.id.daogou_partner_info_withdraw, DrawableUtils.createStateDrawable(activity, Color.parseColor(viewBackground), Color.parseColor(viewBackground), Color.parseColor(viewBackground), 0, DimenUtils.dpToPx(activity, 2), Color.parseColor(buttonColor), Color.parseColor(buttonColor), Color.parseColor(buttonColor), 0, DimenUtils.dpToPx(activity, 25), DimenUtils.dpToPx(activity, 25), DimenUtils.dpToPx(activity, 25), DimenUtils.dpToPx(activity, 25)));
        ViewBinder.setOnClickListener(view, R.id.daogou_partner_info_withdraw, this);
        ViewBinder.setOnClickListener(view, R.id.daogou_partner_info_today_pre_commission_layout, this);
        ViewBinder.setOnClickListener(view, R.id.daogou_partner_info_cur_month_pre_commission_layout, this);
        ViewBinder.setOnClickListener(view, R.id.daogou_partner_info_last_month_pre_commission_layout, this);
        ViewBinder.setOnClickListener(view, R.id.daogou_partner_info_last_month_pre_settlement_layout, this);
        ViewBinder.setOnClickListener(view, R.id.daogou_partner_info_money_layout, this);
        ViewBinder.setOnClickListener(view, R.id.daogou_partner_info_order_layout, this);
        ViewBinder.setOnClickListener(view, R.id.daogou_partner_info_fans_layout, this);
        ViewBinder.setOnClickListener(view, R.id.daogou_partner_info_invite_layout, this);

        applyViewBackground(true, DimenUtils.dpToPx(activity, 5), R.id.daogou_partner_info_layout1, R.id.daogou_partner_info_layout2, R.id.daogou_partner_info_layout3);
    }
}
