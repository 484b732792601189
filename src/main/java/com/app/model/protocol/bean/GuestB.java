/*
 * A visitor entry with the visitor's uid and avatar address, as listed in UserDetailP.visitors.
 */
package com.app.model.protocol.bean;

/**
 * 访客。
 */
public class GuestB {
	private String uid;
	private String avatar;

	public String getUid() {
		return uid;
	}

	public String getAvatar() {
		return avatar;
	}
}
