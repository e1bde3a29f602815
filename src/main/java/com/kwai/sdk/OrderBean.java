/*
 * Holds one order, fixed at construction, for VivoUnionHelper.createPayInfo, which copies each
 * field into the channel's pay info; the role is optional.
 */
package com.kwai.sdk;

/**
 * An order as the channel's pay call wants it. price is in fen, as text.
 */
public class OrderBean {

    private final String cpOrderNumber;
    private final String extInfo;
    private final String notifyUrl;
    /**
     * Passed to setOrderAmount as given, with no parsing or checking here, so 6 yuan must already
     * be the text "600".
     */
    private final String price;
    private final String productName;
    private final String productDesc;
    /**
     * May be null; createPayInfo then sets no role fields at all.
     */
    private final RoleInfoBean roleInfoBean;

    public OrderBean(String cpOrderNumber, String extInfo, String notifyUrl, String price, String productName, String productDesc, RoleInfoBean roleInfoBean) {
        this.cpOrderNumber = cpOrderNumber;
        this.extInfo = extInfo;
        this.notifyUrl = notifyUrl;
        this.price = price;
        this.productName = productName;
        this.productDesc = productDesc;
        this.roleInfoBean = roleInfoBean;
    }

    public String getCpOrderNumber() {
        return cpOrderNumber;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getPrice() {
        return price;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public RoleInfoBean getRoleInfoBean() {
        return roleInfoBean;
    }
}
