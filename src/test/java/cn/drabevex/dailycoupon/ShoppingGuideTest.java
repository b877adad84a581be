/*
 * Exercises the coupon app's requests and screens against a local ApiServer filled through
 * CouponRoutes: paged specials, goods details and browsing history, search suggestions when one
 * source fails, and the share token text. setUp points "base_url" at the server, clears any saved
 * user, and adds the one shop that every test's goods belong to. tearDown clears the user again so
 * no login leaks into the next test. Screens and callbacks finish on other threads, so the tests
 * poll with Host.waitFor before asserting.
 */
package cn.drabevex.dailycoupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.ApiServer;
import backend.CouponRoutes;
import cn.drabevex.android.R;
import cn.drabevex.android.alimama.AlimamaApi;
import cn.drabevex.android.taotoken.TaoTokenRequests;
import cn.drabevex.android.taotoken.TaoTokenTemplate;
import cn.drabevex.android.user.UserBase;
import cn.drabevex.android.user.UserManager;
import cn.drabevex.dailycoupon.ui.goods.Goods;
import cn.drabevex.dailycoupon.ui.goods.GoodsApi;
import cn.drabevex.dailycoupon.ui.goods.GoodsBrowsingHistoryActivity;
import cn.drabevex.dailycoupon.ui.shop.GoodsShop;
import cn.drabevex.dailycoupon.ui.special.Special;
import cn.drabevex.dailycoupon.ui.special.SpecialListActivity;
import cn.drabevex.dailycoupon.ui.special.SpecialListAdapter;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.helper.json.JsonUtils;
import cn.drabevex.easyandroid.http.OkHttpUtils;
import cn.drabevex.easyandroid.result.ListResponse;
import cn.drabevex.easyandroid.result.SingleResponse;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.MultiItemTypeAdapter;
import cn.drabevex.muyu.host.Host;

