/*
 * A plain holder for a shop's fields, filled through setters. Only the two ids can be read back,
 * and each score is a double that reads 0 until it is set.
 */
package cn.drabevex.dailycoupon.ui.shop;

/**
 * The shop a goods item is sold in: name, logo, type ("天猫" or "淘宝"), link and its three
 * scores. Some sources send only sellerId, which then stands for shopId.
 */
public class GoodsShop {
    private String shopId;
    private String sellerId;
    private String shopName;
    private String shopLogo;
    private String shopType;
    private String shopUrl;
    /**
     * Doubles default to 0, so an unset score reads the same as a score of 0.
     */
    private double dsrScore;
    private double serviceScore;
    private double shipScore;

    /**
     * Returns null until setShopId is called; this getter does not fall back to sellerId.
     */
    public String getShopId() {
        return shopId;
    }

    public String getSellerId() {
        return sellerId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setShopLogo(String shopLogo) {
        this.shopLogo = shopLogo;
    }

    public void setShopType(String shopType) {
        this.shopType = shopType;
    }

    public void setShopUrl(String shopUrl) {
        this.shopUrl = shopUrl;
    }

    public void setDsrScore(double dsrScore) {
        this.dsrScore = dsrScore;
    }

    public void setServiceScore(double serviceScore) {
        this.serviceScore = serviceScore;
    }

    public void setShipScore(double shipScore) {
        this.shipScore = shipScore;
    }
}
