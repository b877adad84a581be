/*
 * Carries one goods item between the server, the goods screens and GoodsApi. The getters serve the
 * views, and the coupon setters let GoodsApi fill an item from another source. Prices are doubles
 * in yuan.
 */
package cn.drabevex.dailycoupon.ui.goods;

import java.util.List;

/**
 * One goods item as the server sends it (goods lists, detail, extra info), or as GoodsApi builds
 * it from another source. Prices are in yuan; the coupon takes couponValue off the price when the
 * price reaches couponCondition. img holds the main images, first one first.
 */
public class Goods {
    private String itemId;
    private String goodsName;
    /**
     * The list price in yuan before any coupon.
     */
    private double price;
    /**
     * May be missing or empty, so readers check its size before taking the first image, as the
     * history list does.
     */
    private List<String> img;
    private String description;
    private String videoUrl;
    private String shopId;
    private String shopName;
    private String shopUrl;
    /** "天猫" or "淘宝". */
    private String itemMarketType;
    private String couponUrl;
    private String couponActivityId;
    /**
     * For example, with couponValue 5 and couponCondition 20, a price of 30 reaches the condition
     * and falls to 25, while a price of 15 does not and stays 15.
     */
    private double couponValue;
    private double couponCondition;
    /**
     * Coupon times are kept as text as received and are not parsed.
     */
    private String couponStartTime;
    private String couponEndTime;
    private int couponRemainedQty;
    private int couponReceiveQty;

    public String getGoodsName() {
        return goodsName;
    }

    public double getPrice() {
        return price;
    }

    public List<String> getImg() {
        return img;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getShopId() {
        return shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public String getShopUrl() {
        return shopUrl;
    }

    public String getItemMarketType() {
        return itemMarketType;
    }

    public double getCouponValue() {
        return couponValue;
    }

    public double getCouponCondition() {
        return couponCondition;
    }

    public int getCouponRemainedQty() {
        return couponRemainedQty;
    }

    public String getItemId() {
        return itemId;
    }

    /**
     * The setter lets an item built from another source be given its id.
     */
    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setCouponUrl(String couponUrl) {
        this.couponUrl = couponUrl;
    }

    public void setCouponActivityId(String couponActivityId) {
        this.couponActivityId = couponActivityId;
    }

    public void setCouponValue(double couponValue) {
        this.couponValue = couponValue;
    }

    public void setCouponCondition(double couponCondition) {
        this.couponCondition = couponCondition;
    }

    public void setCouponStartTime(String couponStartTime) {
        this.couponStartTime = couponStartTime;
    }

    public void setCouponEndTime(String couponEndTime) {
        this.couponEndTime = couponEndTime;
    }

    public void setCouponRemainedQty(int couponRemainedQty) {
        this.couponRemainedQty = couponRemainedQty;
    }

    public void setCouponReceiveQty(int couponReceiveQty) {
        this.couponReceiveQty = couponReceiveQty;
    }
}
