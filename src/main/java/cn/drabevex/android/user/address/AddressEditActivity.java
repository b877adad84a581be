/*
 * Screen for adding, editing or deleting an address of one of two kinds. With addressType 1 it
 * shows receiver, phone and area fields; with any other value it shows only title and detail.
 * onCreate reads an optional address JSON extra. When the extra is present, the form is filled,
 * the type comes from the address and a delete item is added; otherwise addressType comes from the
 * intent. onConfirmClick validates, then calls AddressApi update or add depending on whether the
 * address has an id. Every response, including errors wrapped as code -1, ends in
 * handleSubmitResult.
 */
package cn.drabevex.android.user.address;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.dialog.AppCompatBaseDialogFragment;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.result.Response2;
import cn.drabevex.easyandroid.helper.AppLog;
import cn.drabevex.easyandroid.helper.ExtrasReader;
import cn.drabevex.easyandroid.helper.RapidClickGuard;
import cn.drabevex.easyandroid.helper.ToastUtils;
import cn.drabevex.easyandroid.location.ActivityUtils;
import cn.drabevex.easyandroid.helper.json.JsonUtils;
import cn.drabevex.easyandroid.helper.verify.PhoneUtils;
import cn.drabevex.easyandroid.util.umeng.UmengAnalytics;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.functions.Consumer;

