/*
 * Profile reply, mapped one field per server key, with read-only getters on most fields. Integer
 * codes such as honest, online_status and avatar_auth pair with the nested enums. isHasAvatar is
 * the only value derived here rather than stored.
 */
package com.app.model.protocol;

import android.text.TextUtils;

import com.app.model.protocol.bean.AlbumPhotoB;
import com.app.model.protocol.bean.GuestB;

import java.util.List;

/**
 * 用户详细资料, 也是登录用户的资料。
 */
public class UserDetailP extends BaseProtocol {
	private String uid;
	private String nickname;
	/**
	 * The int fields default to 0 and the booleans to false when nothing fills them in.
	 */
	private int sex;
	private int age;
	private int height;
	private String education;
	private String occupation;
	private String income;
	private String province;
	private String city;
	private String distance;
	/**
	 * Holds a level code; HONEST below names 0 through 5.
	 */
	private int honest;
	private boolean vip;
	private boolean monthly;
	private boolean idcard_auth_status;
	private boolean mobile_auth_status;
	/**
	 * Holds an int code, not a flag; ONLINE_STATUS names 1 as online.
	 */
	private int online_status;
	private boolean can_message;
	private boolean followed;
	private String monologue;
	private String constellation;
	private String blood_type;
	private String house;
	private String marriage;
	private String charm_position;
	private String interests;
	private String personalities;
	private String will_long_distance;
	private String will_premarital_sex;
	private String will_parent;
	private String qq;
	private String mobile;
	private String re_province;
	private String re_city;
	/**
	 * Age and height bounds are stored as separate min and max ints, so a range has to be rebuilt
	 * from two getters.
	 */
	private int re_min_age;
	private int re_max_age;
	private int re_min_height;
	private int re_max_height;
	private String re_income;
	private String re_education;
	private int money;
	private String discount_text;
	private int integrity;
	private String avatar;
	private int avatar_auth;
	/**
	 * albums and visitors have no initializer, so they stay null unless filled in. total_albums
	 * and total_visitors are separate counts, and a list's size need not match them.
	 */
	private List<AlbumPhotoB> albums;
	private int total_albums;
	private List<GuestB> visitors;
	private int total_visitors;
	private int total_follows;
	private int total_followers;

	public String getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public int getSex() {
		return sex;
	}

	public int getAge() {
		return age;
	}

	public int getHeight() {
		return height;
	}

	public String getEducation() {
		return education;
	}

	public String getOccupation() {
		return occupation;
	}

	public String getIncome() {
		return income;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistance() {
		return distance;
	}

	public int getHonest() {
		return honest;
	}

	public boolean isVip() {
		return vip;
	}

	public boolean getMonthly() {
		return monthly;
	}

	public boolean isIdcard_auth_status() {
		return idcard_auth_status;
	}

	public boolean getMobile_auth_status() {
		return mobile_auth_status;
	}

	/**
	 * Despite the is-prefix, returns the raw int code.
	 */
	public int isOnline_status() {
		return online_status;
	}

	public boolean isCan_message() {
		return can_message;
	}

	public boolean isFollowed() {
		return followed;
	}

	public String getMonologue() {
		return monologue;
	}

	public String getConstellation() {
		return constellation;
	}

	public String getBlood_type() {
		return blood_type;
	}

	public String getHouse() {
		return house;
	}

	public String getMarriage() {
		return marriage;
	}

	public String getCharm_position() {
		return charm_position;
	}

	public String getInterests() {
		return interests;
	}

	public String getPersonalities() {
		return personalities;
	}

	public String getWill_long_distance() {
		return will_long_distance;
	}

	public String getWill_premarital_sex() {
		return will_premarital_sex;
	}

	public String getWill_parent() {
		return will_parent;
	}

	public String getQq() {
		return qq;
	}

	/**
	 * qq, mobile, re_province, avatar and avatar_auth are the only fields with setters;
	 * SearchApiTest sets re_province this way before a search.
	 */
	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getRe_province() {
		return re_province;
	}

	public void setRe_province(String re_province) {
		this.re_province = re_province;
	}

	public String getRe_city() {
		return re_city;
	}

	public int getRe_min_age() {
		return re_min_age;
	}

	public int getRe_max_age() {
		return re_max_age;
	}

	public int getRe_min_height() {
		return re_min_height;
	}

	public int getRe_max_height() {
		return re_max_height;
	}

	public String getRe_income() {
		return re_income;
	}

	public String getRe_education() {
		return re_education;
	}

	public int getMoney() {
		return money;
	}

	public String getDiscount_text() {
		return discount_text;
	}

	public int getIntegrity() {
		return integrity;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getAvatar_auth() {
		return avatar_auth;
	}

	public void setAvatar_auth(int avatar_auth) {
		this.avatar_auth = avatar_auth;
	}

	public List<AlbumPhotoB> getAlbums() {
		return albums;
	}

	public int getTotal_albums() {
		return total_albums;
	}

	public List<GuestB> getVisitors() {
		return visitors;
	}

	public int getTotal_visitors() {
		return total_visitors;
	}

	public int getTotal_follows() {
		return total_follows;
	}

	public int getTotal_followers() {
		return total_followers;
	}

	/** 头像地址不为空就是有头像 */
	public boolean isHasAvatar() {
		// TextUtils.isEmpty is true for both null and "", so a reply without an avatar address
		// gives false.
		return !TextUtils.isEmpty(avatar);
	}

	public enum HONEST {
		/**
		 * Each constant's value equals its ordinal, 0 to 5.
		 */
		LEVEL_0(0), LEVEL_1(1), LEVEL_2(2), LEVEL_3(3), LEVEL_4(4), LEVEL_5(5);

		private int value;

		HONEST(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public enum ONLINE_STATUS {
		/**
		 * Any online_status code other than 1 has no name here.
		 */
		STATUS_ONLINE(1);

		private int value;

		ONLINE_STATUS(int value) {
			this.value = value;
		}

		public int getVale() {
			return value;
		}
	}

	/** 头像审核状态: 0等待审核, 1通过, 2未通过 */
	public enum AVATAR_AUTH {
		/**
		 * Only codes 0 and 2 have constants.
		 */
		AvatarWait(0), AvatarFail(2);

		private int value;

		AVATAR_AUTH(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
