package com.valrevia.entity;

/**
 * All fields are static: one shared payment state per process, overwritten by every assignment,
 * with no synchronization.
 */
public class PayInfo {
    public static String goodsPrice;//商品价格
    public static String payPrice;//支付金额
    public static String discountRate;//折扣比例
    public static String goodsName;//商品名称
    public static String payTypeId;//支付类型
    public static String voucherCode;//代金券ID
    public static String voucherAmount;//代金券面值
}
