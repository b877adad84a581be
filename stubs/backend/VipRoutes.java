// Part of the stand-in for the app's API server, which can't be had here (see ApiServer): in memory, no canned answers.
package backend;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

/**
 * Stand-in for the app's API server (see ApiServer): VIP goods, orders and their pay state, wallet
 * payments (red money, red beans), the Alipay and WeChat Pay pre-orders, the user's order list,
 * combo times and their uses, VIP codes, the reward-ad exchange, the personalised-ads choice and
 * the Google Play purchase report. VIP lives only in the server's user record: an order that is
 * paid or a code that is used sets the user's vipType and vipExpireAt. No payment provider can be
 * reached here, so nothing pays an order by itself (a pre-order only hands it to the provider's
 * client): it is paid from the user's wallet balance (which only a seed gives) or by a
 * test's own {@link #markPaid} call, standing for the provider's notice.
 */
public class VipRoutes {
    public static final String PATH_GOODS_LIST = "/api/user/vipUserGoodsList";
    public static final String PATH_ORDER_ADD = "/api/user/vipUserOrderAdd";
    public static final String PATH_PAY_STATE_CHECK = "/api/pay/payStateCheck";
    public static final String PATH_MONEY_PAY = "/api/assets/moneyPay";
    public static final String PATH_BEAN_PAY = "/api/assets/beanPay";
    public static final String PATH_VIP_CODE_USE = "/api/user/vipUserCodeUse";
    public static final String PATH_AD_REWARD = "/api/adplus/reward";
    public static final String PATH_G_BILLING_REWARD = "/api/pay/gBillingReward";
    public static final String PATH_ALIPAY_UNIFIED_ORDER = "/api/pay/aliPayAppUnifiedOrder";
    public static final String PATH_WXPAY_UNIFIED_ORDER = "/api/pay/wxPayUnifiedOrder";
    public static final String PATH_ORDER_LIST = "/api/user/vipUserOrderList";
    public static final String PATH_COMBO_TIMES_LEFT = "/api/user/userComboTimesLeft";
    public static final String PATH_COMBO_TIMES_REDUCE_LIST = "/api/user/userComboTimesReduceList";
    public static final String PATH_AD_PERSONAL_RECOMMEND = "/api/adplus/rewardPersonalRecommend";

    /** The reward-ad exchange: one rewarded "no_ad" video gives a day of VIP (type 20). */
    public static final String REWARD_TYPE_NO_AD = "no_ad";
    public static final int REWARD_VIP_TYPE = 20;
    public static final int REWARD_VIP_DAYS = 1;

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Map<ApiServer, VipRoutes> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    /** A VIP product: sold for salePrice, gives vipType for days each (0 days = for ever). */
    public static class Goods {
        public String goodsId;
        public String goodsType;
        public String goodsName;
        public double salePrice;
        public double originalPrice;
        public int vipType;
        public int days;
        /** A combo: the uses each one bought gives (0 = not a combo). */
        public int times;
        /** The privileges shown for it: {"title","desc","icon","color"}. */
        public List<Map<String, String>> content = new ArrayList<>();

        public Goods addPrivilege(String title, String desc) {
            Map<String, String> item = new LinkedHashMap<>();
            item.put("title", title);
            item.put("desc", desc);
            item.put("icon", "");
            item.put("color", "");
            content.add(item);
            return this;
        }
    }

    /** An order of goodsNum goods by a user; payType is the provider it was last handed to, then whatever paid it. */
    public static class Order {
        public String orderPrefix;
        public String orderId;
        public String userId;
        public String goodsId;
        public int goodsNum;
        public String subject;
        public String body;
        public String payPrice;
        public String payType;
        public boolean paid;
        /** A combo order's uses, the time of each. */
        public List<String> uses = new ArrayList<>();
    }

    /** A VIP code: gives vipType for days (0 = for ever), once. */
    public static class Code {
        public String code;
        public int vipType;
        public int days;
        public String usedBy;
    }

    private final ApiServer server;
    private final Map<String, Goods> goods = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, Order> orders = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, Code> codes = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Rewards reported by users: {"userId","adBaseType","rewardType","rewardAmount"}. */
    private final List<Map<String, String>> rewards = Collections.synchronizedList(new ArrayList<>());
    /** The personalised-ads choice ("personalRecommend") by userId. */
    private final Map<String, String> personalRecommends = Collections.synchronizedMap(new LinkedHashMap<>());
    private final AtomicLong nextGoodsId = new AtomicLong(1);
    private final AtomicLong nextOrderId = new AtomicLong(100001);
    private final AtomicLong nextCode = new AtomicLong(0);

