/*
 * Carries the game's role as plain fields with getters and setters, with no checks or conversion.
 */
package com.valrevia.entity;

/** The game's role, as the game hands it in. */
public class QGRoleInfo {
    /**
     * Every field is a String, even numeric-looking ones such as roleLevel, rolePower, balance and
     * vipLevel, so values pass through exactly as given and start null.
     */
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String rolePower;
    private String balance;
    private String vipLevel;
    /**
     * May stay null for a role that is in no party; nothing here supplies a default.
     */
    private String partyName;

    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public String getRoleLevel() { return roleLevel; }
    public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
    public String getRolePower() { return rolePower; }
    public void setRolePower(String rolePower) { this.rolePower = rolePower; }
    public String getBalance() { return balance; }
    public void setBalance(String balance) { this.balance = balance; }
    public String getVipLevel() { return vipLevel; }
    public void setVipLevel(String vipLevel) { this.vipLevel = vipLevel; }
    public String getPartyName() { return partyName; }
    public void setPartyName(String partyName) { this.partyName = partyName; }
}
