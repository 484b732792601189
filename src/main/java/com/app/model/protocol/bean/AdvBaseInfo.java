/*
 * An ad entry with an image, an action type and a target url; ADType maps action_type strings to
 * constants.
 */
package com.app.model.protocol.bean;

/**
 * 搜索结果里的广告, position_index是它在一页用户中的位置。
 */
public class AdvBaseInfo {
	private int position_index;
	private String image_url;
	private String action_type;
	private String url;

	public int getPosition_index() {
		return position_index;
	}

	public String getImage_url() {
		return image_url;
	}

	public String getAction_type() {
		return action_type;
	}

	public String getUrl() {
		return url;
	}

	public enum ADType {
		BROWSER("browser"), EMBED("embed"), DOWN("download");

		private String type;

		ADType(String type) {
			this.type = type;
		}

		/**
		 * Exact, case-sensitive match: DOWN.equeal("download") is true, DOWN.equeal("down") is
		 * false, and null gives false.
		 */
		public boolean equeal(String type) {
			return this.type.equals(type);
		}
	}
}
