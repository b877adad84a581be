// Part of the stand-in for the app's API server, which can't be had here (see ApiServer): in memory, no canned answers.
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

/**
 * Stand-in for the app's API server (see ApiServer): the shopping guide's endpoints
 * (dailycoupon.ui.goods.GoodsApi, ui.special.SpecialApi, GoodsBrowsingHistoryActivity,
 * android.taotoken.TaoTokenRequests, dailycoupon.partner.DaogouPartnerApi).
 *
 * Goods, their shops and detail pictures, specials and hot words are seeded by tests ({@link #addShop},
 * {@link #addGoods}, {@link #addSpecial}, {@link #addHotWord}); lists are paged by "count" (default
 * 20) and "page" (from 1). Goods lists filter by "goodsType" (a category; "coupon" or empty = any),
 * "hasCoupon" ("1" = with a coupon), "isTmall" ("1" = Tmall only) and "searchInfo" (in the name);
 * a special's "specialTab" is a category within it. A goods detail asked by a logged-in user
 * (userId + token of a stored user) goes to the front of that user's browsing history. Search
 * suggestions are the stored hot words and goods names that contain the keyword. A Taobao token is
 * made for an item or link and kept with the link it opens. A partner's figures are summed from
 * the partner's orders ({@link #addOrder}) by the day and month they were made, the settlement by
 * the month they were received; the partner level is set with {@link #setPartnerLevel} (0 = not a
 * partner).
 */
public class CouponRoutes {
    public static final String PATH_SPECIAL_LIST = "/api/daogouGoods/specialList";
    public static final String PATH_SPECIAL_GOODS_LIST = "/api/daogouGoods/specialGoodsList";
    public static final String PATH_GOODS_LIST = "/api/daogouGoods/goodsList";
    public static final String PATH_GOODS_SEARCH = "/api/daogouGoods/goodsSearchV3";
    public static final String PATH_GOODS_DETAIL = "/api/daogouGoods/goodsDetailV3";
    public static final String PATH_GOODS_DETAIL_PICS = "/api/daogouGoods/goodsDetailPics";
    public static final String PATH_GOODS_EXTRA_INFO = "/api/daogouGoods/goodsExtraInfo";
    public static final String PATH_SHOP_INFO = "/api/daogouGoods/shopInfo";
    public static final String PATH_BROWSING_HISTORY = "/api/daogouGoods/goodsBrowsingHistory";
    public static final String PATH_HOT_WORDS = "/api/daogouCommon/hotWords";
    public static final String PATH_INIT = "/api/daogouCommon/init";
    public static final String PATH_SEARCH_SUGGESTIONS = "/api/daogouCommon/searchSuggestionList";
    public static final String PATH_CREATE_TAO_TOKEN = "/api/daogouCommon/createTaoToken";
    public static final String PATH_PARTNER_INFO = "/api/daogouPartner/partnerInfo";

    static final int DEFAULT_PAGE_SIZE = 20;
    static final int SUGGESTIONS_MAX = 10;

    private static final Map<ApiServer, CouponRoutes> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    /** A shop as sent by shopInfo. */
    public static class Shop {
        public String shopId;
        public String shopName;
        public String shopLogo;
        /** "天猫" or "淘宝". */
        public String shopType;
        public String shopUrl;
        public double dsrScore;
        public double serviceScore;
        public double shipScore;
    }

    /** A goods item as sent by the goods lists and details (the app's Goods fields). */
    public static class Goods {
        public String itemId;
        public String goodsName;
        public String goodsType;
        public double price;
        public List<String> img = new ArrayList<>();
        public String description;
        public String videoUrl;
        public String shopId;
        public String shopName;
        public String shopUrl;
        public String itemMarketType;
        public String couponUrl;
        public String couponActivityId;
        public double couponValue;
        public double couponCondition;
        public String couponStartTime;
        public String couponEndTime;
        public int couponRemainedQty;
        public int couponReceiveQty;
        /** The detail pictures {"img","width","height"}, sent by goodsDetailPics only. */
        public transient List<Map<String, Object>> pics = new ArrayList<>();

        public Goods addPic(String img, int width, int height) {
            Map<String, Object> pic = new LinkedHashMap<>();
            pic.put("img", img);
            pic.put("width", width);
            pic.put("height", height);
            pics.add(pic);
            return this;
        }
    }

