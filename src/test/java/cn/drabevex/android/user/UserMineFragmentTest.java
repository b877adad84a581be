/*
 * Hosts UserMineFragment in an EasyActivity built in setUp, after a user created on an ApiServer
 * has been saved as the current login. Tests then change the server's User object and refresh the
 * fragment, so what appears on screen shows it reloaded from the server rather than from the
 * stored copy. The partner test adds orders and a partner level through CouponRoutes. It checks
 * the panel's figures at level 20, then lowers the level and pauses and resumes the host to make
 * the fragment load again.
 */
package cn.drabevex.android.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import java.time.LocalDateTime;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.ApiServer;
import backend.CouponRoutes;
import backend.User;
import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.helper.json.JsonUtils;
import cn.drabevex.easyandroid.helper.text.NumberCodec;
import cn.drabevex.muyu.host.Host;

/** The mine tab with the logged-in user, and its partner info panel gated by the partner level. */
@RunWith(RobolectricTestRunner.class)
public class UserMineFragmentTest {
    private ApiServer server;
    private Application app;
    private User member;
    private ActivityController<EasyActivity> host;

    @Before
    public void setUp() throws Exception {
        Host.bindServices();
        server = new ApiServer().start(0);
        app = RuntimeEnvironment.getApplication();
        PreferenceUtils.putString(app, "base_url", server.getBaseUrl());
        member = server.addUser("敲木鱼的人");
        // Set on the server record; the level-20 panel is expected to show it as "￥8.80".
        member.redMoney = "8.80";
        // Saved before the host is built, so the fragment finds a logged-in user.
        UserManager.saveCurrentUser(app, JsonUtils.fromJsonString(new Gson().toJson(member), UserBase.class));
        // Kept as a controller so the partner test can pause and resume the host.
        host = Robolectric.buildActivity(EasyActivity.class).setup();
    }

    @After
    public void tearDown() {
        UserManager.clearCurrentUser(app);
        server.stop();
    }

    @Test
    public void theMineTabShowsTheLoggedInUserAndRefreshesFromTheServer() {
        // A banner image on this server with a class-type action naming an activity; with all
        // three set, the banner layout is expected to be visible.
        PreferenceUtils.putString(app, "user_small_banner_banner", server.getBaseUrl() + "/banner.png");
        PreferenceUtils.putString(app, "user_small_banner_type", "class");
        PreferenceUtils.putString(app, "user_small_banner_action", "cn.drabevex.android.user.UserVipInfoActivity");
        UserMineFragment mine = open(new UserMineFragment());
        assertEquals(View.VISIBLE, visibility(R.id.user_mine_banner_layout));
        assertEquals("敲木鱼的人", text(R.id.user_mine_nick_name));
        // The label, a colon, then the user id passed through NumberCodec.encode and upper-cased
        // with Locale.US so locale rules cannot change the letters.
        assertEquals(app.getString(R.string.daogou_partner_info_code_content) + ":" + NumberCodec.encode(Integer.parseInt(member.userId)).toUpperCase(Locale.US), text(R.id.user_mine_code_content));
        // The code text is filled in even though its layout stays GONE.
        assertEquals(View.GONE, visibility(R.id.user_mine_code_layout));

        member.nickName = "木鱼大师";
        // The nickname changes only on the server, so seeing it on screen shows onRefresh fetched
        // the record again.
        mine.onRefresh();
        Host.waitFor(() -> text(R.id.user_mine_nick_name).equals("木鱼大师"));
    }

    @Test
    public void thePartnerPanelShowsThePartnersFiguresOnlyFromLevel20() {
        CouponRoutes coupon = CouponRoutes.of(server);
        LocalDateTime now = LocalDateTime.now();
        // One order today with the last argument null and one a month back with it set; the
        // assertions expect today's and this month's commission to be 12.50, and last month's
        // commission and settlement both 3.20.
        coupon.addOrder(member.userId, "12.50", now, null);
        coupon.addOrder(member.userId, "3.20", now.minusMonths(1), now.minusMonths(1));
        coupon.setPartnerLevel(member.userId, 20);
        // The "showDaogouPartner" argument set to "1" makes the fragment include the partner
        // panel.
        open((UserMineFragment) new UserMineFragment().putArgument("showDaogouPartner", "1"));
        // Waits on today's figure because the partner data loads after the fragment opens.
        Host.waitFor(() -> text(R.id.daogou_partner_info_today_pre_commission).equals("￥12.50"));
        assertEquals("￥12.50", text(R.id.daogou_partner_info_cur_month_pre_commission));
        assertEquals("￥3.20", text(R.id.daogou_partner_info_last_month_pre_commission));
        assertEquals("￥3.20", text(R.id.daogou_partner_info_last_month_pre_settlement));
        assertEquals("￥8.80", text(R.id.daogou_partner_info_red_money));
        // level 20: a partner still to authorise the Taobao relation
        assertEquals(app.getString(R.string.daogou_partner_info_user_type_21), text(R.id.user_mine_partner_type));
        assertEquals(app.getString(R.string.daogou_partner_info_auth), text(R.id.user_mine_join_partner));
        assertEquals(app.getString(R.string.daogou_partner_relation_dialog_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.easy_dialog_content)).getText().toString());

        coupon.setPartnerLevel(member.userId, 10);
        // Pausing and resuming makes the fragment load again at level 10; the figures fall to
        // "￥0", the info layout hides and the button offers to apply.
        host.pause().resume();
        Host.waitFor(() -> text(R.id.daogou_partner_info_today_pre_commission).equals("￥0"));
        assertEquals("￥0", text(R.id.daogou_partner_info_red_money));
        assertEquals(View.GONE, visibility(R.id.user_mine_daogou_partner_info_layout));
        assertEquals(app.getString(R.string.daogou_partner_info_apply), text(R.id.user_mine_join_partner));
    }

    private UserMineFragment open(UserMineFragment mine) {
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        // commitNow attaches the fragment synchronously, and idling then runs the work posted
        // while its view was created, before any checks.
        shadowOf(Looper.getMainLooper()).idle();
        return mine;
    }

    private String text(int id) {
        return ((TextView) host.get().findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return host.get().findViewById(id).getVisibility();
    }

}
