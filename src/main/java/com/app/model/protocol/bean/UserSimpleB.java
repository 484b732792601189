/*
 * One row of a search list. It holds user profile fields, or the ad fields image_url, action_type
 * and url when infoType is ADV.
 */
package com.app.model.protocol.bean;

/**
 * 列表里的一个用户, 或插在列表里的一条广告(infoType为ADV)。
 */
public class UserSimpleB {
	/**
	 * Public and defaulting to USER, so a row counts as a user until code sets it to ADV.
	 */
	public SearchInfoType infoType = SearchInfoType.USER;
	private String uid;
	private String nickname;
	private int age;
	private int height;
	private String income;
	private int total_albums;
	private String distance;
	private String big_avatar;
	private String small_avatar;
	private String province;
	private boolean vip;
	/**
	 * These start as empty strings rather than null, unlike the other String fields.
	 */
	private String personalities = "";
	private String interests = "";
	private String image_url;
	private String action_type;
	private String url;

	public enum SearchInfoType {
		USER, ADV
	}

	public String getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public int getAge() {
		return age;
	}

	public int getHeight() {
		return height;
	}

	public String getIncome() {
		return income;
	}

	public int getTotal_albums() {
		return total_albums;
	}

	public String getDistance() {
		return distance;
	}

	public String getBig_avatar() {
		return big_avatar;
	}

	public String getSmall_avatar() {
		return small_avatar;
	}

	public String getProvince() {
		return province;
	}

	public boolean isVip() {
		return vip;
	}

	public String getPersonalities() {
		return personalities;
	}

	public String getInterests() {
		return interests;
	}

	public String getImage_url() {
		return image_url;
	}

	/**
	 * Only the three ad fields have setters, so an ad row can be filled in after construction
	 * while the user fields stay as read.
	 */
	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getAction_type() {
		return action_type;
	}

	public void setAction_type(String action_type) {
		this.action_type = action_type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
