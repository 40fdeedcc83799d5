/*
 * Holds one purchase as plain fields. FCManager.pay copies the product name, description and price
 * into the channel's pay parameters, and keeps the object so the later recharge check can send its
 * game order number.
 */
package com.galtalix.platform.core.pay;

/**
 * One purchase as the game hands it to FCManager.pay.
 */
public class PayInfo {

    /**
     * Sent to the game server as "gameOrderNO" when a paid order is confirmed.
     */
    private String gameOrderNO;
    private String productId;
    private String productName;
    private String productDesc;
    private String productUnitName;
    /**
     * A double, passed as it is to the pay parameters.
     */
    private double price;

    public String getGameOrderNO() {
        return gameOrderNO;
    }

    public void setGameOrderNO(String gameOrderNO) {
        this.gameOrderNO = gameOrderNO;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getProductUnitName() {
        return productUnitName;
    }

    public void setProductUnitName(String productUnitName) {
        this.productUnitName = productUnitName;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    /** One product per order, so the amount is the price. */
    public double getAmount() {
        return price;
    }
}
