/*
 * Carries a user's id, password, phone, name, country and prflURL as package-private fields with
 * getters and setters. Every field starts as an empty string rather than null, so a getter called
 * before its setter returns "" and not null.
 */
package com.evsatia.mekong.models;

/** The sign-up and my-info form of a user. */
public class Account {
	String userId = "";
	String userPw = "";
	String phone = "";
	String name = "";
	String country = "";
	String prflURL = "";

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserPw() {
		return userPw;
	}

	public void setUserPw(String userPw) {
		this.userPw = userPw;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getPrflURL() {
		return prflURL;
	}

	public void setPrflURL(String prflURL) {
		this.prflURL = prflURL;
	}
}
