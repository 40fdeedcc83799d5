/*
 * Keeps one process-wide session, created when the class loads. FCManager writes it on login,
 * logout and role info, and reads it when paying. roleInfo starts as an empty RoleInfo, so a
 * payment made before any role info reads null and zero fields rather than a null role.
 */
package com.galtalix.platform.core.user;

/**
 * The signed-in user and role of this run. FCManager fills it at login and on role info; WebApiImpl reads it.
 */
public class UserSession {

    private static final UserSession instance = new UserSession();

    private RoleInfo roleInfo = new RoleInfo();
    private String sdkUserId;
    private String netEaseChannel;
    private String netEaseAppChannel;
    private String netEasePayChannel;
    private String netEasePlatform;
    private String netEaseUsername;
    private int netEaseAid;

    public static UserSession instance() {
        return instance;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    public String getSdkUserId() {
        return sdkUserId;
    }

    public String getNetEaseChannel() {
        return netEaseChannel;
    }

    public String getNetEaseAppChannel() {
        return netEaseAppChannel;
    }

    public String getNetEasePayChannel() {
        return netEasePayChannel;
    }

    public String getNetEasePlatform() {
        return netEasePlatform;
    }

    public String getNetEaseUsername() {
        return netEaseUsername;
    }

    public int getNetEaseAid() {
        return netEaseAid;
    }

    /** Sets the user fields after a login; a logout passes nulls. */
    public void setUser(String sdkUserId, String username, String channel, String appChannel, String platform, int aid) {
        // FCManager passes the channel name as channel, the sub-channel number as appChannel, the
        // platform id as platform and the app id as aid; the pay channel always copies the
        // channel.
        this.sdkUserId = sdkUserId;
        this.netEaseUsername = username;
        this.netEaseChannel = channel;
        this.netEaseAppChannel = appChannel;
        this.netEasePayChannel = channel;
        this.netEasePlatform = platform;
        this.netEaseAid = aid;
    }
}
