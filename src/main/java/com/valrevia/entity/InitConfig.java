/*
 * Holds package-private string constants naming distribution channels, in an interface nested
 * inside an otherwise empty class.
 */
package com.valrevia.entity;

public class InitConfig {
    interface PackageChannel {
        String HUAWEI = "huawei";
        String XIAOMI = "xiaomi";
        String VIVO = "vivo";
        String OPPO = "oppo";
        String TAPTAP = "taptap";
        String DOUYIN = "douyin";
        String HAOYOU = "haoyou";
        String BILIBILI = "bilibili";
        String OFFICIAL = "official";
    }
}
