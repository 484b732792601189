/*
 * Search criteria whose declared field names, not the setter names, become request parameter names
 * when SearchApi serializes the object with Gson; for example, setMinAge fills the parameter
 * min_age.
 */
package com.app.model.bean;

/**
 * 搜索条件, 字段名就是请求参数名; 0和空表示不限。
 */
public class SearchB {
	private String fields;
	private String province;
	private int min_age;
	private int max_age;
	private int min_height;
	private int max_height;
	private int min_income;

	public void setFields(String fields) {
		this.fields = fields;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setMinAge(int minAge) {
		this.min_age = minAge;
	}

	public void setMaxAge(int maxAge) {
		this.max_age = maxAge;
	}

	public void setMinHeight(int minHeight) {
		this.min_height = minHeight;
	}

	public void setMaxHeight(int maxHeight) {
		this.max_height = maxHeight;
	}

	public void setMinIncome(int minIncome) {
		this.min_income = minIncome;
	}
}
