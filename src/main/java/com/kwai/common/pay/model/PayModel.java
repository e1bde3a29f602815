/*
 * Holds one order the game asks to pay as plain mutable fields with a getter and setter each.
 * Nothing is checked or derived: setters store what they get, nulls included. Until set, every
 * String field is null and price and productNum are 0. The ints need converting wherever string
 * params are wanted, while pointCount is already a string.
 */
package com.kwai.common.pay.model;

/**
 * An order the game asks to pay: product, price, role and the server-signed order data.
 */
public class PayModel {

    /** The channel the order is paid through. */
    private String channel;
    /** The game's order id. */
    private String orderId;
    /**
     * The product fields describe what is bought; this class requires none of them.
     */
    private String productId;
    private String productName;
    private String productDesc;
    /** Price in fen (1/100 yuan). */
    private int price;
    /**
     * The count of the product bought, as an int.
     */
    private int productNum;
    private String coinName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String vip;
    private String serverId;
    private String serverName;
    private String payNotifyUrl;
    private String userIp;
    private String extension;
    /**
     * Kept as given; this class neither makes nor checks it.
     */
    private String sign;
    private String pointId;
    /**
     * Kept as a string, unlike productNum.
     */
    private String pointCount;
    /** The server-signed order data: JSON with "biz_content" (itself JSON text) and "sign". */
    private String data;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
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

    /**
     * Returns fen as stored: 600 means 6.00 yuan, so divide by 100 for yuan rather than reading
     * the value as yuan.
     */
    public int getPrice() {
        return price;
    }

    /**
     * Negative or zero values are stored as they are.
     */
    public void setPrice(int price) {
        this.price = price;
    }

    public int getProductNum() {
        return productNum;
    }

    public void setProductNum(int productNum) {
        this.productNum = productNum;
    }

    public String getCoinName() {
        return coinName;
    }

    public void setCoinName(String coinName) {
        this.coinName = coinName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    public String getUserIp() {
        return userIp;
    }

    public void setUserIp(String userIp) {
        this.userIp = userIp;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getPointId() {
        return pointId;
    }

    public void setPointId(String pointId) {
        this.pointId = pointId;
    }

    public String getPointCount() {
        return pointCount;
    }

    public void setPointCount(String pointCount) {
        this.pointCount = pointCount;
    }

    public String getData() {
        return data;
    }

    /**
     * Stored as raw text; nothing here parses biz_content or sign, so malformed JSON only shows up
     * where the data is read.
     */
    public void setData(String data) {
        this.data = data;
    }
}
