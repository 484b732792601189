/*
 * One album photo, holding a small and a big image address.
 */
package com.app.model.protocol.bean;

public class AlbumPhotoB {
	private String small;
	private String big;

	public String getSmall() {
		return small;
	}

	public String getBig() {
		return big;
	}
}