    private VipRoutes(ApiServer server) {
        this.server = server;
    }

    static void install(ApiServer server) {
        VipRoutes routes = new VipRoutes(server);
        STATES.put(server, routes);
        server.route(PATH_GOODS_LIST, routes::goodsList);
        server.route(PATH_ORDER_ADD, routes::orderAdd);
        server.route(PATH_PAY_STATE_CHECK, routes::payStateCheck);
        server.route(PATH_MONEY_PAY, request -> routes.walletPay(request, false));
        server.route(PATH_BEAN_PAY, request -> routes.walletPay(request, true));
        server.route(PATH_VIP_CODE_USE, routes::vipCodeUse);
        server.route(PATH_AD_REWARD, routes::adReward);
        server.route(PATH_G_BILLING_REWARD, routes::gBillingReward);
        server.route(PATH_ALIPAY_UNIFIED_ORDER, request -> routes.preOrder(request, "ALIPAY", VipRoutes::alipayOrderString));
        server.route(PATH_WXPAY_UNIFIED_ORDER, request -> routes.preOrder(request, "WXPAY", VipRoutes::wxPayRequest));
        server.route(PATH_ORDER_LIST, routes::orderList);
        server.route(PATH_COMBO_TIMES_LEFT, routes::comboTimesLeft);
        server.route(PATH_COMBO_TIMES_REDUCE_LIST, routes::comboTimesReduceList);
        server.route(PATH_AD_PERSONAL_RECOMMEND, routes::personalRecommend);
    }

    /** This server's VIP state. */
    public static VipRoutes of(ApiServer server) {
        return STATES.get(server);
    }

    /* ---- seed and read (for tests) ---- */

    public Goods addGoods(String goodsType, String goodsName, double salePrice, double originalPrice, int vipType, int days) {
        Goods item = new Goods();
        item.goodsId = "" + nextGoodsId.getAndIncrement();
        item.goodsType = goodsType;
        item.goodsName = goodsName;
        item.salePrice = salePrice;
        item.originalPrice = originalPrice;
        item.vipType = vipType;
        item.days = days;
        goods.put(item.goodsId, item);
        return item;
    }

    /** Stores a new unused code and returns it. */
    public String addCode(int vipType, int days) {
        Code item = new Code();
        item.code = String.format("VIP%06d%04d", nextCode.incrementAndGet(), (int) (Math.random() * 10000));
        item.vipType = vipType;
        item.days = days;
        codes.put(item.code, item);
        return item.code;
    }

    /** Orders by orderId. */
    public Map<String, Order> orders() {
        return orders;
    }

    public List<Map<String, String>> rewards() {
        return rewards;
    }

    public Map<String, String> personalRecommends() {
        return personalRecommends;
    }

    /** The payment provider's notice that the order is paid: the order's user gets its VIP. */
    public Order markPaid(String orderId) {
        Order order = orders.get(orderId);
        if (order == null) {
            throw new IllegalArgumentException("no order " + orderId);
        }
        pay(order, "NOTIFY");
        return order;
    }

    /* ---- endpoints ---- */

    /** The goods of the goodsType param (all when it is empty). */
    private ApiServer.Reply goodsList(ApiServer.Request request) {
        String goodsType = request.param("goodsType");
        List<Goods> list = new ArrayList<>();
        synchronized (goods) {
            for (Goods item : goods.values()) {
                if (goodsType.isEmpty() || goodsType.equals(item.goodsType)) {
                    list.add(item);
                }
            }
        }
        return ApiServer.Reply.ok(list);
    }

    /** A new unpaid order of payGoodsNum x payGoodsId for the logged-in user. */
    private ApiServer.Reply orderAdd(ApiServer.Request request) {
        User user = server.loggedIn(request);
        if (user == null) {
            return ApiServer.loginError(request);
        }
        Goods item = goods.get(request.param("payGoodsId"));
        if (item == null) {
            return ApiServer.Reply.error(ApiServer.CODE_ERROR, "商品不存在");
        }
        int num;
        try {
            num = Integer.parseInt(request.param("payGoodsNum"));
        } catch (NumberFormatException e) {
            num = 0;
        }
        if (num < 1) {
            return ApiServer.Reply.error(ApiServer.CODE_ERROR, "购买数量有误");
        }
        Order order = new Order();
        order.orderPrefix = "VIP";
        order.orderId = "" + nextOrderId.getAndIncrement();
        order.userId = user.userId;
        order.goodsId = item.goodsId;
        order.goodsNum = num;
        order.subject = item.goodsName;
        order.body = "×" + num;
        order.payPrice = BigDecimal.valueOf(item.salePrice).multiply(BigDecimal.valueOf(num)).setScale(2, RoundingMode.HALF_UP).toPlainString();
        order.payType = request.param("payType");
        orders.put(order.orderId, order);
        Map<String, String> data = new LinkedHashMap<>();
        data.put("orderPrefix", order.orderPrefix);
        data.put("orderId", order.orderId);
        data.put("subject", order.subject);
        data.put("body", order.body);
        data.put("payPrice", order.payPrice);
        return new ApiServer.Reply(ApiServer.CODE_OK, "下单成功", data, null);
    }