/** The shopping guide against the backend stand-in: specials, goods, suggestions, Taobao tokens. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingGuideTest {
    private ApiServer server;
    private CouponRoutes coupon;
    private Application app;
    private CouponRoutes.Shop shop;

    @Before
    public void setUp() throws Exception {
        Host.bindServices();
        server = new ApiServer().start(0);
        coupon = CouponRoutes.of(server);
        app = RuntimeEnvironment.getApplication();
        PreferenceUtils.putString(app, "base_url", server.getBaseUrl());
        UserManager.clearCurrentUser(app);
        // The second argument is passed as true. Every addGoods call below needs this shop.
        shop = coupon.addShop("禅意木器店", true);
    }

    @After
    public void tearDown() {
        UserManager.clearCurrentUser(app);
        server.stop();
    }

    @Test
    public void theSpecialListShowsTheServersSpecialsPageByPage() {
        // 25 specials make one full page of 20 plus five more on the second page.
        for (int i = 1; i <= 25; i++) {
            coupon.addSpecial("专题" + i, "", "class", "cn.drabevex.dailycoupon.ui.special.SpecialListActivity", "");
        }
        SpecialListActivity screen = Robolectric.buildActivity(SpecialListActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.swipe_target);
        // Polled as a live list: the adapter fills this same object as pages arrive.
        List<Special> shown = ((SpecialListAdapter) list.getAdapter()).getItems();
        // The first page holds 20 of the 25.
        Host.waitFor(() -> shown.size() == 20);
        assertEquals("专题1", ((TextView) list.getChildAt(0).findViewById(R.id.goods_special_list_item_name)).getText().toString());

        // Asks for the next page, which holds the remaining 5.
        screen.onLoadMore();
        Host.waitFor(() -> shown.size() == 25);
        assertEquals("专题25", shown.get(24).getSpecialName());
        // After the second load the adapter reports page 2.
        assertEquals(2, ((SpecialListAdapter) list.getAdapter()).getPage());
    }

    @Test
    public void goodsDetailsFromTheServerAndTheUsersBrowsingHistory() {
        CouponRoutes.Goods fish = coupon.addGoods(shop, "檀木木鱼", "wenwan", 39.9, 5, 30);
        CouponRoutes.Goods censer = coupon.addGoods(shop, "铜香炉", "wenwan", 88, 0, 0);
        // Logs in as a new server user by passing its record through JSON into UserBase. The two
        // detail requests below run as this user, and the history screen then lists both items.
        UserManager.saveCurrentUser(app, JsonUtils.fromJsonString(new Gson().toJson(server.addUser("木鱼")), UserBase.class));
        assertEquals("檀木木鱼", GoodsApi.buildGoodsDetailRequest(app, fish.itemId).executeToEasyObject(Goods.class).item.getGoodsName());
        // The censer's discount and threshold are 0. Its detail request still answers with code 0.
        assertEquals(0, GoodsApi.buildGoodsDetailRequest(app, censer.itemId).executeToEasyObject(Goods.class).code);

        GoodsBrowsingHistoryActivity history = Robolectric.buildActivity(GoodsBrowsingHistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.swipe_target);
        Host.waitFor(() -> ((MultiItemTypeAdapter<?>) list.getAdapter()).getItems().size() == 2);
        // The censer, viewed last, is row 0, so the newest view comes first.
        assertEquals("铜香炉", ((TextView) list.getChildAt(0).findViewById(R.id.goods_browsing_history_item_name)).getText().toString());
        // The price shown is after the coupon: 39.9 minus the discount of 5 gives 34.9.
        assertEquals("￥34.9", ((TextView) list.getChildAt(1).findViewById(R.id.goods_browsing_history_item_price)).getText().toString());

        // the extra info carries the item's shop as the payload
        SingleResponse<?>[] extra = {null};
        // The callback runs later, so its answer is carried out through a one-element array and
        // polled.
        GoodsApi.loadGoodsExtraInfo(app, fish.itemId, response -> extra[0] = response);
        Host.waitFor(() -> extra[0] != null);
        assertEquals(shop.shopId, ((GoodsShop) extra[0].payload).getShopId());
    }

    @Test
    public void searchSuggestionsComeFromTheAppsServerWhenAlimamaCantBeReached() {
        // this machine reaches no outside host; make that hold wherever the test runs
        OkHttpUtils.initClient(OkHttpUtils.getOkHttpClient().newBuilder().dns(host -> {
            // Only the loopback address resolves. Every other host fails as unknown, so any
            // request beyond this machine fails at once.
            if (host.equals("127.0.0.1")) {
                return Dns.SYSTEM.lookup(host);
            }
            throw new UnknownHostException(host);
        }).build());
        // A hot word and one goods name both contain the query. The censer does not, and it is
        // missing from the expected answer.
        coupon.addHotWord("木鱼 实木");
        coupon.addGoods(shop, "檀木木鱼", "wenwan", 39.9, 5, 30);
        coupon.addGoods(shop, "铜香炉", "wenwan", 88, 0, 0);

        // With outside hosts unreachable, AlimamaApi.loadSuggestions answers with a nonzero code.
        assertNotEquals(0, AlimamaApi.loadSuggestions(app, "木鱼").code);
        ListResponse<?>[] answer = {null};
        GoodsApi.loadSearchSuggestions(app, "木鱼", response -> answer[0] = response);
        Host.waitFor(() -> answer[0] != null);
        // The answer lists the hot word first, then the matching goods name.
        assertEquals(Arrays.asList("木鱼 实木", "檀木木鱼"), answer[0].list);
    }

    @Test
    public void aTaobaoTokenTextIsBuiltFromTheTemplateAndTheServersToken() {
        CouponRoutes.Goods fish = coupon.addGoods(shop, "檀木木鱼", "wenwan", 39.9, 5, 30);
        Goods goods = GoodsApi.buildGoodsDetailRequest(app, fish.itemId).executeToEasyObject(Goods.class).item;
        // The token is read from the "tkl" field inside "data" of the server's JSON, with an empty
        // default. The expected text embeds whatever value came back.
        String tkl = JsonUtils.getString(JsonUtils.getJsonObject(TaoTokenRequests.createTaoTokenRequest(app, fish.itemId, null).executeToJson(), "data"), "tkl", "");

        // With a coupon, the template adds the after-coupon price (39.9 − 5 = 34.9) and a coupon
        // line built from the threshold 30 and the discount 5.
        assertEquals("檀木木鱼\n【在售价】39.9元\n【券后价】34.9元\n【优惠券】满30元减5元\n复制这条信息" + tkl + "，打开【手机淘宝】即可查看",
                TaoTokenTemplate.formatTemplate(app, goods, tkl));
        Goods censer = GoodsApi.buildGoodsDetailRequest(app, coupon.addGoods(shop, "铜香炉", "wenwan", 88, 0, 0).itemId).executeToEasyObject(Goods.class).item;
        // With no coupon and no token, only the name and price lines remain, and 88.0 prints as
        // 88.
        assertEquals("铜香炉\n【在售价】88元", TaoTokenTemplate.formatTemplate(app, censer, ""));
    }

}
