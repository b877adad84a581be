/*
 * Drives FeedbackActivity and FeedbackUserListFragment through Robolectric against a fresh
 * ApiServer per test, whose base URL is written to the "base_url" preference before any screen is
 * built. The main test follows one record end to end: consent dialog, tag choice, token login,
 * text, an image from the picker, submit, and the thank-you dialog. It then reads the same record
 * back through the user's list and the image URL that list reports. Server-side records are
 * checked directly through FeedbackRoutes, and tearDown clears the current user so a login cannot
 * leak into the next test.
 */
package cn.drabevex.android.feedback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.ApiServer;
import backend.FeedbackRoutes;
import backend.User;
import cn.drabevex.android.R;
import cn.drabevex.android.user.UserApi;
import cn.drabevex.android.user.UserManager;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.helper.PolicyAgreementUtils;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.http.EasyHttpCookie;
import cn.drabevex.easyandroid.imageselector.ImageSelectorActivity;
import cn.drabevex.muyu.host.Host;
import io.reactivex.rxjava3.schedulers.Schedulers;

/** The feedback form (FeedbackActivity) against the stand-in server, and the user's own list. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    /**
     * Created anew for every test and stopped in tearDown.
     */
    private ApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.bindServices();
        // The base URL is read back from the server, so whatever port start(0) binds is the one
        // the app is pointed at.
        server = new ApiServer().start(0);
        app = RuntimeEnvironment.getApplication();
        // Stored before any activity is built, so no screen starts with another address.
        PreferenceUtils.putString(app, "base_url", server.getBaseUrl());
    }

    @After
    public void tearDown() {
        // Removes the user saved by the token login in the main test, so the next test begins
        // logged out.
        UserManager.clearCurrentUser(app);
        server.stop();
    }

    /** The form, with the consent prompt agreed to and the given tag chosen. */
    private FeedbackActivity openForm(int tagIndex) {
        // setup() takes the activity through create, start and resume; idling the main looper then
        // lets the posted consent dialog appear before it is clicked.
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is taken to be the consent prompt; idling again after its positive
        // button lets the form react before a tag is chosen.
        ShadowDialog.getLatestDialog().findViewById(R.id.easy_dialog_button_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RadioGroup tags = activity.findViewById(R.id.feedback_add_tag);
        // tagIndex counts RadioGroup children from zero, so openForm(1) picks the second tag.
        tags.getChildAt(tagIndex).performClick();
        return activity;
    }

    @Test
    public void typedFeedbackOutlivesARotation() {
        // This test stores the agreement value directly instead of going through openForm, so it
        // never clicks a dialog before typing.
        PolicyAgreementUtils.setPolicyAgreementAllowVercode(app, 1);
        ActivityController<FeedbackActivity> form = Robolectric.buildActivity(FeedbackActivity.class).setup();
        ((EditText) form.get().findViewById(R.id.feedback_add_content)).setText("声音很好");
        // recreate() rebuilds the activity from its saved state, so form.get() afterwards returns
        // the new instance whose field must still hold the text.
        form.recreate();
        assertEquals("声音很好", ((EditText) form.get().findViewById(R.id.feedback_add_content)).getText().toString());
    }

    @Test
    public void feedbackWithTagTextAndImageIsSentAndListedForTheUser() throws Exception {
        FeedbackActivity activity = openForm(1);
        // the test user, logged in by the app's token login from the session an earlier login left
        User user = server.addUser("小沙弥");
        // Both cookies are keyed to the server's base URL, the address tokenLogin sends its
        // request to.
        EasyHttpCookie.setCookie(app, server.getBaseUrl(), "userId", user.userId);
        EasyHttpCookie.setCookie(app, server.getBaseUrl(), "token", user.token);
        UserApi.tokenLogin(activity).subscribeOn(Schedulers.io()).subscribe();
        // Polling until UserManager holds a user makes sure the submit below goes out as this
        // user, which the userId check on the stored record needs.
        Host.waitFor(() -> UserManager.getUser(app, false) != null);

        // Read from the button itself, so the later list check does not depend on the tag wording.
        String tag = ((RadioButton) ((RadioGroup) activity.findViewById(R.id.feedback_add_tag)).getChildAt(1)).getText().toString();
        ((EditText) activity.findViewById(R.id.feedback_add_content)).setText("自动敲击停不下来");
        File shot = new File(app.getCacheDir(), "shot.png");
        // Arbitrary bytes; the last step compares what the reported image URL serves against
        // exactly these.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4};
        Files.write(shot.toPath(), bytes);
        // the "add" cell opens the picker, which hands back the chosen path
        ((RecyclerView) activity.findViewById(R.id.feedback_add_img_recyclerview)).getChildAt(0).performClick();
        // The picker intent is only recorded, not run; receiveResult hands back a one-path list
        // with RESULT_OK as the picker's answer.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(ImageSelectorActivity.KEY_RESULT, new ArrayList<>(Arrays.asList(shot.getPath()))));
        activity.findViewById(R.id.feedback_add_submit).performClick();
        // Polls the latest dialog until its content contains the thanks text, since the submit
        // completes asynchronously.
        Host.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.easy_dialog_content) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.easy_dialog_content)).getText().toString().contains("感谢"));
        // The first stored record must carry the id of the user who was logged in.
        assertEquals(user.userId, FeedbackRoutes.feedback(server).get(0).get("userId"));
        ShadowDialog.getLatestDialog().findViewById(R.id.easy_dialog_button_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the thank-you dialog must finish the form.
        assertTrue(activity.isFinishing());

        // A bare EasyActivity hosts the list fragment; commitNow attaches it synchronously so its
        // RecyclerView can be looked up at once.
        EasyActivity host = Robolectric.buildActivity(EasyActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FeedbackUserListFragment()).commitNow();
        RecyclerView list = host.findViewById(R.id.swipe_target);
        // Waits for both one adapter item and a laid-out child, because getChildAt(0) below needs
        // the row view, not just the data.
        Host.waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() > 0);
        assertEquals(tag, ((TextView) list.getChildAt(0).findViewById(R.id.feedback_user_list_item_tag)).getText().toString());
        assertEquals("自动敲击停不下来", ((TextView) list.getChildAt(0).findViewById(R.id.feedback_user_list_item_content)).getText().toString());
        // Image URLs come from the adapter's item rather than the row view.
        List<String> images = ((FeedbackUserListFragment.FeedbackAdapter) list.getAdapter()).getItem(0).getImages();
        assertEquals(1, images.size());
        try (InputStream in = new URL(images.get(0)).openStream()) {
            // Byte-for-byte equality shows the file came back from the server unchanged.
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void emptyTextGetsTheFormsMessageAndSendsNothing() throws Exception {
        FeedbackActivity activity = openForm(0);
        activity.findViewById(R.id.feedback_add_submit).performClick();
        // Asserted right after the click with no wait, so the empty-text message must be shown
        // synchronously.
        assertEquals(app.getString(R.string.feedback_add_content_hint), ShadowToast.getTextOfLatestToast());
        // time enough for a request that should not have been sent
        long end = System.currentTimeMillis() + 2000;
        // The condition only turns true once the clock passes end, making this a two-second wait
        // in which a wrongly sent request would reach the server.
        Host.waitFor(() -> System.currentTimeMillis() > end);
        // No stored record means the empty form sent nothing.
        assertEquals(0, FeedbackRoutes.feedback(server).size());
    }
}