    /** Code 0 once the user's order is paid; else the reason. */
    private ApiServer.Reply payStateCheck(ApiServer.Request request) {
        User user = server.loggedIn(request);
        if (user == null) {
            return ApiServer.loginError(request);
        }
        Order order = usersOrder(request, user);
        if (order == null) {
            return ApiServer.Reply.error(ApiServer.CODE_ERROR, "订单不存在");
        }
        if (!order.paid) {
            return ApiServer.Reply.error(ApiServer.CODE_ERROR, "订单未支付");
        }
        return new ApiServer.Reply(ApiServer.CODE_OK, "支付成功", null, null);
    }

    /** Pays the user's order from the red money balance (yuan) or red beans (100 a yuan). */
    private ApiServer.Reply walletPay(ApiServer.Request request, boolean beans) {
        User user = server.loggedIn(request);
        if (user == null) {
            return ApiServer.loginError(request);
        }
        Order order = usersOrder(request, user);
        if (order == null) {
            return ApiServer.Reply.error(ApiServer.CODE_ERROR, "订单不存在");
        }
        synchronized (user) {
            if (order.paid) {
                return ApiServer.Reply.error(ApiServer.CODE_ERROR, "订单已支付");
            }
            BigDecimal price = new BigDecimal(order.payPrice);
            if (beans) {
                int cost = price.multiply(BigDecimal.valueOf(100)).intValue();
                if (user.redBean < cost) {
                    return ApiServer.Reply.error(ApiServer.CODE_ERROR, "金豆不足");
                }
                user.redBean -= cost;
            } else {
                BigDecimal balance = user.redMoney == null || user.redMoney.isEmpty() ? BigDecimal.ZERO : new BigDecimal(user.redMoney);
                if (balance.compareTo(price) < 0) {
                    return ApiServer.Reply.error(ApiServer.CODE_ERROR, "余额不足");
                }
                user.redMoney = balance.subtract(price).setScale(2, RoundingMode.HALF_UP).toPlainString();
            }
            pay(order, beans ? "REDBEAN" : "REDMONEY");
        }
        return new ApiServer.Reply(ApiServer.CODE_OK, "支付成功", null, null);
    }

    /** Uses an unused code for the logged-in user; answers the updated user record. */
    private ApiServer.Reply vipCodeUse(ApiServer.Request request) {
        User user = server.loggedIn(request);
        if (user == null) {
            return ApiServer.loginError(request);
        }
        Code code = codes.get(request.param("vipCode").trim());
        if (code == null) {
            return ApiServer.Reply.error(ApiServer.CODE_ERROR, "兑换码无效");
        }
        synchronized (code) {
            if (code.usedBy != null) {
                return ApiServer.Reply.error(ApiServer.CODE_ERROR, "兑换码已被使用");
            }
            code.usedBy = user.userId;
        }
        grantVip(user, code.vipType, code.days);
        return new ApiServer.Reply(ApiServer.CODE_OK, "兑换成功", user, null);
    }

    /** Records a rewarded video; a "no_ad" reward is exchanged for a day of VIP. */
    private ApiServer.Reply adReward(ApiServer.Request request) {
        User user = server.loggedIn(request);
        if (user == null) {
            return ApiServer.loginError(request);
        }
        Map<String, String> reward = new LinkedHashMap<>();
        reward.put("userId", user.userId);
        reward.put("adBaseType", request.param("adBaseType"));
        reward.put("rewardType", request.param("rewardType"));
        reward.put("rewardAmount", request.param("rewardAmount"));
        rewards.add(reward);
        if (REWARD_TYPE_NO_AD.equals(request.param("rewardType"))) {
            grantVip(user, REWARD_VIP_TYPE, REWARD_VIP_DAYS);
            return new ApiServer.Reply(ApiServer.CODE_OK, "已获得" + REWARD_VIP_DAYS + "天会员", user, null);
        }
        return new ApiServer.Reply(ApiServer.CODE_OK, "奖励已记录", null, null);
    }

