/*
 * Carries one order from the game as plain fields with getters and setters and no checks.
 */
package com.valrevia.entity;

/** The game's order, as the game hands it in. */
public class QGOrderInfo {
    /**
     * The amount is kept as text, so its format and range are not checked here.
     */
    private String amount;
    private String orderSubject;
    private String productOrderId;
    private String extrasParams;
    private String payParam;
    /**
     * count is the only numeric field and is zero when not set.
     */
    private int count;

    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getOrderSubject() { return orderSubject; }
    public void setOrderSubject(String orderSubject) { this.orderSubject = orderSubject; }
    public String getProductOrderId() { return productOrderId; }
    public void setProductOrderId(String productOrderId) { this.productOrderId = productOrderId; }
    public String getExtrasParams() { return extrasParams; }
    public void setExtrasParams(String extrasParams) { this.extrasParams = extrasParams; }
    public String getPayParam() { return payParam; }
    public void setPayParam(String payParam) { this.payParam = payParam; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
}