    /** A special as sent by specialList: its banner and the type action a tap starts. */
    public static class Special {
        public String specialId;
        public String specialName;
        public String banner;
        public String type;
        public String action;
        public String args;
        /** Its goods, sent by specialGoodsList only. */
        public transient List<String> itemIds = new ArrayList<>();
    }

    /** A partner's order: its estimated commission, when it was made and (null until then) received. */
    public static class Order {
        public String userId;
        public BigDecimal preCommission;
        public LocalDateTime createTime;
        public LocalDateTime receiveTime;
    }

    private final ApiServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Shop> shops = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, Goods> goods = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<Special> specials = Collections.synchronizedList(new ArrayList<>());
    private final List<String> hotWords = Collections.synchronizedList(new ArrayList<>());
    /** userId -> itemIds, newest first. */
    private final Map<String, LinkedList<String>> histories = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, Integer> partnerLevels = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<Order> orders = Collections.synchronizedList(new ArrayList<>());
    private final AtomicLong nextId = new AtomicLong(1);

    private CouponRoutes(ApiServer server) {
        this.server = server;
    }

    static void install(ApiServer server) {
        CouponRoutes routes = new CouponRoutes(server);
        STATES.put(server, routes);
        server.route(PATH_SPECIAL_LIST, routes::specialList);
        server.route(PATH_SPECIAL_GOODS_LIST, routes::specialGoodsList);
        server.route(PATH_GOODS_LIST, request -> ApiServer.Reply.ok(routes.page(routes.filter(routes.allGoods(), request, request.param("goodsType")), request)));
        server.route(PATH_GOODS_SEARCH, request -> ApiServer.Reply.ok(routes.page(routes.filter(routes.allGoods(), request, request.param("goodsType")), request)));
        server.route(PATH_GOODS_DETAIL, routes::goodsDetail);
        server.route(PATH_GOODS_DETAIL_PICS, routes::goodsDetailPics);
        server.route(PATH_GOODS_EXTRA_INFO, routes::goodsExtraInfo);
        server.route(PATH_SHOP_INFO, routes::shopInfo);
        server.route(PATH_BROWSING_HISTORY, routes::browsingHistory);
        server.route(PATH_HOT_WORDS, request -> ApiServer.Reply.ok(routes.keywords(new ArrayList<>(routes.hotWords))));
        server.route(PATH_INIT, routes::init);
        server.route(PATH_SEARCH_SUGGESTIONS, routes::searchSuggestions);
        server.route(PATH_CREATE_TAO_TOKEN, routes::createTaoToken);
        server.route(PATH_PARTNER_INFO, routes::partnerInfo);
    }

    /** This server's shopping-guide state. */
    public static CouponRoutes of(ApiServer server) {
        return STATES.get(server);
    }

    /* ---- seed and read (for tests) ---- */

    public Shop addShop(String shopName, boolean tmall) {
        Shop shop = new Shop();
        shop.shopId = "" + nextId.getAndIncrement();
        shop.shopName = shopName;
        shop.shopLogo = "";
        shop.shopType = tmall ? "天猫" : "淘宝";
        shop.shopUrl = "https://shop" + shop.shopId + ".taobao.com";
        shops.put(shop.shopId, shop);
        return shop;
    }

    /** A goods item of shop in category goodsType; couponValue 0 = no coupon. */
    public Goods addGoods(Shop shop, String goodsName, String goodsType, double price, double couponValue, double couponCondition) {
        Goods item = new Goods();
        item.itemId = "" + (600000000000L + nextId.getAndIncrement());
        item.goodsName = goodsName;
        item.goodsType = goodsType;
        item.price = price;
        item.shopId = shop.shopId;
        item.shopName = shop.shopName;
        item.shopUrl = shop.shopUrl;
        item.itemMarketType = shop.shopType;
        item.couponValue = couponValue;
        item.couponCondition = couponCondition;
        goods.put(item.itemId, item);
        return item;
    }

    public Special addSpecial(String specialName, String banner, String type, String action, String args, Goods... items) {
        Special special = new Special();
        special.specialId = "" + nextId.getAndIncrement();
        special.specialName = specialName;
        special.banner = banner;
        special.type = type;
        special.action = action;
        special.args = args;
        for (Goods item : items) {
            special.itemIds.add(item.itemId);
        }
        specials.add(special);
        return special;
    }

    public void addHotWord(String word) {
        hotWords.add(word);
    }