    /** The user's unpaid order handed to the provider payType: data is what its client is given. */
    private ApiServer.Reply preOrder(ApiServer.Request request, String payType, Function<Order, Object> data) {
        User user = server.loggedIn(request);
        if (user == null) {
            return ApiServer.loginError(request);
        }
        Order order = usersOrder(request, user);
        if (order == null) {
            return ApiServer.Reply.error(ApiServer.CODE_ERROR, "订单不存在");
        }
        synchronized (order) {
            if (order.paid) {
                return ApiServer.Reply.error(ApiServer.CODE_ERROR, "订单已支付");
            }
            order.payType = payType;
        }
        return new ApiServer.Reply(ApiServer.CODE_OK, "下单成功", data.apply(order), null);
    }

    /** Alipay's app-pay order string (no merchant here, so unsigned). */
    private static Object alipayOrderString(Order order) {
        Map<String, String> biz = new LinkedHashMap<>();
        biz.put("out_trade_no", order.orderPrefix + order.orderId);
        biz.put("total_amount", order.payPrice);
        biz.put("subject", order.subject);
        biz.put("body", order.body);
        biz.put("product_code", "QUICK_MSECURITY_PAY");
        return "biz_content=" + URLEncoder.encode(new Gson().toJson(biz), StandardCharsets.UTF_8)
                + "&charset=utf-8&method=alipay.trade.app.pay&timestamp=" + URLEncoder.encode(LocalDateTime.now().format(TIME), StandardCharsets.UTF_8) + "&version=1.0";
    }

    /** The fields of WeChat's PayReq (no merchant here: no appid, partnerid or sign). */
    private static Object wxPayRequest(Order order) {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("prepayid", "wx" + order.orderPrefix + order.orderId);
        data.put("package", "Sign=WXPay");
        data.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        data.put("timestamp", "" + System.currentTimeMillis() / 1000);
        return data;
    }

    /** The user's orders, newest first, of the goods of the payGoodsType param (all when it is empty); paged. */
    private ApiServer.Reply orderList(ApiServer.Request request) {
        User user = server.loggedIn(request);
        if (user == null) {
            return ApiServer.loginError(request);
        }
        String goodsType = request.param("payGoodsType");
        List<Order> list = new ArrayList<>();
        synchronized (orders) {
            for (Order order : orders.values()) {
                Goods item = goods.get(order.goodsId);
                if (user.userId.equals(order.userId) && (goodsType.isEmpty() || item != null && goodsType.equals(item.goodsType))) {
                    list.add(0, order);
                }
            }
        }
        return ApiServer.Reply.ok(page(list, request));
    }

    /** {"times","timesLeft"} of the user's paid combo order of the orderId param (all of them when it is empty). */
    private ApiServer.Reply comboTimesLeft(ApiServer.Request request) {
        User user = server.loggedIn(request);
        if (user == null) {
            return ApiServer.loginError(request);
        }
        int times = 0;
        int used = 0;
        for (Order order : comboOrders(request, user)) {
            times += goods.get(order.goodsId).times * order.goodsNum;
            used += order.uses.size();
        }
        Map<String, Integer> data = new LinkedHashMap<>();
        data.put("times", times);
        data.put("timesLeft", times - used);
        return ApiServer.Reply.ok(data);
    }

    /** The uses {"orderId","subject","createdAt"} of the same orders, newest first; paged. */
    private ApiServer.Reply comboTimesReduceList(ApiServer.Request request) {
        User user = server.loggedIn(request);
        if (user == null) {
            return ApiServer.loginError(request);
        }
        List<Map<String, String>> list = new ArrayList<>();
        for (Order order : comboOrders(request, user)) {
            for (String time : order.uses) {
                Map<String, String> use = new LinkedHashMap<>();
                use.put("orderId", order.orderId);
                use.put("subject", order.subject);
                use.put("createdAt", time);
                list.add(use);
            }
        }
        list.sort((a, b) -> b.get("createdAt").compareTo(a.get("createdAt")));
        return ApiServer.Reply.ok(page(list, request));
    }

    /** Stores the user's personalised-ads choice; answers it. */
    private ApiServer.Reply personalRecommend(ApiServer.Request request) {
        User user = server.loggedIn(request);
        if (user == null) {
            return ApiServer.loginError(request);
        }
        personalRecommends.put(user.userId, request.param("personalRecommend"));
        Map<String, String> data = new LinkedHashMap<>();
        data.put("personalRecommend", request.param("personalRecommend"));
        return ApiServer.Reply.ok(data);
    }

