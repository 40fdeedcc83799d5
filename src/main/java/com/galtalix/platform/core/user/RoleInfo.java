/*
 * Holds the game's role as plain fields. FCManager stores it in UserSession, turns it into
 * JoySDK's extra data, and reads it again for each payment.
 */
package com.galtalix.platform.core.user;

/**
 * The game's current role, as set through FCManager.onRoleInfoLoaded.
 */
public class RoleInfo {

    private String roleId;
    private String roleName;
    /**
     * Kept as text; the extra data parses it to an int, giving 0 when it is not a number, while
     * pay passes the text on.
     */
    private String serverId;
    private String serverName;
    /**
     * Game codes "0" to "3" map to JoySDK's select-server, enter-game, create-role and level-up
     * types; other numbers pass through as they are.
     */
    private String dataType;
    /**
     * Sent as text in the extra data and as a number in the pay parameters.
     */
    private int roleLevel;
    private int vipLevel;
    private int roleCreateTime;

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

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public int getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(int roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }
}
