package com.app.model.bean;

/**
 * 缘分页的用户分组。
 */
public class UserGroupUIB {
}
