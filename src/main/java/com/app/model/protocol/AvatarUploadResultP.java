/*
 * Reply to an avatar upload, adding avatar_auth and small to the shared error fields.
 */
package com.app.model.protocol;

public class AvatarUploadResultP extends BaseProtocol {
	private int avatar_auth;
	private String small;

	public int getAvatar_auth() {
		return avatar_auth;
	}

	public String getSmall() {
		return small;
	}
}