    /**
     * A Google Play purchase of the goods whose goodsId is productId: kept as an order under the
     * Play orderId. Play can't be asked here whether it is real, so it counts as paid only once
     * a test's markPaid says so; then the user's VIP is answered.
     */
    private ApiServer.Reply gBillingReward(ApiServer.Request request) {
        User user = server.loggedIn(request);
        if (user == null) {
            return ApiServer.loginError(request);
        }
        Goods item = goods.get(request.param("productId"));
        if (item == null) {
            return ApiServer.Reply.error(ApiServer.CODE_ERROR, "商品不存在");
        }
        if (!"1".equals(request.param("purchaseState"))) {
            return ApiServer.Reply.error(ApiServer.CODE_ERROR, "订单未完成");
        }
        String orderId = request.param("orderId").isEmpty() ? request.param("purchaseToken") : request.param("orderId");
        Order order;
        synchronized (orders) {
            order = orders.get(orderId);
            if (order == null) {
                order = new Order();
                order.orderPrefix = "";
                order.orderId = orderId;
                order.userId = user.userId;
                order.goodsId = item.goodsId;
                order.goodsNum = 1;
                order.subject = item.goodsName;
                order.body = "×1";
                order.payPrice = BigDecimal.valueOf(item.salePrice).setScale(2, RoundingMode.HALF_UP).toPlainString();
                order.payType = "GBILLING";
                orders.put(orderId, order);
            }
        }
        if (!user.userId.equals(order.userId)) {
            return ApiServer.Reply.error(ApiServer.CODE_ERROR, "订单不存在");
        }
        if (!order.paid) {
            return ApiServer.Reply.error(ApiServer.CODE_ERROR, "订单未支付");
        }
        return new ApiServer.Reply(ApiServer.CODE_OK, "会员已开通", user, null);
    }

    /* ---- rules ---- */

    /** Marks the order paid once and gives its user the goods' VIP for every one bought. */
    private void pay(Order order, String payType) {
        synchronized (order) {
            if (order.paid) {
                return;
            }
            order.paid = true;
            order.payType = payType;
        }
        Goods item = goods.get(order.goodsId);
        User user = server.users().get(order.userId);
        if (item != null && user != null) {
            grantVip(user, item.vipType, item.days * order.goodsNum);
        }
    }

    /** Sets vipType and moves the expiry days on from now or from a later expiry; 0 days = for ever. */
    private static void grantVip(User user, int vipType, int days) {
        synchronized (user) {
            user.vipType = vipType;
            if (days <= 0) {
                user.vipExpireAt = "";
                return;
            }
            LocalDateTime from = LocalDateTime.now();
            if (user.vipExpireAt != null && !user.vipExpireAt.isEmpty()) {
                LocalDateTime expiry = LocalDateTime.parse(user.vipExpireAt, TIME);
                if (expiry.isAfter(from)) {
                    from = expiry;
                }
            }
            user.vipExpireAt = from.plusDays(days).format(TIME);
        }
    }

    /** The user's paid orders of combo goods: the orderId param's one, or all when it is empty. */
    private List<Order> comboOrders(ApiServer.Request request, User user) {
        String orderId = request.param("orderId");
        List<Order> list = new ArrayList<>();
        synchronized (orders) {
            for (Order order : orders.values()) {
                Goods item = goods.get(order.goodsId);
                if (user.userId.equals(order.userId) && order.paid && item != null && item.times > 0 && (orderId.isEmpty() || orderId.equals(order.orderId))) {
                    list.add(order);
                }
            }
        }
        return list;
    }

    /** The "page" (from 1) of "count" items (20 when absent). */
    private static <T> List<T> page(List<T> list, ApiServer.Request request) {
        int count = request.param("count").isEmpty() ? 20 : Integer.parseInt(request.param("count"));
        int page = request.param("page").isEmpty() ? 1 : Integer.parseInt(request.param("page"));
        int from = Math.min(list.size(), (Math.max(page, 1) - 1) * count);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + count)));
    }

    /** The orderId param's order if it is the user's (the orderPrefix param must match too). */
    private Order usersOrder(ApiServer.Request request, User user) {
        Order order = orders.get(request.param("orderId"));
        if (order == null || !user.userId.equals(order.userId) || !order.orderPrefix.equals(request.param("orderPrefix"))) {
            return null;
        }
        return order;
    }
}
