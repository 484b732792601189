package com.app.model.protocol;

/**
 * 关注我的人。
 */
public class FollowersP extends BaseProtocol {
}
