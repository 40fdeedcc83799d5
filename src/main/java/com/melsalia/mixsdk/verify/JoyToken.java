/*
 * Holds the channel's user id, user name and token exactly as passed at construction; the fields
 * are final and there are no setters, so a new sign-in needs a new object.
 */
package com.melsalia.mixsdk.verify;

/**
 * The signed-in user as the channel reported it.
 */
public class JoyToken {

    private final String sdkUserId;
    private final String userName;
    private final String token;

    public JoyToken(String sdkUserId, String userName, String token) {
        this.sdkUserId = sdkUserId;
        this.userName = userName;
        this.token = token;
    }

    public String getSdkUserId() {
        return sdkUserId;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }
}
