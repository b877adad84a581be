/*
 * Fetches goods-related data for the UI: detail pictures, extra goods info, the shop selling an
 * item, and search suggestions. It also assembles the POST requests for goods lists, search, hot
 * words and initialisation. The build methods only prepare an EasyHttpPost from the activity
 * arguments plus filter and paging fields, and the caller executes it. Each load method wraps its
 * input in an Observable and passes it through a chain of map stages; a stage returns the previous
 * result unchanged when it already succeeded, and otherwise queries the next source. The stages
 * run on the io scheduler, and exactly one response reaches the consumer on the Android main
 * thread.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import cn.drabevex.android.alimama.AlimamaApi;
import cn.drabevex.dailycoupon.ui.shop.GoodsShop;
import cn.drabevex.easyandroid.result.ListResponse;
import cn.drabevex.easyandroid.result.SingleResponse;
import cn.drabevex.easyandroid.helper.IntentArgs;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.helper.json.JsonUtils;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpGet;
import cn.drabevex.easyandroid.http.EasyHttpPost;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * Stateless holder of static methods; every request is built from the Context passed in, which
 * supplies the activity arguments and the stored "user_agent" preference.
 */
public class GoodsApi {
    /**
     * 加载商品详情图片
     * 如果加载失败，依次请求其他接口
     */
    public static void loadDetailPics(Context context, String goodsId, Consumer<ListResponse<JsonObject>> consumer) {
        // Three sources are tried in a fixed order, and each later stage calls the network only
        // when the stage before it produced no usable list.
        Observable.just(goodsId)
                .map(new Function<String, ListResponse<JsonObject>>() {
                    @Override
                    public ListResponse<JsonObject> apply(String goodsId) throws Throwable {
                        // The first source is a relative path on the app's own API. The cache time
                        // 24*60*60 is the same 86400 written literally in the suggestion and
                        // hot-word requests, and the User-Agent falls back to "" when the
                        // preference is unset.
                        JsonObject picJson = EasyHttp.get(context).url("/api/daogouGoods/goodsDetailPics?itemId=" + goodsId).cacheTime(24*60*60).header("User-Agent", PreferenceUtils.getString(context, "user_agent", "")).executeToJson();
                        // Success needs a "data" array that converts to at least one object; an
                        // empty array is treated the same as a failure.
                        if(JsonUtils.hasArray(picJson, "data")){
                            List<JsonObject> picList = JsonUtils.toList(picJson.get("data"), JsonObject.class);
                            if(picList != null && picList.size() > 0){
                                return new ListResponse<>(0,"",picList,null);
                            }
                        }
                        // Code -1 with a null list is the signal that makes the next stage query
                        // its own source instead of passing the result along.
                        return new ListResponse<>(-1,"",null,null);
                    }
                })
                .map(new Function<ListResponse<JsonObject>, ListResponse<JsonObject>>() {
                    @Override
                    public ListResponse<JsonObject> apply(ListResponse<JsonObject> objectListResponse) throws Throwable {
                        // Pass-through test: a result with code 0 and a non-null list is forwarded
                        // untouched. Earlier stages only build such a result from a non-empty
                        // list, so the list holds at least one item here.
                        if(objectListResponse != null && objectListResponse.code == 0 && objectListResponse.list != null){
                            return objectListResponse;
                        }
                        // The second source nests the pictures under msg.desc.desc_list, so each
                        // level is checked before it is read.
                        JsonObject picJson = EasyHttp.get(context).url("http://api.taoquanbaapp.com/AppFanlishop/api/v1/public/shop/desc/new?itemid=" + goodsId).cacheTime(24*60*60).header("User-Agent", PreferenceUtils.getString(context, "user_agent", "")).executeToJson();
                        if(JsonUtils.hasObject(picJson, "msg")){
                            JsonObject msgJson = JsonUtils.getJsonObject(picJson, "msg");
                            if(JsonUtils.hasObject(msgJson, "desc")) {
                                JsonObject descJson = JsonUtils.getJsonObject(msgJson, "desc");
                                if(JsonUtils.hasArray(descJson, "desc_list")) {
                                    JsonArray array = JsonUtils.getJsonArray(descJson, "desc_list");
                                    if (array != null) {
                                        List<JsonObject> picList = new ArrayList<>();
                                        // Each entry is reshaped into img, width and height
                                        // properties taken from its url, w and h fields. A missing
                                        // url becomes "" and a missing size becomes -1. An entry
                                        // that is not a JSON object makes getAsJsonObject throw,
                                        // which skips every later stage and goes straight to the
                                        // error consumer.
                                        for (int i = 0; i < array.size(); i++) {
                                            JsonObject tmp = new JsonObject();
                                            tmp.addProperty("img", JsonUtils.getString(array.get(i).getAsJsonObject(), "url", ""));
                                            tmp.addProperty("width", JsonUtils.getInt(array.get(i).getAsJsonObject(), "w", -1));
                                            tmp.addProperty("height", JsonUtils.getInt(array.get(i).getAsJsonObject(), "h", -1));
                                            picList.add(tmp);
                                        }
                                        if (picList.size() > 0) {
                                            return new ListResponse<>(0,"", picList,null);
                                        }
                                    }
                                }
                            }
                        }
                        return new ListResponse<>(-1,"",null,null);
                    }
                })
                .map(new Function<ListResponse<JsonObject>, ListResponse<JsonObject>>() {
                    @Override
                    public ListResponse<JsonObject> apply(ListResponse<JsonObject> objectListResponse) throws Throwable {
                        if(objectListResponse != null && objectListResponse.code == 0 && objectListResponse.list != null){
                            return objectListResponse;
                        }
                        // The third source returns the picture list as JSON text inside a string
                        // "data" field rather than as an array.
                        JsonObject picJson = EasyHttp.get(context).url("http://cmsjapi.ffquan.cn/api/goods/get-goods-detail-img?goodsId=" + goodsId).cacheTime(24*60*60).header("User-Agent", PreferenceUtils.getString(context, "user_agent", "")).executeToJson();
                        if(JsonUtils.hasPrimitive(picJson, "data")) {
                            String picData = JsonUtils.getString(picJson, "data", "");
                            // Parsing is attempted only when the text starts like an array of
                            // objects, e.g. "[{...}]"; an empty string or "[]" falls through to
                            // the -1 result.
                            if (!TextUtils.isEmpty(picData) && picData.startsWith("[{")) {
                                List<JsonObject> picList = JsonUtils.parseList(picData, JsonObject.class);
                                if (picList != null && picList.size() > 0) {
                                    return new ListResponse<>(0,"",picList,null);
                                }
                            }
                        }
                        return new ListResponse<>(-1,"",null,null);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        // Any exception from a stage, such as a network or parse error, is turned
                        // into a -1 response that carries the exception message. The consumer
                        // therefore always gets a ListResponse, never the raw Throwable.
                        consumer.accept(new ListResponse<JsonObject>(-1, throwable.getMessage(), null, null));
                    }
                });
    }
    /**
     * 获取商品详情
     */
    public static EasyHttpPost buildGoodsDetailRequest(Context context, String goodsId) {
        // Begins with whatever arguments IntentArgs.getActivityArgs returns for this context, then
        // adds the item id on top of them.
        ArrayMap<String, String> requestArgs = IntentArgs.getActivityArgs(context);
        // A null or empty goods id is sent as an empty itemId value rather than being left out.
        requestArgs.put("itemId", TextUtils.isEmpty(goodsId)? "" : goodsId);
        return EasyHttp.post(context).url("/api/daogouGoods/goodsDetailV3").params(requestArgs);
    }

