/*
 * Walks the account screens through Robolectric against an ApiServer whose users and PINs the test
 * reads and changes directly. Screens are driven by small helpers: type sets a TextView, click
 * resets RapidClickGuard.lastClickTime and idles the main looper, and waitForToast or Host.waitFor
 * polls for an outcome. A login comes either from a screen or from logIn, which saves the server's
 * User record into UserManager. The current user is cleared both before and after every test, so
 * none starts with a login left by another.
 */
package cn.drabevex.android.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.ApiServer;
import backend.User;
import backend.UserRoutes;
import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.helper.RapidClickGuard;
import cn.drabevex.easyandroid.helper.json.JsonUtils;
import cn.drabevex.muyu.host.Host;

/** The account screens against the backend stand-in: sign-up, PIN, login, profile, password, deletion. */
@RunWith(RobolectricTestRunner.class)
public class UserAccountTest {
    private ApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.bindServices();
        server = new ApiServer().start(0);
        app = RuntimeEnvironment.getApplication();
        PreferenceUtils.putString(app, "base_url", server.getBaseUrl());
        // Cleared here as well as in tearDown, so a user saved before this test class ran is gone
        // before any screen starts.
        UserManager.clearCurrentUser(app);
    }

    @After
    public void tearDown() {
        UserManager.clearCurrentUser(app);
        server.stop();
    }

    @Test
    public void signUpWithAPinLogOutAndLogInWithThePassword() {
        UserPhoneSignUpActivity signUp = Robolectric.buildActivity(UserPhoneSignUpActivity.class).setup().get();
        // requestPin returns the code the server generated for this phone.
        String pin = requestPin(signUp, "13800138000");
        type(signUp, R.id.user_pin_get_pwd, "muyu-2024");
        // Picks a code certain to differ from the real one: a real PIN of "000000" gets "111111",
        // any other PIN gets "000000".
        type(signUp, R.id.user_pin_get_code, pin.equals("000000") ? "111111" : "000000");
        click(signUp, R.id.user_pin_get_submit);
        waitForToast("验证码错误或已过期");
        type(signUp, R.id.user_pin_get_code, pin);
        click(signUp, R.id.user_pin_get_submit);
        // The sign-up screen finishing is the signal that the PIN was accepted and the user saved.
        Host.waitFor(signUp::isFinishing);
        UserBase user = UserManager.getUser(app, false);
        assertEquals("13800138000", user.getPhone());
        // The server's lpwd field must read "1" for the account after a sign-up that set a
        // password.
        assertEquals("1", server.users().get(user.getUserId()).lpwd);

        UserAccountSettingActivity settings = Robolectric.buildActivity(UserAccountSettingActivity.class).setup().get();
        click(settings, R.id.user_account_setting_logout);
        // Confirms the dialog opened by the logout click.
        clickInDialog(R.id.easy_dialog_button_positive);
        Host.waitFor(settings::isFinishing);
        assertNull(UserManager.getUser(app, false));
        // Logout must also change the token on the server, not just clear the local user.
        assertNotEquals(user.getToken(), server.users().get(user.getUserId()).token);

        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        type(login, R.id.login_input_account, "13800138000");
        // The first attempt has both a wrong password and no policy tick; the policy check answers
        // first, with a dialog.
        type(login, R.id.login_input_lpwd, "muyu-2025");
        click(login, R.id.user_login_btn);
        assertEquals(app.getString(R.string.user_login_policy_agreement_tips_error), dialogText(R.id.easy_dialog_content));
        // With the agreement ticked, the wrong password reaches the server and gets its error
        // toast, and the screen stays open.
        click(login, R.id.user_login_policy_agreement_layout);
        click(login, R.id.user_login_btn);
        waitForToast("账号或密码错误");
        assertFalse(login.isFinishing());
        type(login, R.id.login_input_lpwd, "muyu-2024");
        click(login, R.id.user_login_btn);
        Host.waitFor(login::isFinishing);
        // A successful login finishes with RESULT_OK for the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(user.getUserId(), UserManager.getUser(app, false).getUserId());
    }

    @Test
    public void theAccountHistoryKeepsAnAccountThatEndsAnother() {
        UserManager.saveInputIdList(app, "11");
        UserManager.saveInputIdList(app, "1");
        // "11" is saved before "1"; the newer entry comes first and does not replace "11" even
        // though "11" ends with "1", giving ["1", "11"].
        assertEquals(Arrays.asList("1", "11"), UserManager.getInputIdList(app));
    }

    @Test
    public void resetThePasswordByPin() {
        User member = server.addUser("木鱼");
        // The phone is set straight on the server's record, with no sign-up.
        member.phone = "13900139000";
        UserLoginPwdResetActivity reset = Robolectric.buildActivity(UserLoginPwdResetActivity.class).setup().get();
        // One digit off the member's number and unknown to the server, so the PIN request is
        // refused with a toast.
        type(reset, R.id.user_pin_get_phone, "13900139001");
        click(reset, R.id.user_pin_get_btn);
        waitForToast("该手机号未注册");

        // requestPin runs while the arguments are built, so the PIN is fetched and typed before
        // the new password.
        type(reset, R.id.user_pin_get_code, requestPin(reset, member.phone));
        type(reset, R.id.user_pin_get_pwd, "reset-pass-1");
        click(reset, R.id.user_pin_get_submit);
        Host.waitFor(reset::isFinishing);
        // A finished reset also leaves the member logged in on the device.
        assertEquals(member.userId, UserManager.getUser(app, false).getUserId());
        // A fresh password login must answer code 0; -1 is the fallback when no code field is
        // present.
        assertEquals(0, JsonUtils.getInt(passwordLogin(member.phone, "reset-pass-1"), "code", -1));
    }

    @Test
    public void bindAPhone() {
        // Another user already owns this number, so the bind screen must refuse it.
        server.addUser("邻居").phone = "13600136000";
        // logIn returns its argument, so member is the server's live User object, whose phone
        // field is asserted below.
        User member = logIn(server.addUser("木鱼"));
        UserPhoneBindActivity bind = Robolectric.buildActivity(UserPhoneBindActivity.class).setup().get();
        type(bind, R.id.user_pin_get_phone, "13600136000");
        click(bind, R.id.user_pin_get_btn);
        waitForToast("该手机号已绑定其他账号");

        type(bind, R.id.user_pin_get_code, requestPin(bind, "13700137000"));
        type(bind, R.id.user_pin_get_pwd, "bind-pass-1");
        click(bind, R.id.user_pin_get_submit);
        Host.waitFor(bind::isFinishing);
        // Checked first on the server's object, then on the app's stored copy.
        assertEquals("13700137000", member.phone);
        assertEquals("13700137000", UserManager.getUser(app, false).getPhone());
        assertEquals(0, JsonUtils.getInt(passwordLogin("13700137000", "bind-pass-1"), "code", -1));
    }

    @Test
    public void editNicknameAndGenderAndSeeThemAfterATokenLogin() {
        User member = server.addUser("木鱼");
        logIn(member);
        // Kept so an out-of-date copy can be put back later.
        UserBase before = UserManager.getUser(app, false);
        UserBaseInfoActivity info = Robolectric.buildActivity(UserBaseInfoActivity.class).setup().get();

        click(info, R.id.user_info_nick_name_layout);
        Intent editNickname = shadowOf(info).getNextStartedActivity();
        // The editor is built from the intent the info screen started, so it receives the same
        // extras.
        UserBaseInfoUpdateActivity editor = Robolectric.buildActivity(UserBaseInfoUpdateActivity.class, editNickname).setup().get();
        type(editor, R.id.input_value, "敲木鱼的人");
        click(editor, R.id.input_submit);
        Host.waitFor(editor::isFinishing);

        click(info, R.id.user_info_gender_layout);
        LinearLayout genders = ShadowDialog.getLatestDialog().findViewById(R.id.easy_dialog_content_layout);
        // Picks the last entry in the gender dialog; the wait then holds until the server's gender
        // field becomes 2.
        genders.getChildAt(genders.getChildCount() - 1).performClick();
        Host.waitFor(() -> member.gender == 2);

        // a stale copy on the device; the token login brings the server's record
        UserManager.saveCurrentUser(app, before);
        // onRefresh is called directly; the wait below holds until the server's nickname replaces
        // the stale one on screen.
        info.onRefresh();
        Host.waitFor(() -> "敲木鱼的人".equals(text(info, R.id.user_info_nick_name)));
        assertEquals(app.getString(R.string.user_info_gender_2), text(info, R.id.user_info_gender));
    }

    @Test
    public void changeThePassword() {
        User member = server.addUser("木鱼");
        member.phone = "13500135000";
        logIn(member);
        // Gives the member a first password with an empty old one; executeToJson returns the
        // server's answer directly to the test.
        assertEquals(0, JsonUtils.getInt(UserApi.updatePassword(app, "", "old-pass-1").executeToJson(), "code", -1));
        logIn(member);
        UserLoginPwdUpdateActivity update = Robolectric.buildActivity(UserLoginPwdUpdateActivity.class).setup().get();
        type(update, R.id.user_login_pwd_update_oldpwd, "not-the-old");
        type(update, R.id.user_login_pwd_update_newpwd, "new-pass-2");
        click(update, R.id.user_login_pwd_update_submit);
        // A wrong old password gets the error toast, and the screen stays up for the retry below.
        waitForToast("原密码错误");
        type(update, R.id.user_login_pwd_update_oldpwd, "old-pass-1");
        click(update, R.id.user_login_pwd_update_submit);
        Host.waitFor(update::isFinishing);
        assertEquals(0, JsonUtils.getInt(passwordLogin(member.phone, "new-pass-2"), "code", -1));
        // The old password must now fail with the same message as any wrong login.
        assertEquals("账号或密码错误", JsonUtils.getString(passwordLogin(member.phone, "old-pass-1"), "message", ""));
    }

    @Test
    public void deleteTheAccount() {
        User member = logIn(server.addUser("木鱼"));
        UserDestroyActivity destroy = Robolectric.buildActivity(UserDestroyActivity.class).setup().get();
        // The warning text must name the account by its user id.
        assertTrue(text(destroy, R.id.user_destory_tips).contains(member.userId));
        click(destroy, R.id.user_destory_submit);
        clickInDialog(R.id.easy_dialog_button_positive);
        Host.waitFor(destroy::isFinishing);
        // Deletion must remove the server record, clear the local user and finish with RESULT_OK.
        assertFalse(server.users().containsKey(member.userId));
        assertNull(UserManager.getUser(app, false));
        assertEquals(Activity.RESULT_OK, shadowOf(destroy).getResultCode());
    }

    @Test
    public void theLoginScreenOpensWhenAJobNeedsAUserAndNoneIsLoggedIn() {
        UserBaseInfoActivity info = Robolectric.buildActivity(UserBaseInfoActivity.class).setup().get();
        // With no user saved, the info screen finishes during setup and starts the login screen
        // instead.
        assertTrue(info.isFinishing());
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
        // Built from that exact intent, so whatever extras the info screen added still leave the
        // login button visible.
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.user_login_btn).getVisibility());
    }

    /* ---- helpers ---- */

    /** The app stores the server's record as its login, as a login answer does. */
    private User logIn(User user) {
        // Round-trips the server's User through Gson into UserBase, so fields with matching JSON
        // names carry over as they would from a login answer.
        UserManager.saveCurrentUser(app, JsonUtils.fromJsonString(new Gson().toJson(user), UserBase.class));
        return user;
    }

    private String requestPin(Activity screen, String phone) {
        type(screen, R.id.user_pin_get_phone, phone);
        click(screen, R.id.user_pin_get_btn);
        // Polls the server's PIN store until the request arrives, then returns the code the server
        // made.
        Host.waitFor(() -> UserRoutes.of(server).pinOf(phone) != null);
        return UserRoutes.of(server).pinOf(phone);
    }

    private JsonObject passwordLogin(String account, String password) {
        // A one-element array lets the callback lambda store the answer, which a plain local
        // variable could not.
        JsonObject[] answer = {null};
        // The login runs from a new EasyActivity, and the JSON answer arrives through the
        // callback.
        UserApi.login(Robolectric.buildActivity(EasyActivity.class).setup().get(), account, password, json -> answer[0] = json);
        Host.waitFor(() -> answer[0] != null);
        return answer[0];
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void click(Activity screen, int id) {
        // lastClickTime is reset to 0 before every click, so no click in a test is measured
        // against the time of the one before it.
        RapidClickGuard.lastClickTime = 0;
        screen.findViewById(id).performClick();
        // Runs what the click posted to the main looper before the test moves on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogText(int id) {
        // Idles first, so a dialog posted by the last action is showing before getLatestDialog
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static void clickInDialog(int id) {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        // Idled again so work posted by the button's handler finishes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForToast(String text) {
        Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

}