    /** Sets a user's partner level (20 and up is a partner). */
    public void setPartnerLevel(String userId, int level) {
        partnerLevels.put(userId, level);
    }

    public Order addOrder(String userId, String preCommission, LocalDateTime createTime, LocalDateTime receiveTime) {
        Order order = new Order();
        order.userId = userId;
        order.preCommission = new BigDecimal(preCommission);
        order.createTime = createTime;
        order.receiveTime = receiveTime;
        orders.add(order);
        return order;
    }

    /* ---- endpoints ---- */

    private ApiServer.Reply specialList(ApiServer.Request request) {
        synchronized (specials) {
            return ApiServer.Reply.ok(page(new ArrayList<>(specials), request));
        }
    }

    private ApiServer.Reply specialGoodsList(ApiServer.Request request) {
        Special special = null;
        synchronized (specials) {
            for (Special item : specials) {
                if (item.specialId.equals(request.param("specialId"))) {
                    special = item;
                }
            }
        }
        if (special == null) {
            return ApiServer.Reply.error(ApiServer.CODE_ERROR, "专题不存在");
        }
        List<Goods> list = new ArrayList<>();
        for (String itemId : special.itemIds) {
            list.add(goods.get(itemId));
        }
        String tab = request.param("specialTab");
        return ApiServer.Reply.ok(page(filter(list, request, tab.isEmpty() ? request.param("goodsType") : tab), request));
    }

    /** The item; a logged-in asker's history gets it at the front. */
    private ApiServer.Reply goodsDetail(ApiServer.Request request) {
        Goods item = goods.get(request.param("itemId"));
        if (item == null) {
            return ApiServer.Reply.error(ApiServer.CODE_ERROR, "商品不存在");
        }
        User user = server.loggedIn(request);
        if (user != null) {
            synchronized (histories) {
                LinkedList<String> history = histories.computeIfAbsent(user.userId, k -> new LinkedList<>());
                history.remove(item.itemId);
                history.addFirst(item.itemId);
            }
        }
        return ApiServer.Reply.ok(item);
    }

    private ApiServer.Reply goodsDetailPics(ApiServer.Request request) {
        Goods item = goods.get(request.param("itemId"));
        if (item == null) {
            return ApiServer.Reply.error(ApiServer.CODE_ERROR, "商品不存在");
        }
        return ApiServer.Reply.ok(new ArrayList<>(item.pics));
    }

    private ApiServer.Reply goodsExtraInfo(ApiServer.Request request) {
        Goods item = goods.get(request.param("itemId"));
        return item == null ? ApiServer.Reply.error(ApiServer.CODE_ERROR, "商品不存在") : ApiServer.Reply.ok(item);
    }

    private ApiServer.Reply shopInfo(ApiServer.Request request) {
        Goods item = goods.get(request.param("itemId"));
        Shop shop = item == null ? null : shops.get(item.shopId);
        return shop == null ? ApiServer.Reply.error(ApiServer.CODE_ERROR, "店铺不存在") : ApiServer.Reply.ok(shop);
    }

    private ApiServer.Reply browsingHistory(ApiServer.Request request) {
        User user = server.loggedIn(request);
        if (user == null) {
            return ApiServer.loginError(request);
        }
        List<Goods> list = new ArrayList<>();
        synchronized (histories) {
            for (String itemId : histories.getOrDefault(user.userId, new LinkedList<>())) {
                list.add(goods.get(itemId));
            }
        }
        return ApiServer.Reply.ok(page(list, request));
    }

