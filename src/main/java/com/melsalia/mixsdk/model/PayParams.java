/*
 * Carries one order's fields from the game to IPay.pay as a plain mutable bean: role and server
 * identity, the product and its price, the coin count and an order id. Nothing here checks a
 * value, so each field keeps whatever the last setter stored, and unset fields stay null or zero.
 */
package com.melsalia.mixsdk.model;

/**
 * One order as the pay plugin gets it.
 */
public class PayParams {

    private String roleId;
    private String roleName;
    private int roleLevel;
    private String serverId;
    private String serverName;
    private int coinNum;
    private String productName;
    private String productDesc;
    /**
     * Held as a double; nothing here rounds it or fixes a currency unit.
     */
    private double price;
    /**
     * Defaults to one unit, so an order built without setBuyNum still counts a single purchase.
     */
    private int buyNum = 1;
    private String orderID;

    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public int getRoleLevel() { return roleLevel; }
    public void setRoleLevel(int roleLevel) { this.roleLevel = roleLevel; }
    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public int getCoinNum() { return coinNum; }
    public void setCoinNum(int coinNum) { this.coinNum = coinNum; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public String getProductDesc() { return productDesc; }
    public void setProductDesc(String productDesc) { this.productDesc = productDesc; }
    public double getPrice() { return price; }
    public void setPrice(double price) { this.price = price; }
    public int getBuyNum() { return buyNum; }
    public void setBuyNum(int buyNum) { this.buyNum = buyNum; }
    public String getOrderID() { return orderID; }
    public void setOrderID(String orderID) { this.orderID = orderID; }
}
