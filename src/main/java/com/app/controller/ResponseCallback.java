package com.app.controller;

/**
 * 服务器回复, 在主线程调用; 请求失败时obj为null。
 */
public interface ResponseCallback<T> {
	void onResponse(T obj);
}
