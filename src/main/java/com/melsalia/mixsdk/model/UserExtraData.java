/*
 * Carries role data from the game to IUser.submitExtraData, tagged by dataType with one of the
 * TYPE_ constants so the plugin knows which moment of play the record reports. It is a plain
 * mutable bean with no checks; unset fields stay null or zero.
 */
package com.melsalia.mixsdk.model;

/**
 * Role data handed to the user plugin. Data types: 1 select server, 2 create role, 3 enter game, 4 level up.
 */
public class UserExtraData {

    public static final int TYPE_SELECT_SERVER = 1;
    public static final int TYPE_CREATE_ROLE = 2;
    public static final int TYPE_ENTER_GAME = 3;
    public static final int TYPE_LEVEL_UP = 4;

    /**
     * Nothing ties this to TYPE_SELECT_SERVER through TYPE_LEVEL_UP; zero, the default, or any
     * other int is stored as given.
     */
    private int dataType;
    private String roleID;
    private String roleName;
    /**
     * Kept as text here, while PayParams holds the role level as an int, so moving a value between
     * the two needs a conversion.
     */
    private String roleLevel;
    private String partyname;
    private String serverName;
    /**
     * An int here, while PayParams keeps its server id as a String.
     */
    private int serverID;
    private long power;
    private int moneyNum;
    private int vipLevel;

    public int getDataType() { return dataType; }
    public void setDataType(int dataType) { this.dataType = dataType; }
    public String getRoleID() { return roleID; }
    public void setRoleID(String roleID) { this.roleID = roleID; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public String getRoleLevel() { return roleLevel; }
    public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
    public String getPartyname() { return partyname; }
    public void setPartyname(String partyname) { this.partyname = partyname; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public int getServerID() { return serverID; }
    public void setServerID(int serverID) { this.serverID = serverID; }
    public long getPower() { return power; }
    public void setPower(long power) { this.power = power; }
    public int getMoneyNum() { return moneyNum; }
    public void setMoneyNum(int moneyNum) { this.moneyNum = moneyNum; }
    public int getVipLevel() { return vipLevel; }
    public void setVipLevel(int vipLevel) { this.vipLevel = vipLevel; }
}