    /**
     * 获取商品详情
     * 如果加载失败，会请求公共接口
     */
    public static void loadGoodsExtraInfo(Context context, String goodsId, Consumer<SingleResponse<Goods>> consumer) {
        Observable.just(goodsId)
                .map(new Function<String, SingleResponse<Goods>>() {
                    @Override
                    public SingleResponse<Goods> apply(String goodsId) throws Throwable {
                        // The primary response is parsed straight into a SingleResponse whose item
                        // is a Goods.
                        SingleResponse<Goods> response = EasyHttp.get(context).url("/api/daogouGoods/goodsExtraInfo?itemId=" + goodsId).cacheTime(24*60*60).header("User-Agent", PreferenceUtils.getString(context, "user_agent", "")).executeToEasyObject(Goods.class);
                        // A null parse result becomes an explicit -1 so the next stage's
                        // null-and-code check triggers the fallback.
                        if(response == null){
                            return new SingleResponse<Goods>(-1, "", null, null);
                        }
                        // When the goods carry a shop id, a GoodsShop is built from the goods' own
                        // shop fields and put in payload. The logo is empty and all three scores
                        // are 0.0 because this response has no values for them. The step does not
                        // look at the response code.
                        if(response.item != null && !TextUtils.isEmpty(response.item.getShopId())) {
                            GoodsShop goodsShop = new GoodsShop();
                            goodsShop.setShopId(response.item.getShopId());
                            goodsShop.setShopName(response.item.getShopName());
                            goodsShop.setShopLogo("");
                            goodsShop.setShopType(response.item.getItemMarketType());
                            goodsShop.setShopUrl(response.item.getShopUrl());
                            goodsShop.setDsrScore(0.0);
                            goodsShop.setServiceScore(0.0);
                            goodsShop.setShipScore(0.0);
                            response.payload = goodsShop;
                        }
                        return response;
                    }
                })
                .map(new Function<SingleResponse<Goods>, SingleResponse<Goods>>() {
                    @Override
                    public SingleResponse<Goods> apply(SingleResponse<Goods> goodsSingleResponse) throws Throwable {
                        // The fallback runs whenever the code is not 0 or the item is null. In
                        // that case any shop stored in payload by the first stage is dropped,
                        // because the fallback returns a fresh response.
                        if(goodsSingleResponse != null && goodsSingleResponse.code == 0 && goodsSingleResponse.item != null){
                            return goodsSingleResponse;
                        }
                        // The fallback reads data.goodsInfo and requires the top-level "status" to
                        // equal 200; a missing status reads as -1 and fails.
                        JsonObject dataJson = EasyHttp.get(context).url("http://newapi.tkjidi.com/api/tkcms/product/url?taobao_id=" + goodsId).cacheTime(24*60*60).header("User-Agent", PreferenceUtils.getString(context, "user_agent", "")).executeToJson();
                        if(JsonUtils.hasObject(dataJson, "data") && JsonUtils.getInt(dataJson, "status", -1) == 200){
                            JsonObject goodsInfoJson = JsonUtils.getJsonObject(dataJson, "data");
                            if(JsonUtils.hasObject(goodsInfoJson, "goodsInfo")){
                                JsonObject jsonObject = JsonUtils.getJsonObject(goodsInfoJson, "goodsInfo");
                                if(jsonObject != null){
                                    Goods goods = new Goods();
                                    // Each field is copied only when it is present as a primitive,
                                    // so absent fields keep the defaults of a new Goods.
                                    if(JsonUtils.hasPrimitive(jsonObject, "taobao_id")){goods.setItemId(JsonUtils.getString(jsonObject, "taobao_id", ""));}
                                    if(JsonUtils.hasPrimitive(jsonObject, "guid_content")){goods.setDescription(JsonUtils.getString(jsonObject, "guid_content", ""));}
                                    if(JsonUtils.hasPrimitive(jsonObject, "video_url")){goods.setVideoUrl(JsonUtils.getString(jsonObject, "video_url", ""));}
                                    // Coupon fields are filled only when couponLink contains
                                    // "activityId"; otherwise the goods are returned without any
                                    // coupon data.
                                    if(JsonUtils.hasPrimitive(jsonObject, "couponLink") && JsonUtils.getString(jsonObject, "couponLink", "").contains("activityId")){
                                        String couponUrl = JsonUtils.getString(jsonObject, "couponLink", "");
                                        goods.setCouponUrl(couponUrl);
                                        // The activity id is read from the text after the first
                                        // "?". For "x?activityId=abc&k=v" the string
                                        // "activityId=abc&k=v" goes to IntentArgs.parseArgs. When
                                        // there is no "?", indexOf returns -1 and substring(0)
                                        // passes the whole link.
                                        goods.setCouponActivityId((String)IntentArgs.parseArgs(couponUrl.substring(couponUrl.indexOf("?") + 1)).get("activityId"));
                                        goods.setCouponValue(JsonUtils.getDouble(jsonObject, "quan_fee", -1d));
                                        goods.setCouponCondition(JsonUtils.getDouble(jsonObject, "shoujia", -1d));
                                        // The source provides no start time, so the current local
                                        // time is used in the same "yyyy-MM-dd HH:mm:ss" pattern.
                                        // The end value gets " 00:00:00" appended to match that
                                        // pattern; a missing end value yields just " 00:00:00".
                                        goods.setCouponStartTime(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                                        goods.setCouponEndTime(JsonUtils.getString(jsonObject, "coupon_time_end", "") + " 00:00:00");
                                        // Both coupon quantities are set to 0 because the fallback
                                        // source does not provide them.
                                        goods.setCouponRemainedQty(0);
                                        goods.setCouponReceiveQty(0);
                                    }
                                    // Success is reported as soon as goodsInfo exists, even if
                                    // only some fields or no coupon were filled.
                                    return new SingleResponse<Goods>(0, "" , goods, "");
                                }
                            }
                        }
                        return new SingleResponse<Goods>(-1, "", null, null);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        // Failures thrown in either stage reach the consumer as a -1
                        // SingleResponse holding the exception message.
                        consumer.accept(new SingleResponse<Goods>(-1, throwable.getMessage(), null, null));
                    }
                });
    }

    /**
     * 获取商品列表
     */
    public static EasyHttpPost buildGoodsListRequest(Context context, String goodsType, String sortType, int count, int page) {
        ArrayMap<String, String> requestArgs = IntentArgs.getActivityArgs(context);
        // hasCoupon is "1" only for the exact goodsType "coupon". Any other value, including null,
        // sends "0".
        requestArgs.put("hasCoupon", TextUtils.equals(goodsType, "coupon") ? "1" : "0");
        // The ""+ concatenation turns a null goodsType or sortType into the text "null" rather
        // than an empty value.
        requestArgs.put("goodsType", ""+goodsType);
        requestArgs.put("sortType", ""+sortType);
        requestArgs.put("count", count+"");
        // Pages below 1 are clamped, so 0 or -3 are sent as "1"; count is sent unchecked.
        requestArgs.put("page", page >= 1 ? (""+page) : "1");
        return EasyHttp.post(context).url("/api/daogouGoods/goodsList").params(requestArgs);
    }

    /**
     * 搜索商品
     */
    public static EasyHttpPost buildGoodsSearchRequest(Context context, String isTmall, String goodsType, String sortType, String searchInfo, int count, int page, int totalPage) {
        // Same argument building as the goods-list request, with isTmall, searchInfo and totalPage
        // added. The ""+ concatenation again sends null as "null".
        ArrayMap<String, String> requestArgs = IntentArgs.getActivityArgs(context);
        requestArgs.put("isTmall", ""+isTmall);
        requestArgs.put("hasCoupon", TextUtils.equals(goodsType, "coupon") ? "1" : "0");
        requestArgs.put("goodsType", ""+goodsType);
        requestArgs.put("sortType", ""+sortType);
        requestArgs.put("searchInfo", ""+searchInfo);
        requestArgs.put("count", count+"");
        requestArgs.put("page", page >= 1 ? (""+page) : "1");
        // totalPage uses the same clamp as page, so a value of 0 is sent as "1".
        requestArgs.put("totalPage", totalPage >= 1 ? (""+totalPage) : "1");
        return EasyHttp.post(context).url("/api/daogouGoods/goodsSearchV3").params(requestArgs);
    }

    /**
     * 获取商品在售店铺信息
     * 如果加载失败，依次请求其他接口
     */
    public static void loadShopInfo(Context context, String goodsId, Consumer<SingleResponse<GoodsShop>> consumer) {
        Observable.just(goodsId)
                .map(new Function<String, SingleResponse<GoodsShop>>() {
                    @Override
                    public SingleResponse<GoodsShop> apply(String goodsId) throws Throwable {
                        // The primary shop source deserialises its "data" object directly into a
                        // GoodsShop.
                        JsonObject dataJson = EasyHttp.get(context).url("/api/daogouGoods/shopInfo?itemId=" + goodsId).cacheTime(24*60*60).header("User-Agent", PreferenceUtils.getString(context, "user_agent", "")).executeToJson();
                        if(JsonUtils.hasObject(dataJson, "data")){
                            GoodsShop shop = JsonUtils.toObject(dataJson.get("data"), GoodsShop.class);
                            if(shop != null){
                                // When the parsed shop has no shop id, the seller id stands in for
                                // it. The shop type is then derived from data.tmall: 1 selects the
                                // first label, and any other value, including a missing field read
                                // as -1, selects the second. A shop that already has an id keeps
                                // its parsed type.
                                if(TextUtils.isEmpty(shop.getShopId())){
                                    shop.setShopId(shop.getSellerId());
                                    shop.setShopType(JsonUtils.getInt(JsonUtils.getJsonObject(dataJson, "data"), "tmall", -1) == 1 ? "天猫" : "淘宝");
                                }
                                // A non-null shop counts as success even if its other fields are
                                // empty.
                                return new SingleResponse<>(0,"",shop,null);
                            }
                        }
                        return new SingleResponse<>(-1,"",null,null);
                    }
                })
                .map(new Function<SingleResponse<GoodsShop>, SingleResponse<GoodsShop>>() {
                    @Override
                    public SingleResponse<GoodsShop> apply(SingleResponse<GoodsShop> shopSingleResponse) throws Throwable {
                        if(shopSingleResponse != null && shopSingleResponse.code == 0 && shopSingleResponse.item != null){
                            return shopSingleResponse;
                        }
                        // This queries the same endpoint as the second picture stage, but reads
                        // msg.sell.shop_get_response.shop instead of msg.desc.
                        JsonObject dataJson = EasyHttp.get(context).url("http://api.taoquanbaapp.com/AppFanlishop/api/v1/public/shop/desc/new?itemid=" + goodsId).cacheTime(24*60*60).header("User-Agent", PreferenceUtils.getString(context, "user_agent", "")).executeToJson();
                        if(JsonUtils.hasObject(dataJson, "msg")) {
                            JsonObject msgJson = JsonUtils.getJsonObject(dataJson, "msg");
                            if(JsonUtils.hasObject(msgJson, "sell")) {
                                JsonObject sellJson = JsonUtils.getJsonObject(msgJson, "sell");
                                if(JsonUtils.hasObject(sellJson, "shop_get_response")) {
                                    JsonObject sellDataJson = JsonUtils.getJsonObject(sellJson, "shop_get_response");
                                    if(JsonUtils.hasObject(sellDataJson, "shop")) {
                                        JsonObject jsonObject = JsonUtils.getJsonObject(sellDataJson, "shop");
                                        if (jsonObject != null) {
                                            GoodsShop shop = new GoodsShop();
                                            // Fields are mapped one by one from this source's own
                                            // names: sid, title, pic_path, mall and shopUrl.
                                            // Missing strings become "", and a missing mall flag
                                            // selects the second shop-type label.
                                            shop.setShopId(JsonUtils.getString(jsonObject, "sid", ""));
                                            shop.setShopName(JsonUtils.getString(jsonObject, "title", ""));
                                            shop.setShopLogo(JsonUtils.getString(jsonObject, "pic_path", ""));
                                            shop.setShopType(JsonUtils.getBoolean(jsonObject, "mall", false) ? "天猫" : "淘宝");
                                            shop.setShopUrl(JsonUtils.getString(jsonObject, "shopUrl", ""));
                                            // The three scores come from the nested shop_score
                                            // object, with 0 as the default for each one.
                                            shop.setDsrScore(JsonUtils.getDouble(JsonUtils.getJsonObject(jsonObject, "shop_score"), "item_score", 0d));
                                            shop.setServiceScore(JsonUtils.getDouble(JsonUtils.getJsonObject(jsonObject, "shop_score"), "service_score", 0d));
                                            shop.setShipScore(JsonUtils.getDouble(JsonUtils.getJsonObject(jsonObject, "shop_score"), "delivery_score", 0d));
                                            return new SingleResponse<>(0, "", shop, null);
                                        }
                                    }
                                }
                            }
                        }
                        return new SingleResponse<>(-1,"",null,null);
                    }
                })
                .map(new Function<SingleResponse<GoodsShop>, SingleResponse<GoodsShop>>() {
                    @Override
                    public SingleResponse<GoodsShop> apply(SingleResponse<GoodsShop> shopSingleResponse) throws Throwable {
                        if(shopSingleResponse != null && shopSingleResponse.code == 0 && shopSingleResponse.item != null){
                            return shopSingleResponse;
                        }
                        // The third source returns the same data shape as the first one and is
                        // handled with the same id and type fallback.
                        JsonObject dataJson = EasyHttp.get(context).url("http://cmsjapi.ffquan.cn/api/goods/get-goods-shop-info?goodsId=" + goodsId).cacheTime(24*60*60).header("User-Agent", PreferenceUtils.getString(context, "user_agent", "")).executeToJson();
                        if(JsonUtils.hasObject(dataJson, "data")){
                            GoodsShop shop = JsonUtils.toObject(dataJson.get("data"), GoodsShop.class);
                            if(shop != null){
                                if(TextUtils.isEmpty(shop.getShopId())){
                                    shop.setShopId(shop.getSellerId());
                                    shop.setShopType(JsonUtils.getInt(JsonUtils.getJsonObject(dataJson, "data"), "tmall", -1) == 1 ? "天猫" : "淘宝");
                                }
                                return new SingleResponse<>(0,"",shop,null);
                            }
                        }
                        return new SingleResponse<>(-1,"",null,null);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        // Failures are converted into a -1 SingleResponse with the exception
                        // message, just as in the other loaders.
                        consumer.accept(new SingleResponse<GoodsShop>(-1, throwable.getMessage(), null, null));
                    }
                });
    }

    /**
     * 获取推荐关键词
     */
    public static EasyHttpPost buildHotWordsRequest(Context context) {
        // No activity arguments are attached here, unlike the other builders; only a cache time of
        // 86400 is set.
        return EasyHttp.post(context).url("/api/daogouCommon/hotWords").cacheTime(86400);
    }

    /**
     * 初始化请求
     */
    public static EasyHttpPost buildInitRequest(Context context, int count, int page) {
        ArrayMap<String, String> requestArgs = IntentArgs.getActivityArgs(context);
        requestArgs.put("count", ""+count);
        // Same clamp as elsewhere: a page below 1 is sent as "1".
        requestArgs.put("page", page < 1 ? "1" : (""+page));
        return EasyHttp.post(context).url("/api/daogouCommon/init").params(requestArgs);
    }

    /**
     * 加载商品搜索联想列表
     * 如果加载失败，依次请求其他接口
     */
    public static void loadSearchSuggestions(Context context, String keyword, Consumer<ListResponse<String>> consumer) {
        // An empty or null keyword returns at once, and the consumer is never called in that case.
        if(TextUtils.isEmpty(keyword)){return;}
        Observable.just(keyword)
                .map(new Function<String, ListResponse<String>>() {
                    @Override
                    public ListResponse<String> apply(String value) throws Throwable {
                        // The first source is AlimamaApi.loadSuggestions with the captured
                        // keyword. The emitted value is the same string, so it is not used.
                        ListResponse<String> response = AlimamaApi.loadSuggestions(context, keyword);
                        // Only the list is copied into a new response, and an empty list counts as
                        // a failure so the next source is tried.
                        if(response != null && response.code == 0 && response.list != null && response.list.size() > 0){
                            return new ListResponse<>(0, "", response.list, null);
                        }
                        return new ListResponse<>(-1,"",null,null);
                    }
                })
                .map(new Function<ListResponse<String>, ListResponse<String>>() {
                    @Override
                    public ListResponse<String> apply(ListResponse<String> list) throws Throwable {
                        // Suggestion stages also require a non-empty list before passing a result
                        // through, unlike the picture chain, which only checks for null.
                        if(list != null && list.code == 0 && list.list != null && list.list.size() > 0){
                            return list;
                        }
                        // The keyword is appended to the query string exactly as given.
                        JsonObject dataJson = EasyHttp.get(context).url("/api/daogouCommon/searchSuggestionList?keyword=" + keyword).cacheTime(86400).header("User-Agent", PreferenceUtils.getString(context, "user_agent", "")).executeToJson();
                        if(JsonUtils.hasArray(dataJson, "data")){
                            JsonArray array = JsonUtils.getJsonArray(dataJson, "data");
                            if(array != null && array.size() > 0) {
                                List<String> suggestionList = new ArrayList<>();
                                for (int i = 0; i < array.size(); i++) {
                                    // Each element must be an object, and its "kw" field becomes a
                                    // suggestion. An element without "kw" adds "" to the list
                                    // rather than being skipped.
                                    suggestionList.add(JsonUtils.getString(array.get(i).getAsJsonObject(), "kw", ""));
                                }
                                return new ListResponse<>(0,"",suggestionList,null);
                            }
                        }
                        return new ListResponse<>(-1,"",null,null);
                    }
                })
                .map(new Function<ListResponse<String>, ListResponse<String>>() {
                    @Override
                    public ListResponse<String> apply(ListResponse<String> list) throws Throwable {
                        if(list != null && list.code == 0 && list.list != null && list.list.size() > 0){
                            return list;
                        }
                        // The third source returns its suggestions in a "msg" array, with the text
                        // in each object's "key" field.
                        JsonObject dataJson = EasyHttp.get(context).url("http://api.taoquanbaapp.com/AppFanlishop/api/v1/public/shop/serach/title?key=" + keyword).cacheTime(86400).header("User-Agent", PreferenceUtils.getString(context, "user_agent", "")).executeToJson();
                        if(JsonUtils.hasArray(dataJson, "msg")){
                            JsonArray array = JsonUtils.getJsonArray(dataJson, "msg");
                            if(array != null && array.size() > 0) {
                                List<String> suggestionList = new ArrayList<>();
                                for (int i = 0; i < array.size(); i++) {
                                    suggestionList.add(JsonUtils.getString(array.get(i).getAsJsonObject(), "key", ""));
                                }
                                return new ListResponse<>(0,"",suggestionList,null);
                            }
                        }
                        return new ListResponse<>(-1,"",null,null);
                    }
                })
                .map(new Function<ListResponse<String>, ListResponse<String>>() {
                    @Override
                    public ListResponse<String> apply(ListResponse<String> list) throws Throwable {
                        if(list != null && list.code == 0 && list.list != null && list.list.size() > 0){
                            return list;
                        }
                        // The last source nests a plain array of strings under data.list, so each
                        // element is read with getAsString and not as an object.
                        JsonObject dataJson = EasyHttp.get(context).url("https://api.fenxianglife.com/njia/goods/keywords/associative?keywords=" + keyword).cacheTime(86400).header("User-Agent", PreferenceUtils.getString(context, "user_agent", "")).executeToJson();
                        if(JsonUtils.hasObject(dataJson, "data")){
                            if(JsonUtils.hasArray(JsonUtils.getJsonObject(dataJson, "data"), "list")){
                                JsonArray array = JsonUtils.getJsonArray(JsonUtils.getJsonObject(dataJson, "data"), "list");
                                if(array != null && array.size() > 0) {
                                    List<String> suggestionList = new ArrayList<>();
                                    for (int i = 0; i < array.size(); i++) {
                                        suggestionList.add(array.get(i).getAsString());
                                    }
                                    return new ListResponse<>(0,"",suggestionList,null);
                                }
                            }
                        }
                        // Reaching this line means all four sources produced nothing, and the
                        // consumer receives code -1 with a null list.
                        return new ListResponse<>(-1,"",null,null);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        // An exception in any stage skips the remaining sources and reports -1
                        // with the exception message.
                        consumer.accept(new ListResponse<String>(-1, throwable.getMessage(), null, null));
                    }
                });

    }
}