    /** The home's first load: hot words, the first page of specials and the asked page of goods. */
    private ApiServer.Reply init(ApiServer.Request request) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("hotWords", keywords(new ArrayList<>(hotWords)));
        synchronized (specials) {
            data.put("specialList", page(new ArrayList<>(specials), pageSize(request), 1));
        }
        data.put("goodsList", page(allGoods(), request));
        return ApiServer.Reply.ok(data);
    }

    private ApiServer.Reply searchSuggestions(ApiServer.Request request) {
        String keyword = request.param("keyword").trim().toLowerCase(Locale.ROOT);
        if (keyword.isEmpty()) {
            return ApiServer.Reply.error(ApiServer.CODE_ERROR, "请输入关键词");
        }
        Set<String> words = new LinkedHashSet<>(hotWords);
        for (Goods item : allGoods()) {
            words.add(item.goodsName);
        }
        List<String> found = new ArrayList<>();
        for (String word : words) {
            if (word.toLowerCase(Locale.ROOT).contains(keyword) && found.size() < SUGGESTIONS_MAX) {
                found.add(word);
            }
        }
        return ApiServer.Reply.ok(keywords(found));
    }

    /** A new token for the item (or the link sent). */
    private ApiServer.Reply createTaoToken(ApiServer.Request request) {
        String itemId = request.param("itemId");
        String link = request.param("originalUrl");
        if (link.isEmpty() && itemId.isEmpty()) {
            return ApiServer.Reply.error(ApiServer.CODE_ERROR, "缺少商品");
        }
        if (link.isEmpty()) {
            link = "https://item.taobao.com/item.htm?id=" + itemId;
        }
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 11; i++) {
            code.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        String tkl = "￥" + code + "￥";
        Map<String, String> data = new LinkedHashMap<>();
        data.put("itemId", itemId);
        data.put("originalUrl", link);
        data.put("tkl", tkl);
        return ApiServer.Reply.ok(data);
    }

    /** The logged-in user's level and commissions. */
    private ApiServer.Reply partnerInfo(ApiServer.Request request) {
        User user = server.loggedIn(request);
        if (user == null) {
            return ApiServer.loginError(request);
        }
        LocalDateTime now = LocalDateTime.now();
        YearMonth thisMonth = YearMonth.from(now);
        YearMonth lastMonth = thisMonth.minusMonths(1);
        List<Order> own = new ArrayList<>();
        synchronized (orders) {
            for (Order order : orders) {
                if (order.userId.equals(user.userId)) {
                    own.add(order);
                }
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("partnerLevel", partnerLevels.getOrDefault(user.userId, 0));
        data.put("todayPreCommission", sum(own, order -> order.createTime.toLocalDate().equals(now.toLocalDate())));
        data.put("curMonthPreCommission", sum(own, order -> YearMonth.from(order.createTime).equals(thisMonth)));
        data.put("lastMonthPreCommission", sum(own, order -> YearMonth.from(order.createTime).equals(lastMonth)));
        data.put("lastMonthPreSettlement", sum(own, order -> order.receiveTime != null && YearMonth.from(order.receiveTime).equals(lastMonth)));
        return ApiServer.Reply.ok(data);
    }

    /* ---- helpers ---- */

    private List<Goods> allGoods() {
        synchronized (goods) {
            return new ArrayList<>(goods.values());
        }
    }

    private List<Goods> filter(List<Goods> list, ApiServer.Request request, String category) {
        String search = request.param("searchInfo").trim().toLowerCase(Locale.ROOT);
        List<Goods> kept = new ArrayList<>();
        for (Goods item : list) {
            if ((category.isEmpty() || category.equals("coupon") || category.equals(item.goodsType))
                    && (!request.param("hasCoupon").equals("1") || item.couponValue > 0)
                    && (!request.param("isTmall").equals("1") || "天猫".equals(item.itemMarketType))
                    && (search.isEmpty() || item.goodsName.toLowerCase(Locale.ROOT).contains(search))) {
                kept.add(item);
            }
        }
        return kept;
    }

    private static int pageSize(ApiServer.Request request) {
        try {
            int count = Integer.parseInt(request.param("count"));
            return count > 0 ? count : DEFAULT_PAGE_SIZE;
        } catch (NumberFormatException e) {
            return DEFAULT_PAGE_SIZE;
        }
    }

    private static <T> List<T> page(List<T> list, ApiServer.Request request) {
        int page;
        try {
            page = Math.max(1, Integer.parseInt(request.param("page")));
        } catch (NumberFormatException e) {
            page = 1;
        }
        return page(list, pageSize(request), page);
    }

    private static <T> List<T> page(List<T> list, int count, int page) {
        int from = Math.min(list.size(), (page - 1) * count);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + count)));
    }

    /** Words as [{"kw": word}]. */
    private static List<Map<String, String>> keywords(List<String> words) {
        List<Map<String, String>> list = new ArrayList<>();
        for (String word : words) {
            Map<String, String> item = new LinkedHashMap<>();
            item.put("kw", word);
            list.add(item);
        }
        return list;
    }

    private static String sum(List<Order> orders, Predicate<Order> counted) {
        BigDecimal total = BigDecimal.ZERO;
        for (Order order : orders) {
            if (counted.test(order)) {
                total = total.add(order.preCommission);
            }
        }
        return total.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
