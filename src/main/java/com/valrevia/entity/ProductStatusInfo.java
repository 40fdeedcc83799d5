/*
 * Holds a product status result made of a top-level int status, a whiteStatus flag, an appLink
 * string and one Info object carrying the detailed string fields. Every method is a getter or
 * setter that stores or returns the value unchanged, with no validation or parsing. Info is a
 * static nested class, so it can be built on its own and attached through setInfo; until then
 * getInfo returns null.
 */
package com.valrevia.entity;

public class ProductStatusInfo {


    /**
     * Null until setInfo runs, so callers reading nested fields through getInfo() must check for
     * null first.
     */
    private Info info;
    /**
     * Primitive boolean, so a flag that was never set reads as false; an absent value and an
     * explicit false cannot be told apart.
     */
    private boolean whiteStatus;
    /**
     * An int that defaults to 0 when never set, so 0 cannot be distinguished from a missing
     * status; it is numeric here while Info.status is a String.
     */
    private int status;
    /**
     * Stored as given; no format check is made on the link text.
     */
    private String appLink ;

    public String getAppLink() {
        return appLink;
    }

    public void setAppLink(String appLink) {
        this.appLink = appLink;
    }

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    /**
     * Uses the is- prefix that JavaBeans gives boolean properties, so bean-style tools see the
     * property as whiteStatus.
     */
    public boolean isWhiteStatus() {
        return whiteStatus;
    }

    public void setWhiteStatus(boolean whiteStatus) {
        this.whiteStatus = whiteStatus;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Static nested class: unlike NoticeData.TypeList it needs no enclosing instance, so new
     * ProductStatusInfo.Info() works directly.
     */
    public static class Info {

        /**
         * Every Info field is a String, including the time, type and status ones, so a malformed
         * date or number passes through untouched until a caller parses it.
         */
        private String outageUrl;//维护链接
        private String noticeContent;
        private String stopRegisterTime;
        private String eventType;
        private String platform;
        private String downloadStatus;
        private String sdkOpenWindowImg;//sdk公告弹窗图片地址
        private String stopChargeType;
        private String marketListTime;
        /**
         * Text rather than a boolean; any truth test on it is left to the caller.
         */
        private String isSyncNotice;
        private String outageType;
        private String sdkOpenWindowType;
        /**
         * Independent of the outer int status; setting one never changes the other.
         */
        private String status;
        private String stopChargeTime;
        private String id;
        private String eventTime;
        private String productId;
        private String stopChargeUrl;
        /**
         * A field of the same name also exists on NoticeData.TypeList; the two are unrelated
         * storage.
         */
        private String manageUid;
        private String appDownTime;
        private String sdkOpenWindowStatus;
        private String createAdminId;
        private String downloadTime;
        private String outageTime;
        private String appListTime;
        /**
         * Stored apart from sdkOpenWindowImg; neither setter checks that the other value is
         * present.
         */
        private String sdkOpenWindowUrl;//sdk公告弹窗地址
        private String createTime;

        public String getOutageUrl() {
            return outageUrl;
        }

        public void setOutageUrl(String outageUrl) {
            this.outageUrl = outageUrl;
        }

        public String getNoticeContent() {
            return noticeContent;
        }

        public void setNoticeContent(String noticeContent) {
            this.noticeContent = noticeContent;
        }

        public String getStopRegisterTime() {
            return stopRegisterTime;
        }

        public void setStopRegisterTime(String stopRegisterTime) {
            this.stopRegisterTime = stopRegisterTime;
        }

        public String getEventType() {
            return eventType;
        }

        public void setEventType(String eventType) {
            this.eventType = eventType;
        }

        public String getPlatform() {
            return platform;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public String getDownloadStatus() {
            return downloadStatus;
        }

        public void setDownloadStatus(String downloadStatus) {
            this.downloadStatus = downloadStatus;
        }

        public String getSdkOpenWindowImg() {
            return sdkOpenWindowImg;
        }

        public void setSdkOpenWindowImg(String sdkOpenWindowImg) {
            this.sdkOpenWindowImg = sdkOpenWindowImg;
        }

        public String getStopChargeType() {
            return stopChargeType;
        }

        public void setStopChargeType(String stopChargeType) {
            this.stopChargeType = stopChargeType;
        }

        public String getMarketListTime() {
            return marketListTime;
        }

        public void setMarketListTime(String marketListTime) {
            this.marketListTime = marketListTime;
        }

        /**
         * Because the is- prefix sits inside the getter name, bean-style property derivation
         * yields isSyncNotice as the property name rather than syncNotice.
         */
        public String getIsSyncNotice() {
            return isSyncNotice;
        }

        public void setIsSyncNotice(String isSyncNotice) {
            this.isSyncNotice = isSyncNotice;
        }

        public String getOutageType() {
            return outageType;
        }

        public void setOutageType(String outageType) {
            this.outageType = outageType;
        }

        public String getSdkOpenWindowType() {
            return sdkOpenWindowType;
        }

        public void setSdkOpenWindowType(String sdkOpenWindowType) {
            this.sdkOpenWindowType = sdkOpenWindowType;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getStopChargeTime() {
            return stopChargeTime;
        }

        public void setStopChargeTime(String stopChargeTime) {
            this.stopChargeTime = stopChargeTime;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getEventTime() {
            return eventTime;
        }

        public void setEventTime(String eventTime) {
            this.eventTime = eventTime;
        }

        public String getProductId() {
            return productId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public String getStopChargeUrl() {
            return stopChargeUrl;
        }

        public void setStopChargeUrl(String stopChargeUrl) {
            this.stopChargeUrl = stopChargeUrl;
        }

        public String getManageUid() {
            return manageUid;
        }

        public void setManageUid(String manageUid) {
            this.manageUid = manageUid;
        }

        public String getAppDownTime() {
            return appDownTime;
        }

        public void setAppDownTime(String appDownTime) {
            this.appDownTime = appDownTime;
        }

        public String getSdkOpenWindowStatus() {
            return sdkOpenWindowStatus;
        }

        public void setSdkOpenWindowStatus(String sdkOpenWindowStatus) {
            this.sdkOpenWindowStatus = sdkOpenWindowStatus;
        }

        public String getCreateAdminId() {
            return createAdminId;
        }

        public void setCreateAdminId(String createAdminId) {
            this.createAdminId = createAdminId;
        }

        public String getDownloadTime() {
            return downloadTime;
        }

        public void setDownloadTime(String downloadTime) {
            this.downloadTime = downloadTime;
        }

        public String getOutageTime() {
            return outageTime;
        }

        public void setOutageTime(String outageTime) {
            this.outageTime = outageTime;
        }

        public String getAppListTime() {
            return appListTime;
        }

        public void setAppListTime(String appListTime) {
            this.appListTime = appListTime;
        }

        public String getSdkOpenWindowUrl() {
            return sdkOpenWindowUrl;
        }

        public void setSdkOpenWindowUrl(String sdkOpenWindowUrl) {
            this.sdkOpenWindowUrl = sdkOpenWindowUrl;
        }

        public String getCreateTime() {
            return createTime;
        }

        /**
         * Last setter of Info; like the others, it replaces the previous value without any check.
         */
        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }
    }
}
