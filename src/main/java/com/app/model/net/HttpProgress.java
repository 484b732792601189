/*
 * Callback that reports how much of an upload has been sent out of its total.
 */
package com.app.model.net;

/**
 * 上传进度。
 */
public interface HttpProgress {
	void onProgress(long sent, long total);
}
