/*
 * Plain mutable holder for one user's account data: name, age, uid, real-name flag, login token
 * and OAID, each read and written through its own getter and setter with no checks.
 */
package com.valrevia.entity;

/**
 * 用户信息
 */
public class UserInfo {
	private String userName;
	private int age;
	private String uid;
	private boolean realName;
	private String loginToken;
	private String oaid; // 获取到的OAID


	public int getAge() {
		return age;
	}

	public String getLoginToken() {
		return loginToken;
	}

	public String getOaid() {
		return oaid;
	}

	public boolean getRealName() {
		return realName;
	}

	public String getUid() {
		return uid;
	}

	public String getUserName() {
		return userName;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setLoginToken(String loginToken) {
		this.loginToken = loginToken;
	}

	public void setOaid(String oaid) {
		this.oaid = oaid;
	}

	public void setRealName(boolean realName) {
		this.realName = realName;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Override
	public String toString() {
		// Every value, including the int age and the boolean flag, is wrapped in single quotes; a
		// null string prints as null, and the login token is printed in full.
		return "UserInfo{" +
				"userName='" + userName + '\'' +
				", age='" + age + '\'' +
				", uid='" + uid + '\'' +
				", realName='" + realName + '\'' +
				", loginToken='" + loginToken + '\'' +
				", oaid='" + oaid + '\'' +
				'}';
	}
}
