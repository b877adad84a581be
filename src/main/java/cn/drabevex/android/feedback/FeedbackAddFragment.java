/*
 * Feedback form screen: it builds a title bar, an optional row of tag radio buttons, content and
 * contact fields, a four-column image grid and contact shortcuts, then sends everything through
 * FeedbackApi.submit. The chosen image paths live in selectedImages. onActivityResult appends to
 * that list, the adapter's delete buttons remove from it, and refreshImages mirrors it into the
 * adapter with a trailing empty "add" cell. On first resume, unless the stored policy agreement
 * value is 1, a dialog that cannot be dismissed asks for consent. Agreeing stores 1 and registers
 * push services and notification channels; refusing stores 2 and leaves the screen.
 */
package cn.drabevex.android.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.R;
import cn.drabevex.android.push.PushApi;
import cn.drabevex.easyandroid.AppStatus;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.dialog.AppCompatBaseDialogFragment;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.helper.ExtrasReader;
import cn.drabevex.easyandroid.helper.LocalizedStrings;
import cn.drabevex.easyandroid.helper.PolicyAgreementUtils;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.helper.RapidClickGuard;
import cn.drabevex.easyandroid.helper.ToastUtils;
import cn.drabevex.easyandroid.helper.image.ImageLoader;
import cn.drabevex.easyandroid.location.ClipboardUtils;
import cn.drabevex.easyandroid.location.NotificationUtils;
import cn.drabevex.easyandroid.share.ShareHelper;
import cn.drabevex.easyandroid.helper.text.EmptyCharSequence;
import cn.drabevex.easyandroid.helper.text.TextViewUtil;
import cn.drabevex.easyandroid.result.Response2;
import cn.drabevex.easyandroid.imageselector.ImageSelectorIntentBuilder;
import cn.drabevex.easyandroid.oppopush.OppoPushHelper;
import cn.drabevex.easyandroid.push.PushAgentHelper;
import cn.drabevex.easyandroid.util.umeng.UmengPushHelper;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;

public class FeedbackAddFragment extends EasyFragment implements View.OnClickListener {
    /**
     * Assigned in onViewCreated, and also used by the push registration success callback to add
     * the feedback list entry.
     */
    private TitleBar titleBar;
    private RadioGroup tagGroup;
    private EditText contentEdit, contactEdit;
    /**
     * Value of the "custom" argument, passed unchanged as the last data field of the submit call.
     */
    private String customData;
    private RecyclerView imageRecyclerView;
    /**
     * Paths of the chosen images, capped at four by onActivityResult. Their order is both the grid
     * order and the order sent on submit.
     */
    private ArrayList<String> selectedImages = new ArrayList<>();
    private ImageAdapter imageAdapter;

    /**
     * Seeds empty default arguments so the reads in onViewCreated find a value even when the host
     * sets none. FeedbackActivity's putArgument calls replace these defaults afterwards.
     */
    public FeedbackAddFragment() {
        putArgument("title", "");
        putArgument("content", "");
        putArgument("tag", "");
        putArgument("param", "");
    }

    /**
     * Builds the adapter list from a copy of selectedImages, so the appended placeholder never
     * enters selectedImages itself. Example: two images give ["a","b",""], while four images give
     * only the four paths, so the grid offers no add cell.
     */
    public void refreshImages() {
        if (selectedImages == null) {
            selectedImages = new ArrayList<>();
        }
        ArrayList<String> results = new ArrayList<>();
        results.addAll(selectedImages);
        // An empty entry shows the "add image" cell while fewer than 4 images are selected
        if (results.size() < 4) {
            results.add("");
        }
        imageAdapter.setItems(results, 4);
    }

