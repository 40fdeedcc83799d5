/*
 * Holds one notice record as a flat set of string fields and a list of nested TypeList entries,
 * each entry carrying the same fields plus manageUid. Every method is a plain getter or setter
 * with no validation, conversion or defaulting. Each field therefore stays null until its setter
 * runs, and a read returns exactly what was last stored. TypeList is an inner class, so every
 * entry is tied to an enclosing NoticeData instance.
 */
package com.valrevia.entity;

import java.util.List;

public class NoticeData {

    /**
     * Every scalar field is a raw String, including createTime, btime and etime; nothing in this
     * class parses, orders or compares them, so any such work falls to the caller.
     */
    private String id;
    private String channelCode;
    private String user;
    private String title;
    private String content;
    private String platform;
    private String createTime;
    private String productId;
    /**
     * Held as text, unlike the int status in ProductStatusInfo, so values from the two classes
     * cannot be compared without converting one side first.
     */
    private String status;
    private String versionNo;
    private String showNode;
    private String btime;
    private String url;
    /**
     * Held as a String, so any counting with it needs the caller to parse it first, and a
     * non-numeric value only fails at that point.
     */
    private String showTimes;
    private String etime;
    private String tag;
    private String noticeType;
    private String noticeImg;
    private String noticeImgUrl;

    /**
     * Null until setTypeList runs, with no empty-list default, so iterating getTypeList() on a
     * fresh object throws NullPointerException.
     */
    private List<TypeList> typeList;

    public String getBtime() {
        return btime;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getEtime() {
        return etime;
    }

    public String getId() {
        return id;
    }

    public String getNoticeImg() {
        return noticeImg;
    }

    public String getNoticeImgUrl() {
        return noticeImgUrl;
    }

    public String getNoticeType() {
        return noticeType;
    }

    public String getPlatform() {
        return platform;
    }

    public String getProductId() {
        return productId;
    }

    public String getShowNode() {
        return showNode;
    }

    public String getShowTimes() {
        return showTimes;
    }

    public String getStatus() {
        return status;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the stored list reference itself, so additions or removals made through the result
     * are seen by every other holder of this NoticeData.
     */
    public List<TypeList> getTypeList() {
        return typeList;
    }

    public String getUrl() {
        return url;
    }

    public String getUser() {
        return user;
    }

    public String getVersionNo() {
        return versionNo;
    }

    /**
     * Setters accept null and empty strings alike; nothing trims, rejects or checks input anywhere
     * in this class.
     */
    public void setBtime(String btime) {
        this.btime = btime;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setEtime(String etime) {
        this.etime = etime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNoticeImg(String noticeImg) {
        this.noticeImg = noticeImg;
    }

    public void setNoticeImgUrl(String noticeImgUrl) {
        this.noticeImgUrl = noticeImgUrl;
    }

    public void setNoticeType(String noticeType) {
        this.noticeType = noticeType;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setShowNode(String showNode) {
        this.showNode = showNode;
    }

    public void setShowTimes(String showTimes) {
        this.showTimes = showTimes;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Keeps the caller's list without copying it, so later edits the caller makes to that list
     * change what getTypeList returns.
     */
    public void setTypeList(List<TypeList> typeList) {
        this.typeList = typeList;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setVersionNo(String versionNo) {
        this.versionNo = versionNo;
    }


    /**
     * Non-static inner class: each instance holds a hidden reference to the NoticeData that
     * created it, so it is built as notice.new TypeList() and cannot be created without such an
     * outer object.
     */
    public class TypeList
    {

        /**
         * Mirrors the outer fields one for one and adds manageUid; there is no typeList field
         * here, so nesting stops at one level.
         */
        private String id;
        private String channelCode;
        private String user;
        private String title;
        private String content;
        private String platform;
        private String createTime;
        private String productId;
        private String status;
        private String versionNo;
        private String showNode;
        private String btime;
        private String url;
        private String showTimes;
        /**
         * Present only on TypeList entries; the outer NoticeData has no manageUid field.
         */
        private String manageUid;
        private String etime;
        private String tag;
        private String noticeType;
        private String noticeImg;
        private String noticeImgUrl;
        public String getBtime() {
            return btime;
        }

        public String getChannelCode() {
            return channelCode;
        }

        public String getContent() {
            return content;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getEtime() {
            return etime;
        }

        public String getId() {
            return id;
        }

        /**
         * Returns null for any entry whose setManageUid was never called, the same as every other
         * unset field.
         */
        public String getManageUid() {
            return manageUid;
        }

        public String getNoticeImg() {
            return noticeImg;
        }

        public String getNoticeImgUrl() {
            return noticeImgUrl;
        }

        public String getNoticeType() {
            return noticeType;
        }

        public String getPlatform() {
            return platform;
        }

        public String getProductId() {
            return productId;
        }

        public String getShowNode() {
            return showNode;
        }

        public String getShowTimes() {
            return showTimes;
        }

        public String getStatus() {
            return status;
        }

        public String getTag() {
            return tag;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getUser() {
            return user;
        }

        public String getVersionNo() {
            return versionNo;
        }

        /**
         * These setters only touch the entry's own fields; the enclosing NoticeData's fields of
         * the same name are left unchanged, so the two copies can hold different values.
         */
        public void setBtime(String btime) {
            this.btime = btime;
        }

        public void setChannelCode(String channelCode) {
            this.channelCode = channelCode;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setEtime(String etime) {
            this.etime = etime;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setManageUid(String manageUid) {
            this.manageUid = manageUid;
        }

        public void setNoticeImg(String noticeImg) {
            this.noticeImg = noticeImg;
        }

        public void setNoticeImgUrl(String noticeImgUrl) {
            this.noticeImgUrl = noticeImgUrl;
        }

        public void setNoticeType(String noticeType) {
            this.noticeType = noticeType;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public void setShowNode(String showNode) {
            this.showNode = showNode;
        }

        public void setShowTimes(String showTimes) {
            this.showTimes = showTimes;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setUser(String user) {
            this.user = user;
        }

        /**
         * Completes the entry's setters; like the rest, it overwrites the previous value with no
         * check.
         */
        public void setVersionNo(String versionNo) {
            this.versionNo = versionNo;
        }

    }

}
