/*
 * Queues a URL with the system download service and returns its id, showing a notification while
 * it runs and after it finishes.
 */
package com.app.controller;

import android.content.Context;
import android.net.Uri;

/**
 * 交给系统下载服务下载文件。
 */
public class DownloadManager {
	private Context context;

	public DownloadManager(Context context) {
		this.context = context;
	}

	public long download(String url) {
		// Fully qualified, because this class has the same simple name as the platform
		// DownloadManager.
		android.app.DownloadManager dm = (android.app.DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		android.app.DownloadManager.Request request = new android.app.DownloadManager.Request(Uri.parse(url));
		request.setNotificationVisibility(android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		return dm.enqueue(request);
	}
}
