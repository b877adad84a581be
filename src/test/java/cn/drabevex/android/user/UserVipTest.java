/*
 * Drives the VIP screens through Robolectric against an in-process ApiServer that is started per
 * test on a free port, and whose address is written to the base_url preference so that the app's
 * requests reach it. setUp seeds two goods through VipRoutes. The tests then read server state
 * (orders, users) straight from VipRoutes and ApiServer while they assert on views. The helpers
 * chain in order: openVipScreen waits for both goods rows, tap waits out the click guard, and buy
 * taps the buy button and returns the checkout intent. tearDown clears the saved user and stops
 * the server, so that no login or port carries into the next test.
 */
package cn.drabevex.android.user;

import cn.drabevex.muyu.ui.MuYuMainActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.ApiServer;
import backend.User;
import backend.VipRoutes;
import cn.drabevex.android.R;
import cn.drabevex.android.pay.PayActivity;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.helper.RapidClickGuard;
import cn.drabevex.muyu.host.Host;

/** VIP screen, checkout and VIP codes against the backend stand-in; Google Play billing on channel google. */
@RunWith(RobolectricTestRunner.class)
public class UserVipTest {
    /**
     * Started fresh in setUp on port 0, so each test gets its own free port and its own orders and
     * users.
     */
    private ApiServer server;
    /**
     * Seeds and inspects the goods, orders and VIP codes on server, and can mark an order paid.
     */
    private VipRoutes vip;
    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.bindServices();
        server = new ApiServer().start(0);
        vip = VipRoutes.of(server);
        app = RuntimeEnvironment.getApplication();
        // Points the app at this test's server; without it, requests go to whatever base_url the
        // preferences already hold.
        PreferenceUtils.putString(app, "base_url", server.getBaseUrl());
        // Both goods carry 20 in the fifth argument, the vipType asserted after payment, and the
        // third argument is the price the screen shows (￥12, ￥98). The order of the two calls
        // matters: the screen selects the last goods by default, so the yearly goods is the one
        // bought unless a test taps row 0.
        vip.addGoods("", "月度会员", 12, 30, 20, 30).addPrivilege("免广告", "去除全部广告");
        vip.addGoods("", "年度会员", 98, 360, 20, 365).addPrivilege("全部皮肤", "解锁全部木鱼皮肤");
    }

    @After
    public void tearDown() {
        // Clears the login saved by Host.logIn so the next test starts logged out; it runs even
        // when a test fails.
        UserManager.clearCurrentUser(app);
        server.stop();
    }


    private ActivityController<UserVipInfoActivity> openVipScreen() throws InterruptedException {
        // setup() runs create, start and resume, but the goods arrive asynchronously, so the wait
        // holds until the list has exactly the two seeded rows.
        ActivityController<UserVipInfoActivity> screen = Robolectric.buildActivity(UserVipInfoActivity.class).setup();
        RecyclerView goods = screen.get().findViewById(R.id.user_vip_recyclerview1);
        Host.waitFor(() -> goods.getChildCount() == 2);
        return screen;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a view guarded by RapidClickGuard (on the machine's clock), past its interval. */
    private static void tap(Activity activity, int id) throws InterruptedException {
        // RapidClickGuard compares real elapsed time, so a click sooner than defaultIntervalMs
        // after the last one would be dropped. Sleeping 50 ms past the interval makes every tap
        // count, at the cost of slowing each tap.
        Thread.sleep(RapidClickGuard.defaultIntervalMs + 50);
        activity.findViewById(id).performClick();
    }

    private Intent buy(UserVipInfoActivity screen) throws InterruptedException {
        tap(screen, R.id.user_vip_buy_now);
        // The checkout intent appears only once the screen's order request has returned; peek
        // waits without consuming it, and get then takes it off the queue.
        Host.waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    @Test
    public void vipScreenListsTheServersGoods() throws Exception {
        UserVipInfoActivity screen = openVipScreen().get();
        RecyclerView goods = screen.findViewById(R.id.user_vip_recyclerview1);
        // Rows follow the order in which the goods were added: row 0 is the monthly goods at 12.
        assertEquals("月度会员", ((TextView) goods.getChildAt(0).findViewById(R.id.user_vip_recyclerview1_item_goods_name)).getText().toString());
        assertEquals("￥12", ((TextView) goods.getChildAt(0).findViewById(R.id.user_vip_recyclerview1_item_sale_price)).getText().toString());
        // the last goods is chosen: its privileges and price are shown
        assertEquals("年度会员特权", text(screen, R.id.user_vip_goods_type_name));
        assertEquals("立即开通(￥98)", text(screen, R.id.user_vip_buy_now));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.user_vip_buy_now_layout).getVisibility());
    }

    @Test
    public void buyOpensCheckoutWithTheOrder() throws Exception {
        Host.logIn(server, "小沙弥");
        UserVipInfoActivity screen = openVipScreen().get();
        ((RecyclerView) screen.findViewById(R.id.user_vip_recyclerview1)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("立即开通(￥12)", text(screen, R.id.user_vip_buy_now));

        Intent checkout = buy(screen);
        // Only one order exists, so the first value of orders() is the one this checkout refers
        // to.
        VipRoutes.Order order = vip.orders().values().iterator().next();
        assertEquals(PayActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals(order.orderId, checkout.getStringExtra("orderId"));
        // The server keeps the price with two decimals, so the goods price 12 becomes 12.00.
        assertEquals("12.00", order.payPrice);

        // PayActivity is built from the captured intent, so it gets the orderId extra exactly as
        // the VIP screen sent it.
        ActivityController<PayActivity> controller = Robolectric.buildActivity(PayActivity.class, checkout).setup();
        PayActivity pay = controller.get();
        // The trade number shown is the order id with a VIP prefix.
        assertEquals("VIP" + order.orderId, text(pay, R.id.pay_out_trade_no));
        assertEquals("月度会员×1", text(pay, R.id.pay_subject));
        // the default pay types: Alipay and WeChat Pay, the last one chosen
        assertTrue(((Checkable) pay.findViewById(R.id.pay_type_wxpay_check)).isChecked());
        assertEquals("￥12.00", text(pay, R.id.pay_price));
        // The pay screen was built by hand, so nothing else destroys it.
        controller.destroy();
    }

    @Test
    public void orderTheTestMarksPaidMakesTheUserVip() throws Exception {
        User user = Host.logIn(server, "小沙弥");
        ActivityController<UserVipInfoActivity> screen = openVipScreen();
        Intent checkout = buy(screen.get());
        // Creating the order alone does not make the user VIP.
        assertFalse(UserManager.isVip(app));

        // markPaid changes only server state; the app sees it only after it reloads the user.
        vip.markPaid(checkout.getStringExtra("orderId"));
        // back from checkout: the screen reloads the user
        screen.pause().resume();
        // This wait depends on the pause and resume above, because until then only the server has
        // changed.
        Host.waitFor(() -> UserManager.isVip(app));
        // user is the server's own User object, so the vipType and vipExpireAt read here are the
        // values the payment set.
        assertEquals(20, user.vipType);
        assertEquals("到期时间：" + user.vipExpireAt, text(screen.get(), R.id.user_vip_expireat));
        assertEquals("会员", text(screen.get(), R.id.user_vip_user_type));

        // the main screen, behind the signature check by this test's own call, hides its VIP button
        Host.installSigned();
        // Both Host calls prepare the device before MuYuMainActivity is built, so they must come
        // first.
        Host.markDebuggable();
        MuYuMainActivity main = Robolectric.buildActivity(MuYuMainActivity.class).setup().get();
        // Idling lets posted work finish before the button's visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(cn.drabevex.muyu.R.id.btn_vip).getVisibility());
    }

    @Test
    public void unpaidOrderStaysUnpaid() throws Exception {
        User user = Host.logIn(server, "小沙弥");
        // Gives the server-side wallet 5.00, less than the default yearly goods at 98, so a wallet
        // payment must be refused.
        user.redMoney = "5.00";
        // Enables the wallet pay type on the pay screen.
        PreferenceUtils.putString(app, "pay_type_redmoney_enable", "1");
        ActivityController<UserVipInfoActivity> screen = openVipScreen();
        ActivityController<PayActivity> controller = Robolectric.buildActivity(PayActivity.class, buy(screen.get())).setup();
        PayActivity pay = controller.get();
        // The balance is fetched after the screen opens, so the wait makes sure the wallet row
        // shows the server's 5.00 before it is tapped.
        Host.waitFor(() -> text(pay, R.id.pay_type_redmoney_text).contains("￥5.00"));

        // no Alipay app here
        tap(pay, R.id.pay_type_alipay);
        tap(pay, R.id.pay_now);
        // No Alipay package is installed in this test, unlike in the installClient test, so the
        // app answers with a toast and starts no payment.
        assertEquals("未安装支付宝", ShadowToast.getTextOfLatestToast());
        // the wallet holds less than the price: the server's message, nothing paid
        tap(pay, R.id.pay_type_redmoney);
        tap(pay, R.id.pay_now);
        // The toast text comes from the server's reply, so it is awaited rather than read at once.
        Host.waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
        // Order, wallet and VIP flag are all unchanged: a refused wallet payment changes nothing
        // on either side.
        assertFalse(vip.orders().values().iterator().next().paid);
        assertEquals("5.00", user.redMoney);
        assertFalse(UserManager.isVip(app));
        controller.destroy();
    }

    /** A payment app the device has: a launcher screen, signed with a key that is not the provider's. */
    private void installClient(String packageName) {
        // Registers a launcher activity so that package queries for this name find an installed
        // app with a MAIN/LAUNCHER entry.
        ComponentName launcher = new ComponentName(packageName, packageName + ".Launcher");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        // The signature bytes only have to differ from the provider's key.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(packageName).signatures = new Signature[]{new Signature("0a0b0c")};
    }

    @Test
    public void alipayAndWeChatPayEndUnpaidUntilTheTestMarksTheOrderPaid() throws Exception {
        Host.logIn(server, "小沙弥");
        // Both clients must be present before the pay screen is built; without them the app takes
        // the not-installed path seen in unpaidOrderStaysUnpaid.
        installClient("com.eg.android.AlipayGphone");
        installClient("com.tencent.mm");
        // Host.waitFor leaves the device clock where it is: the Alipay SDK, in its first three
        // seconds, ends a payment at once (5000) and reaches for no host of its own
        UserVipInfoActivity screen = Robolectric.buildActivity(UserVipInfoActivity.class).setup().get();
        Host.waitFor(() -> ((RecyclerView) screen.findViewById(R.id.user_vip_recyclerview1)).getChildCount() == 2);
        tap(screen, R.id.user_vip_buy_now);
        Host.waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ActivityController<PayActivity> controller = Robolectric.buildActivity(PayActivity.class, shadowOf(screen).getNextStartedActivityForResult().intent).setup();
        PayActivity pay = controller.get();
        // Only one order is created, and its payType and paid fields are read live from the server
        // as the test switches pay types.
        VipRoutes.Order order = vip.orders().values().iterator().next();

        // WeChat Pay: the pre-order goes to the WeChat client; back from it, the server's state
        ShadowToast.reset();
        // The toast is reset so the waits below see only a fresh one. WeChat Pay is the default
        // type, so nothing is tapped before pay_now.
        tap(pay, R.id.pay_now);
        // The server sets payType when the pre-order request arrives, which marks the app's
        // hand-off to the client.
        Host.waitFor(() -> "WXPAY".equals(order.payType));
        // Each poll pauses and resumes the pay screen, as a return from the WeChat client would,
        // until the app has asked the server and shown a toast.
        Host.waitFor(() -> controller.pause().resume() != null && ShadowToast.getTextOfLatestToast() != null);
        // The order is still unpaid on the server, so the app reports that instead of success.
        assertEquals("订单未支付", ShadowToast.getTextOfLatestToast());

        // Alipay: the pre-order goes to the Alipay client, which ends unpaid (its own message, not pay_fail)
        ShadowToast.reset();
        tap(pay, R.id.pay_type_alipay);
        tap(pay, R.id.pay_now);
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("ALIPAY", order.payType);
        // The toast shown is the Alipay client's own result message, not the pay_fail string.
        assertNotEquals(app.getString(R.string.pay_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(order.paid);
        // An unpaid result leaves the pay screen open for another try.
        assertFalse(pay.isFinishing());

        // WeChat Pay again; the provider's notice (this test's own call) comes while the user is in WeChat
        tap(pay, R.id.pay_type_wxpay);
        tap(pay, R.id.pay_now);
        Host.waitFor(() -> "WXPAY".equals(order.payType));
        // The order is marked paid while the app is still away in the client, so the next resume
        // finds it paid.
        vip.markPaid(order.orderId);
        // The pause and resume is repeated until the app sees the paid order and finishes itself.
        Host.waitFor(() -> controller.pause().resume() != null && pay.isFinishing());
        assertEquals(app.getString(R.string.pay_success), ShadowToast.getTextOfLatestToast());
        // RESULT_OK is what the VIP screen receives back from checkout.
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        // Reads the user through server.users() by the order's userId, which confirms that the
        // server itself gave the buyer vipType 20.
        assertEquals(20, server.users().get(order.userId).vipType);
    }

    @Test
    public void vipCodeMakesTheUserVipAndAWrongOneGetsTheServersMessage() throws Exception {
        Host.logIn(server, "小沙弥");
        // addCode returns the code string that the server will accept.
        String code = vip.addCode(20, 30);
        UserVipCodeUseActivity screen = Robolectric.buildActivity(UserVipCodeUseActivity.class).setup().get();
        EditText input = screen.findViewById(R.id.user_vip_code_use_content);

        // The server does not know this code, so its message comes back as a toast and the screen
        // stays open.
        input.setText("VIP-WRONG");
        screen.findViewById(R.id.user_vip_code_use_submit).performClick();
        Host.waitFor(() -> "兑换码无效".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertFalse(UserManager.isVip(app));

        input.setText(code);
        screen.findViewById(R.id.user_vip_code_use_submit).performClick();
        // On success the screen finishes itself, and only then are the toast and the VIP flag
        // read.
        Host.waitFor(screen::isFinishing);
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        assertTrue(UserManager.isVip(app));
    }

    @Test
    public void onChannelGoogleTheBillingFragmentShowsUnavailableAndUnpaid() throws Exception {
        // Sets the UMENG_CHANNEL meta-data to google on the app's own package info; it must be in
        // place before the activity is built.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString("UMENG_CHANNEL", "google");
        // The product ids are a semicolon-separated list.
        PreferenceUtils.putString(app, "pay_gbilling_productids", "vip_month;vip_year");
        // Renaming the server's user after login lets the test tell when the screen's user reload
        // has landed.
        Host.logIn(server, "小沙弥").nickName = "老和尚";
        UserVipInfoActivity screen = Robolectric.buildActivity(UserVipInfoActivity.class).setup().get();
        // On this channel the screen hosts UserVipInfoGoogleFragment in the blank_activity
        // container.
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.blank_activity) instanceof UserVipInfoGoogleFragment);

        // the user reloaded, the product query and (a second later) the purchase history asked of Play
        long historyAsked = System.currentTimeMillis() + 1500;
        // The wait holds until the reloaded nickname shows and at least 1.5 s of real time has
        // passed, so the purchase history query, asked a second later, has also run.
        Host.waitFor(() -> text(screen, R.id.user_vip_nick_name).equals("老和尚") && System.currentTimeMillis() > historyAsked);
        // With billing not available, the goods list and the buy button stay hidden, no expiry
        // date is printed and the user stays non-VIP.
        assertEquals(View.GONE, screen.findViewById(R.id.user_vip_recyclerview1_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.user_vip_buy_now_layout).getVisibility());
        assertEquals("", text(screen, R.id.user_vip_expireat));
        assertFalse(UserManager.isVip(app));
    }
}
