package com.ixleria.core.user;

/**
 * Stand-in for the Ixleria Dashboard host's CreateUser: a request for a new user ("U") or group ("G"); after
 * CoreRestClient.createUser it also carries the new user's id.
 */
public class CreateUser {
	private String account;
	private String type;
	private int userID;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}
}