public class AddressEditActivity extends EasyActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private EditText titleEdit;
    private EditText receiverEdit;
    private EditText phoneEdit;
    private TextView chooseAreaText;
    private TextView addressTitleText;
    private EditText addressDetailEdit;
    private View receiverLayout;
    private View phoneLayout;
    private View chooseAreaLayout;

    /**
     * Fixed in onCreate and read by onConfirmClick: 1 selects the receiver/phone/area form and its
     * checks, and any other value selects the detail-only form.
     */
    private int addressType;
    /**
     * Null in add mode. When set, a non-empty address id makes confirm send an update instead of
     * an add.
     */
    private Address address;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 20022 must match the request code used in onChooseAreaClick. The three extras are joined
        // by single spaces, and onConfirmClick later splits on spaces to get province, city and
        // district back.
        if (requestCode == 20022 && resultCode == Activity.RESULT_OK) {
            chooseAreaText.setText(data.getStringExtra("province") + " " + data.getStringExtra("city") + " " + data.getStringExtra("district"));
        }
    }

    public void onChooseAreaClick(View view) {
        UmengAnalytics.onEventWithTag(activity,"ADDRESS_EDIT","ADDRESS_EDIT_CHOOSE_AREA");
        // The area picker is started by class name through the "class" type, with 20022 as the
        // request code.
        EasyTypeAction.startTypeActionForResult(activity, "", "class", "cn.drabevex.android.choosearea.ChooseAreaActivity", "", 20022);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are ignored for both buttons, so confirm cannot submit twice from a
        // double tap.
        if (RapidClickGuard.isRapidClick()) {
            return;
        }
        if (v.getId() == R.id.address_edit_confirm) {
            onConfirmClick(v);
        } else if (v.getId() == R.id.address_edit_choose_area) {
            onChooseAreaClick(v);
        }
    }

    public void onConfirmClick(View view) {
        UmengAnalytics.onEventWithTag(activity,"ADDRESS_EDIT","ADDRESS_EDIT_CONFIRM");
        final String titleName = titleEdit.getText().toString();
        final String receiverName = receiverEdit.getText().toString();
        final String receiverPhone = phoneEdit.getText().toString();
        final String chooseAreaString = chooseAreaText.getText().toString();
        final String addressDetail = addressDetailEdit.getText().toString();
        // For type 1, checks run in order: receiver, phone, area, detail, then phone format. The
        // first failure sets an error on that field, focuses it and stops, so one tap shows at
        // most one error.
        if(addressType == 1) {
            if (TextUtils.isEmpty(receiverName)) {
                receiverEdit.setError(getString(R.string.address_edit_tips_input_recevier));
                receiverEdit.requestFocus();
            } else if (TextUtils.isEmpty(receiverPhone)) {
                phoneEdit.setError(getString(R.string.address_edit_tips_input_phone));
                phoneEdit.requestFocus();
            } else if (TextUtils.isEmpty(chooseAreaString)) {
                chooseAreaText.setError(getString(R.string.address_edit_tips_input_choose_area));
                chooseAreaText.requestFocus();
            } else if (TextUtils.isEmpty(addressDetail)) {
                addressDetailEdit.setError(getString(R.string.address_edit_address_detail_hint));
                addressDetailEdit.requestFocus();
            } else if (!PhoneUtils.isPhoneNumber(receiverPhone)) {
                phoneEdit.setError(getString(R.string.address_edit_tips_input_phone_match));
                phoneEdit.requestFocus();
            } else {
                // Indexes 0 to 2 below need at least three space-separated parts. For example,
                // "Guangdong Shenzhen Nanshan" gives province Guangdong, city Shenzhen and
                // district Nanshan.
                final String[] chooseArea = chooseAreaString.split(" ");
                // The loading dialog stays up until handleSubmitResult dismisses it on success or
                // failure.
                LoadingDialogFragment.newInstance().setTextId(R.string.tips_submitting).showDialog(activity);

                if(address != null && !TextUtils.isEmpty(address.getAddressId())) {
                    // Update sends the existing id and does not pass addressType; only the add
                    // call below sends the type.
                    AddressApi.updateAddress(activity, address.getAddressId(), titleName, receiverName, receiverPhone, chooseArea[0], chooseArea[1], chooseArea[2], addressDetail)
                            .observeToEasyBase().subscribe(new Consumer<Response2>() {
                        @Override
                        public void accept(@NonNull Response2 response2) throws Throwable {
                            handleSubmitResult(response2);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Throwable {
                            // A failed request is wrapped as code -1 with the throwable's message,
                            // so the dialog is dismissed on the same path as a server response.
                            handleSubmitResult(new Response2(-1, throwable.getMessage()));
                        }
                    });
                } else {
                    AddressApi.addAddress(activity, addressType, titleName, receiverName, receiverPhone, chooseArea[0], chooseArea[1], chooseArea[2], addressDetail)
                            .observeToEasyBase().subscribe(new Consumer<Response2>() {
                        @Override
                        public void accept(@NonNull Response2 response2) throws Throwable {
                            handleSubmitResult(response2);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Throwable {
                            handleSubmitResult(new Response2(-1, throwable.getMessage()));
                        }
                    });
                }
            }
        } else {
            // In the detail-only form, the other inputs are hidden, so detail is the only required
            // field and a missing value is reported by toast instead of a field error.
            if (TextUtils.isEmpty(addressDetail)) {
                ToastUtils.showToast(activity, R.string.address_edit_address_detail_virual_hint);
            } else {
                LoadingDialogFragment.newInstance().setTextId(R.string.tips_submitting).showDialog(activity);
                if (address != null && !TextUtils.isEmpty(address.getAddressId())) {
                    // Receiver, phone, province, city and district are sent as empty strings for
                    // this kind of address.
                    AddressApi.updateAddress(activity, address.getAddressId(), titleName, "", "", "", "", "", addressDetail)
                            .observeToEasyBase().subscribe(new Consumer<Response2>() {
                        @Override
                        public void accept(@NonNull Response2 response2) throws Throwable {
                            handleSubmitResult(response2);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Throwable {
                            handleSubmitResult(new Response2(-1, throwable.getMessage()));
                        }
                    });
                } else {
                    // Adding sends the current addressType, which came from the intent because no
                    // address was loaded.
                    AddressApi.addAddress(activity, addressType, titleName, "", "", "", "", "", addressDetail)
                            .observeToEasyBase().subscribe(new Consumer<Response2>() {
                        @Override
                        public void accept(@NonNull Response2 response2) throws Throwable {
                            handleSubmitResult(response2);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Throwable {
                            handleSubmitResult(new Response2(-1, throwable.getMessage()));
                        }
                    });
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The address is parsed before setContentView, because the branches below that fill the
        // form depend on whether it is null.
        String addressJson = ExtrasReader.getStringFromIntent(getIntent(), "address", "");
        if(!TextUtils.isEmpty(addressJson)) {
            address = JsonUtils.fromJson(addressJson, Address.class);
        }

        setContentView(R.layout.address_edit_activity);

        titleBar = ViewBinder.findView(self, R.id.titlebar);
        titleEdit = ViewBinder.findView(self, R.id.address_edit_title);
        receiverEdit = ViewBinder.findView(self, R.id.address_edit_receiver);
        phoneEdit = ViewBinder.findView(self, R.id.address_edit_phone);
        chooseAreaText = ViewBinder.findView(self, R.id.address_edit_choose_area);
        addressTitleText = ViewBinder.findView(self, R.id.address_edit_address_title);
        addressDetailEdit = ViewBinder.findView(self, R.id.address_edit_address_detail);
        receiverLayout = ViewBinder.findView(self, R.id.address_edit_receiver_layout);
        phoneLayout = ViewBinder.findView(self, R.id.address_edit_phone_layout);
        chooseAreaLayout = ViewBinder.findView(self, R.id.address_edit_choose_area_layout);

        // Both clicks go to this activity's onClick, which applies the rapid-click guard before
        // dispatching by view id.
        ViewBinder.setOnClickListener(self, R.id.address_edit_choose_area, this);
        ViewBinder.setOnClickListener(self, R.id.address_edit_confirm, this);

        if(address != null) {
            // In edit mode, the type always comes from the stored address, and an addressType
            // extra is not read.
            addressType = address.getAddressType();
            titleBar.setTitle(R.string.address_edit_update_title);

            receiverEdit.setText(address.getName() + "");
            phoneEdit.setText(address.getPhone() + "");
            // The area is rebuilt in the same space-separated form that onConfirmClick splits into
            // three parts.
            chooseAreaText.setText(address.getProvince() + " " + address.getCity() + " " + address.getDistrict());
            addressDetailEdit.setText(address.getAddress()+ "");
            // An empty stored title is replaced by a default text chosen by type; otherwise the
            // stored title is kept.
            if(addressType == 1){
                titleEdit.setText(TextUtils.isEmpty(address.getTitle())?"实物地址":address.getTitle() + "");
            } else {
                titleEdit.setText(TextUtils.isEmpty(address.getTitle())?"虚拟账号":address.getTitle() + "");
            }

            // The delete item exists only in edit mode. Its result goes through
            // handleSubmitResult, so a successful delete also closes the screen with RESULT_OK.
            titleBar.addRightItem(new TitleBar.BaseItem(getString(R.string.button_delete)) {
                @Override
                public void onItemClick(View v) {
                    LoadingDialogFragment.newInstance().setTextId(R.string.tips_deleting).showDialog(AddressEditActivity.this.activity);
                    AddressApi.deleteAddress(AddressEditActivity.this.activity, address.getAddressId()).observeToEasyBase().subscribe(new Consumer<Response2>() {
                        @Override
                        public void accept(@NonNull Response2 response2) throws Throwable {
                            handleSubmitResult(response2);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Throwable {
                            handleSubmitResult(new Response2(-1, throwable.getMessage()));
                        }
                    });
                }
            });
        } else {
            // With no addressType extra, the screen defaults to type 1, the form with receiver,
            // phone and area.
            addressType = ExtrasReader.getIntFromIntent(getIntent(), "addressType", 1);

            titleBar.setTitle(R.string.address_edit_add_title);
            if(addressType == 1){
                titleEdit.setText("实物地址");
            } else {
                titleEdit.setText("虚拟账号");
            }
        }

        // Labels and field visibility are set after both branches, once addressType is settled for
        // either mode.
        if(addressType == 1) {
            addressTitleText.setText(R.string.address_edit_address_detail);
            addressDetailEdit.setHint(R.string.address_edit_address_detail_hint);

            receiverLayout.setVisibility(View.VISIBLE);
            phoneLayout.setVisibility(View.VISIBLE);
            chooseAreaLayout.setVisibility(View.VISIBLE);
        } else {
            addressTitleText.setText(R.string.address_edit_address_detail_virual);
            addressDetailEdit.setHint(R.string.address_edit_address_detail_virual_hint);

            receiverLayout.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.GONE);
            chooseAreaLayout.setVisibility(View.GONE);
        }

        titleBar.addLeftItem(new TitleBar.BackItem(activity));
    }

    /**
     * Ignores results that arrive after the activity has finished. Otherwise it dismisses the
     * loading dialog; code 0 shows the message, sets RESULT_OK and closes the screen. Any other
     * code only logs the message, leaving the form open so the user can try again.
     */
    public void handleSubmitResult(Response2 response2) {
        if(ActivityUtils.isActivityFinished(activity)){
            return;
        }
        AppCompatBaseDialogFragment.dismissDialog(activity);
        if (response2.code == 0) {
            ToastUtils.showToast(activity, response2.message + "");
            setResult(Activity.RESULT_OK);
            this.finish();
        } else {
            AppLog.logDebug(response2.message + "");
        }
    }
}