    @Override
    public void onFirstResume() {
        super.onFirstResume();
        // Any stored value other than 1, including 2 from an earlier refusal, shows the consent
        // dialog again on this fragment's first resume.
        if (PolicyAgreementUtils.getPolicyAgreementAllowVercode(activity) != 1) {
            // The dialog text is the stored "policy_agreement_dialog_tips" preference, falling
            // back to the default login policy message. It is followed by the agree tips and two
            // colored clickable links that open the localized agreement and policy URLs.
            EmptyCharSequence dialogContent = new EmptyCharSequence(TextViewUtil.formatText(activity, PreferenceUtils.getString(activity, "policy_agreement_dialog_tips", activity.getString(R.string.user_login_policy_dialog_message)))).append(activity.getString(R.string.user_login_policy_dialog_agree_tips))
                    .append(activity.getString(R.string.about_agreement), new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.easy_action_color)), new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            EasyTypeAction.startTypeAction(activity, activity.getString(R.string.about_agreement), "url", LocalizedStrings.getLocalizedString(activity, "url_agreement"));
                        }
                    })
                    .append(activity.getString(R.string.user_login_policy_agreement_tips_and)).append(activity.getString(R.string.about_policy), new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.easy_action_color)), new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            EasyTypeAction.startTypeAction(activity, activity.getString(R.string.about_policy), "url", LocalizedStrings.getLocalizedString(activity, "url_policy"));
                        }
                    });
            EasyAlertDialogFragment.newInstance().setTitleId(R.string.dialog_notice).setContent(dialogContent).setPositiveTextId(R.string.user_login_policy_dialog_agree, new EasyAlertDialogFragment.DialogClickListener() {
                @Override
                public void onButtonClick(EasyAlertDialogFragment alertDialog, int which) {
                    // Storing 1 before registering means later visits skip the dialog even if push
                    // registration then fails.
                    PolicyAgreementUtils.setPolicyAgreementAllowVercode(activity, 1);
                    UmengPushHelper.registerPush(activity.getApplicationContext(), new UmengPushHelper.PushCallback() {
                        @Override
                        public void onSuccess() {
                            // Adds the feedback list entry once registration yields a device
                            // token. onViewCreated adds the same entry only when a token already
                            // existed, so this covers the first registration.
                            titleBar.addRightItem(new TitleBar.BaseItem(getString(R.string.feedback_user_list_title)) {
                                @Override
                                public void onItemClick(View v) {
                                    EasyTypeAction.startTypeAction(activity, "", "url", AppStatus.getBaseUrl(activity) + "/feedback/userList?deviceToken=" + UmengPushHelper.getDeviceToken(activity));
                                }
                            });
                        }

                        @Override
                        public void onFailure(String s, String s1) {

                        }
                    });
                    // After Umeng, the other push agents are registered, the default and ".update"
                    // notification channels are created, and the "brand" topic is subscribed.
                    PushAgentHelper.register(activity.getApplicationContext());
                    OppoPushHelper.registerPush(activity.getApplicationContext());
                    NotificationUtils.createNotificationChannel(activity.getApplicationContext(), activity.getPackageName(), activity.getString(R.string.notification_channel_default));
                    NotificationUtils.createNotificationChannel(activity.getApplicationContext(), activity.getPackageName() + ".update", activity.getString(R.string.notification_channel_update));
                    PushApi.subscribeTopic(activity.getApplicationContext(), "brand", null);
                }
            }).setNegativeTextId(R.string.user_login_policy_dialog_not_agree, new EasyAlertDialogFragment.DialogClickListener() {
                @Override
                public void onButtonClick(EasyAlertDialogFragment alertDialog, int which) {
                    // Storing 2 and backing out keeps the form closed to a user who refuses.
                    PolicyAgreementUtils.setPolicyAgreementAllowVercode(activity, 2);
                    activity.onBackPressed();
                }
            }).setDismissable(false).showDialog(activity);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results from the image selector are handled; a cancel or null data
        // leaves the selection as it was.
        if (requestCode == ImageSelectorIntentBuilder.REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            selectedImages.addAll(ImageSelectorIntentBuilder.getResultPaths(data));
            // Trims from the end, so the newest picks beyond four are dropped. With three images
            // already selected and two new paths, the list reaches five and the last added path is
            // removed.
            while (selectedImages.size() > 4) {
                selectedImages.remove(selectedImages.size() - 1);
            }
            refreshImages();
        }
    }

    @Override
    public void onClick(View v) {
        // Checks run in this order: a tag (only when the tag group is visible), then non-empty
        // content. Contact info and images are optional.
        if (v.getId() == R.id.feedback_add_submit) {
            // When tags are shown, a tag must be chosen before the content is checked.
            if (tagGroup.getVisibility() == View.VISIBLE && tagGroup.getCheckedRadioButtonId() < 0) {
                ToastUtils.showToast(activity, R.string.feedback_add_tag_hint);
                return;
            }
            String content = contentEdit.getText().toString();
            if (TextUtils.isEmpty(content)) {
                ToastUtils.showToast(activity, R.string.feedback_add_content_hint);
                return;
            }
            String tag = "";
            // The tag is the checked button's label text, or empty when the tags are hidden or
            // none is checked.
            if (tagGroup.getCheckedRadioButtonId() >= 0) {
                RadioButton radioButton = ViewBinder.findView(tagGroup, tagGroup.getCheckedRadioButtonId());
                tag = radioButton.getText().toString();
            }
            // The loading dialog stays up until the response callback dismisses it as its first
            // step.
            LoadingDialogFragment.newInstance().setTextId(R.string.tips_submitting).showDialog(activity);
            // The device token sent here may be empty if push was never registered, since
            // onViewCreated treats an empty token as a possible case.
            FeedbackApi.submit(activity, "", UmengPushHelper.getDeviceToken(activity.getApplicationContext()), contentEdit.getText().toString(), selectedImages, contactEdit.getText().toString(), tag, customData, new Consumer<Response2>() {
                @Override
                public void accept(Response2 response2) throws Throwable {
                    AppCompatBaseDialogFragment.dismissDialog(activity);
                    // Code 0 means success: the server message is shown in an alert whose OK
                    // button returns RESULT_OK to the caller and closes the activity. Any other
                    // code shows the message as a toast and keeps the form filled, so the user can
                    // retry.
                    if (response2.code == 0) {
                        EasyAlertDialogFragment.newInstance().setTitleId(R.string.dialog_notice).setContent(response2.message)
                                .setPositiveTextId(android.R.string.ok, new EasyAlertDialogFragment.DialogClickListener() {
                                    @Override
                                    public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                                        activity.setResult(Activity.RESULT_OK);
                                        activity.finish();
                                    }
                                }).showDialog(activity);
                    }
                    if (response2.code != 0) {
                        ToastUtils.showToast(activity, response2.message);
                    }
                }
            });
        } else if (v.getId() == R.id.feedback_add_phone) {
            // Dials through a "tel:" URI built from the localized "phone_number" string.
            // onViewCreated shows this button only when that string is non-empty.
            EasyTypeAction.startTypeAction(activity, "", "action", "tel:" + LocalizedStrings.getLocalizedString(activity, "phone_number"));
        } else if (v.getId() == R.id.feedback_add_weixin) {
            final String weixinName = LocalizedStrings.getLocalizedString(activity, "weixin_name");
            // Copies the localized Weixin name to the clipboard first. Only when the copy reports
            // status 1 with non-empty data does it try to open Weixin, then toasts whether the
            // name was copied or the app is missing.
            ClipboardUtils.copyText(activity, weixinName, new ClipboardUtils.ClipboardCallback<CharSequence>() {
                @Override
                public void onResult(int status, CharSequence data) {
                    if (status == 1 && !TextUtils.isEmpty(data)) {
                        if (ShareHelper.openWeixin(activity, weixinName)) {
                            ToastUtils.showToast(activity, R.string.tips_weixin_copyed);
                        } else {
                            ToastUtils.showToast(activity, R.string.social_weixin_not_install);
                        }
                    }
                }
            });
        } else if (v.getId() == R.id.feedback_add_weibo) {
            // A false result from ShareHelper is reported to the user as the app not being
            // installed; the QQ group button below works the same way.
            if (!ShareHelper.openWeiboProfile(activity, null)) {
                ToastUtils.showToast(activity, R.string.social_weibo_not_install);
            }
        } else if (v.getId() == R.id.feedback_add_qq_group) {
            if (!ShareHelper.openQQGroup(activity, null)) {
                ToastUtils.showToast(activity, R.string.social_qq_not_install);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.feedback_add_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads the arguments set by the constructor or the host; an empty title falls back to the
        // feedback settings string.
        customData = ExtrasReader.getStringFromBundle(getArguments(), "custom", "");
        String title = ExtrasReader.getStringFromBundle(getArguments(), "title", "");
        titleBar = ViewBinder.findView(view, R.id.titlebar);
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.setting_feedback);
        }
        titleBar.setTitle(title);
        titleBar.addLeftItem(new TitleBar.BackItem(activity));
        // The feedback list entry is added only when a device token exists. It opens the base
        // URL's /feedback/userList page with that token as a query parameter.
        String deviceToken = UmengPushHelper.getDeviceToken(activity);
        if (!TextUtils.isEmpty(deviceToken)) {
            titleBar.addRightItem(new TitleBar.BaseItem(getString(R.string.feedback_user_list_title)) {
                @Override
                public void onItemClick(View v) {
                    EasyTypeAction.startTypeAction(activity, "", "url", AppStatus.getBaseUrl(activity) + "/feedback/userList?deviceToken=" + deviceToken);
                }
            });
        }
        tagGroup = ViewBinder.findView(view, R.id.feedback_add_tag);
        // Tags come from a semicolon-separated localized template. An empty template hides the
        // group and its heading, which also makes a tag optional on submit.
        String tags = LocalizedStrings.getLocalizedString(activity, "feedback_tags_template");
        if (TextUtils.isEmpty(tags)) {
            tagGroup.setVisibility(View.GONE);
            ViewBinder.setVisibility(view, R.id.feedback_add_tag_title, View.GONE);
        } else {
            tagGroup.setVisibility(View.VISIBLE);
            ViewBinder.setVisibility(view, R.id.feedback_add_tag_title, View.VISIBLE);
            // Example: template "Bug;Idea" with tag "Crash" becomes "Crash;Bug;Idea", and the
            // "Crash" button is checked. The test is a substring check on the whole template
            // string, and an empty defTag is always contained, so in that case nothing is
            // prepended.
            String defTag = ExtrasReader.getStringFromBundle(getArguments(), "tag", "");
            if (!tags.contains(defTag)) {
                tags = defTag + ";" + tags;
            }
            String[] tagsArray = tags.split(";");
            for (String string : tagsArray) {
                // Empty segments from doubled or trailing semicolons are skipped.
                if (!TextUtils.isEmpty(string)) {
                    RadioButton radioButton = (RadioButton) LayoutInflater.from(activity).inflate(R.layout.feedback_add_radio_button_layout, tagGroup, false);
                    ViewBinder.setText(radioButton, -1, string);
                    tagGroup.addView(radioButton);
                    if (TextUtils.equals(defTag, string)) {
                        radioButton.setChecked(true);
                    }
                }
            }
        }
        contentEdit = ViewBinder.findView(view, R.id.feedback_add_content);
        // Pre-fills the content field from the "content" argument so a caller can supply draft
        // text.
        contentEdit.setText(ExtrasReader.getStringFromBundle(getArguments(), "content", ""));
        contactEdit = ViewBinder.findView(view, R.id.feedback_add_contact_info);
        ViewBinder.setOnClickListener(view, R.id.feedback_add_submit, this);
        imageAdapter = new ImageAdapter(activity);
        imageRecyclerView = ViewBinder.findView(view, R.id.feedback_add_img_recyclerview);
        // Four columns match the four-image cap, so the full selection, or three images plus the
        // add cell, fit in one row.
        imageRecyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
        imageRecyclerView.setNestedScrollingEnabled(false);
        imageRecyclerView.setAdapter(imageAdapter);
        refreshImages();
        // The image title and grid are hidden when AppStatus reports restricted mode.
        ViewBinder.setVisible(view, R.id.feedback_add_img_title, !AppStatus.isRestrictedMode(activity));
        ViewBinder.setVisible(view, R.id.feedback_add_img_recyclerview, !AppStatus.isRestrictedMode(activity));
        // Each contact shortcut is shown only when its localized value is non-empty, and all four
        // route to onClick.
        ViewBinder.setVisible(view, R.id.feedback_add_phone, !TextUtils.isEmpty(LocalizedStrings.getLocalizedString(activity, "phone_number")));
        ViewBinder.setOnClickListener(view, R.id.feedback_add_phone, this);
        ViewBinder.setVisible(view, R.id.feedback_add_weixin, !TextUtils.isEmpty(LocalizedStrings.getLocalizedString(activity, "weixin_name")));
        ViewBinder.setOnClickListener(view, R.id.feedback_add_weixin, this);
        ViewBinder.setVisible(view, R.id.feedback_add_weibo, !TextUtils.isEmpty(LocalizedStrings.getLocalizedString(activity, "weibo_name")));
        ViewBinder.setOnClickListener(view, R.id.feedback_add_weibo, this);
        ViewBinder.setVisible(view, R.id.feedback_add_qq_group, !TextUtils.isEmpty(LocalizedStrings.getLocalizedString(activity, "qq_group_number")));
        ViewBinder.setOnClickListener(view, R.id.feedback_add_qq_group, this);
    }

    /**
     * Grid adapter over the list built by refreshImages: an empty string renders the add
     * placeholder, and a path renders the image plus a delete button.
     */
    class ImageAdapter extends CommonAdapter<String> {
        public ImageAdapter(EasyActivity activity) {
            super(activity, R.layout.circle_post_add_image_item);
        }

        @Override
        public void convert(ViewHolder holder, final String imagePath, int position) {
            if (imagePath != null) {
                // Tapping any cell, placeholder or image, opens the selector in pick mode, and the
                // rapid click guard drops repeated taps. The selector's results are handled in
                // onActivityResult.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (RapidClickGuard.isRapidClick()) {
                            return;
                        }
                        ImageSelectorIntentBuilder.create().setPickMode(true).start(activity);
                    }
                });
                if (TextUtils.isEmpty(imagePath)) {
                    ((ImageView) holder.getView(R.id.circle_post_add_image_item)).setImageResource(R.drawable.circle_post_add_image);
                    holder.setVisible(R.id.circle_post_add_image_item_delete, false);
                } else {
                    ImageLoader.with(activity).load(imagePath).into((ImageView) holder.getView(R.id.circle_post_add_image_item));
                    holder.setVisible(R.id.circle_post_add_image_item_delete, true);
                    holder.setOnClickListener(R.id.circle_post_add_image_item_delete, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (RapidClickGuard.isRapidClick()) {
                                return;
                            }
                            // Removes by value, so if a path appears twice the first equal entry
                            // goes. refreshImages then rebuilds the grid and restores the add cell
                            // when fewer than four images remain.
                            selectedImages.remove(imagePath);
                            refreshImages();
                        }
                    });
                }
            }
        }
    }

}
