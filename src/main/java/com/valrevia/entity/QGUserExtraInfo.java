package com.valrevia.entity;

/** Extra account details ("data" of /v1/auth/getUserInfo). */
public class QGUserExtraInfo {
    private int isBindPhone;

    public int getIsBindPhone() { return isBindPhone; }
    public void setIsBindPhone(int isBindPhone) { this.isBindPhone = isBindPhone; }
}
