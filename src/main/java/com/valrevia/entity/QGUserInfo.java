/*
 * Models the account answer as plain fields: top-level account status values, a nested Userdata
 * with identity and token details, and a list of linked accounts, each with its roles. These
 * classes contain no parsing, validation or conversion.
 */
package com.valrevia.entity;

import java.util.List;

/** The signed-in account as the SDK server returns it ("data" of /v1/user/* answers). */
public class QGUserInfo {
    /**
     * Numeric id at the top level, while the uid fields in Userdata and BindUsers are strings;
     * this class keeps no link between them.
     */
    private int id;
    private String message;
    /**
     * This is one of three token fields, with Userdata.token and BindUsers.authToken; they are
     * stored independently and never compared or synced here.
     */
    private String authtoken;
    /**
     * The accessors are named getuAge and setuAge, matching the lower-case first letter of the
     * field.
     */
    private int uAge;
    /**
     * The real-name, play-time and face-scan values are stored as ints; their encoding is not
     * defined in this class.
     */
    private int checkrealname;
    private int checkRealNameLevel;
    private int ckPlayTime;
    private int isScanFace;
    private String idCard;
    private String trueName;
    /**
     * Userdata has its own lastDeviceId; the two values are kept separately and are not reconciled
     * here.
     */
    private String lastDeviceId;
    private Userdata userdata;
    private ExtInfo extInfo;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getAuthtoken() { return authtoken; }
    public void setAuthtoken(String authtoken) { this.authtoken = authtoken; }
    public int getuAge() { return uAge; }
    public void setuAge(int uAge) { this.uAge = uAge; }
    public int getCheckrealname() { return checkrealname; }
    public void setCheckrealname(int checkrealname) { this.checkrealname = checkrealname; }
    public int getCheckRealNameLevel() { return checkRealNameLevel; }
    public void setCheckRealNameLevel(int checkRealNameLevel) { this.checkRealNameLevel = checkRealNameLevel; }
    public int getCkPlayTime() { return ckPlayTime; }
    public void setCkPlayTime(int ckPlayTime) { this.ckPlayTime = ckPlayTime; }
    public int getIsScanFace() { return isScanFace; }
    public void setIsScanFace(int isScanFace) { this.isScanFace = isScanFace; }
    public String getIdCard() { return idCard; }
    public void setIdCard(String idCard) { this.idCard = idCard; }
    public String getTrueName() { return trueName; }
    public void setTrueName(String trueName) { this.trueName = trueName; }
    public String getLastDeviceId() { return lastDeviceId; }
    public void setLastDeviceId(String lastDeviceId) { this.lastDeviceId = lastDeviceId; }
    public Userdata getUserdata() { return userdata; }
    public void setUserdata(Userdata userdata) { this.userdata = userdata; }
    public ExtInfo getExtInfo() { return extInfo; }
    public void setExtInfo(ExtInfo extInfo) { this.extInfo = extInfo; }

    /**
     * Identity and credential details of the account, all strings except the two int markers.
     */
    public static class Userdata {
        private String uid;
        private String username;
        private String token;
        private String upwd;
        private String siId;
        private String deviceName;
        private String lastDeviceId;
        /**
         * isGuest and isNewUser are int markers rather than booleans, so any non-zero meaning is
         * up to the reader.
         */
        private int isGuest;
        private int isNewUser;
        /**
         * Null when the answer has no linked accounts.
         */
        private List<BindUsers> bindUsers;

        public String getUid() { return uid; }
        public void setUid(String uid) { this.uid = uid; }
        public String getUsername() { return username; }
        public void setUsername(String username) { this.username = username; }
        public String getToken() { return token; }
        public void setToken(String token) { this.token = token; }
        public String getUpwd() { return upwd; }
        public void setUpwd(String upwd) { this.upwd = upwd; }
        public String getSiId() { return siId; }
        public void setSiId(String siId) { this.siId = siId; }
        public String getDeviceName() { return deviceName; }
        public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
        public String getLastDeviceId() { return lastDeviceId; }
        public void setLastDeviceId(String lastDeviceId) { this.lastDeviceId = lastDeviceId; }
        public int getIsGuest() { return isGuest; }
        public void setIsGuest(int isGuest) { this.isGuest = isGuest; }
        public int getIsNewUser() { return isNewUser; }
        public void setIsNewUser(int isNewUser) { this.isNewUser = isNewUser; }
        public List<BindUsers> getBindUsers() { return bindUsers; }
        public void setBindUsers(List<BindUsers> bindUsers) { this.bindUsers = bindUsers; }
    }

    /**
     * One linked account, with its own token, auto-login marker and list of roles.
     */
    public static class BindUsers {
        private String uid;
        private String nickName;
        private String authToken;
        /**
         * autoLogin is the only int here; every other field is a string.
         */
        private int autoLogin;
        private String sale;
        /**
         * The element type is the nested class roleList, whose name matches the field.
         */
        private List<roleList> roleList;

        public List<roleList> getRoleList() { return roleList; }
        public void setRoleList(List<roleList> roleList) { this.roleList = roleList; }
        public String getUid() { return uid; }
        public void setUid(String uid) { this.uid = uid; }
        public String getNickName() { return nickName; }
        public void setNickName(String nickName) { this.nickName = nickName; }
        public String getAuthToken() { return authToken; }
        public void setAuthToken(String authToken) { this.authToken = authToken; }
        public String getSale() { return sale; }
        public void setSale(String sale) { this.sale = sale; }
        public int getAutoLogin() { return autoLogin; }
        public void setAutoLogin(int autoLogin) { this.autoLogin = autoLogin; }
    }

    /**
     * Has no fields; the explicit no-argument constructor is its only member.
     */
    public static class ExtInfo {
        public ExtInfo() {
        }
    }

    /**
     * One role of a linked account, holding only its role name and server name.
     */
    public static class roleList {
        private String gameRoleName;
        private String serverName;

        public String getGameRoleName() { return gameRoleName; }
        public void setGameRoleName(String gameRoleName) { this.gameRoleName = gameRoleName; }
        public String getServerName() { return serverName; }
        public void setServerName(String serverName) { this.serverName = serverName; }
    }
}
