/*
 * Client for the server's HTTP JSON API. Each public call builds query parameters and passes them
 * to request, which runs send on a two-thread pool; post then hands the parsed object, or null on
 * any failure, to the callback on the main thread. The logged-in user lives in AppSession, and
 * this class reads and writes it there. Successful greetings are also remembered in memory, so
 * they can be checked later in the same run without asking the server.
 */
package com.app.controller;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.app.model.AppSession;
import com.app.model.bean.SearchB;
import com.app.model.net.HttpProgress;
import com.app.model.protocol.AbilitiesB;
import com.app.model.protocol.AvatarUploadResultP;
import com.app.model.protocol.BaseProtocol;
import com.app.model.protocol.GreetP;
import com.app.model.protocol.UserDetailP;
import com.app.model.protocol.UsersP;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 服务器接口: HTTP + JSON, 请求在后台线程发出, 回调都在主线程, 请求失败时回调得到null。
 */
public class SearchApi {
	private String baseUrl;
	private Gson gson = new Gson();
	private ExecutorService executor = Executors.newFixedThreadPool(2);
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Synchronized because greet adds to it from main-thread callbacks while isGreeted may be
	 * called elsewhere; it holds uids only for this process's lifetime.
	 */
	private Set<String> greetedUids = Collections.synchronizedSet(new HashSet<String>());

	public SearchApi(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/** 登录用户, 和AppSession.getUser()是同一个对象 */
	public UserDetailP getCurrentUser() {
		return AppSession.getInstance().getUser();
	}

	public void setCurrentUser(UserDetailP user) {
		AppSession.getInstance().setUser(user);
	}

	/**
	 * prev为null时取第一页, 否则取prev的下一页(最后一页之后回到第一页)。search为null时按登录用户的择偶省份搜索。
	 */
	public void searchUsers(UsersP prev, SearchB search, ResponseCallback<UsersP> cb) {
		Map<String, String> params = pageParams(prev);
		if (search != null) {
			// Gson writes fields by their declared names, such as min_age, and leaves out null
			// strings but keeps int fields; so min_age 20 becomes min_age=20, and an unset max_age
			// is sent as 0.
			for (Map.Entry<String, JsonElement> e : gson.toJsonTree(search).getAsJsonObject().entrySet()) {
				params.put(e.getKey(), e.getValue().getAsString());
			}
		} else if (!TextUtils.isEmpty(getCurrentUser().getRe_province())) {
			params.put("province", getCurrentUser().getRe_province());
		}
		request("GET", "/api/users/search", params, null, UsersP.class, cb, null);
	}

	/** 只搜在线用户, 仅限VIP */
	public void searchOnlineUsers(UsersP prev, ResponseCallback<UsersP> cb) {
		request("GET", "/api/users/online", pageParams(prev), null, UsersP.class, cb, null);
	}

	private Map<String, String> pageParams(UsersP prev) {
		int page = 1;
		// With current_page 2 of 5 this asks for page 3; with 5 of 5, or no previous result, it
		// asks for page 1.
		if (prev != null && prev.getCurrent_page() < prev.getTotal_pages()) {
			page = prev.getCurrent_page() + 1;
		}
		// A LinkedHashMap keeps insertion order, so page is always the first query parameter.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("page", String.valueOf(page));
		return params;
	}

	public void greet(final String uid, String from, final ResponseCallback<GreetP> cb) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("uid", uid);
		params.put("from", from);
		request("POST", "/api/greet", params, null, GreetP.class, new ResponseCallback<GreetP>() {
			@Override
			public void onResponse(GreetP obj) {
				// Only a reply whose error code is ErrorNone records the uid; the caller's
				// callback is called in every case, with null on failure.
				if (obj != null && obj.getError() == BaseProtocol.Error.ErrorNone.getValue()) {
					greetedUids.add(uid);
				}
				cb.onResponse(obj);
			}
		}, null);
	}

	/** 本次运行中成功打过招呼 */
	public boolean isGreeted(String uid) {
		return greetedUids.contains(uid);
	}

	public void follow(String uid, ResponseCallback<BaseProtocol> cb) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("uid", uid);
		request("POST", "/api/follow", params, null, BaseProtocol.class, cb, null);
	}

	public void getAbilities(ResponseCallback<AbilitiesB> cb) {
		request("GET", "/api/abilities", new LinkedHashMap<String, String>(), null, AbilitiesB.class, cb, null);
	}

	/** uid为空时取登录用户自己的资料 */
	public void fetchUserDetail(String uid, ResponseCallback<UserDetailP> cb) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("uid", uid);
		request("GET", "/api/user", params, null, UserDetailP.class, cb, null);
	}

	public void uploadAvatar(final String file, final ResponseCallback<AvatarUploadResultP> cb, final HttpProgress progress) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				byte[] body = null;
				try {
					// The file is read fully into memory before sending, because send takes the
					// body as one byte array.
					body = readAll(new FileInputStream(new File(file)));
				} catch (Exception e) {
					// If the file cannot be read, the callback still gets null on the main thread,
					// as it does for a network failure.
					post(cb, null);
					return;
				}
				post(cb, send("POST", "/api/avatar", new LinkedHashMap<String, String>(), body, AvatarUploadResultP.class, progress));
			}
		});
	}

	private <T> void request(final String method, final String path, final Map<String, String> params,
			final byte[] body, final Class<T> type, final ResponseCallback<T> cb, final HttpProgress progress) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				post(cb, send(method, path, params, body, type, progress));
			}
		});
	}

	private <T> void post(final ResponseCallback<T> cb, final T result) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Runs on the main looper, so callbacks may touch views directly.
				cb.onResponse(result);
			}
		});
	}

	/** 发出请求并解析回复; 任何失败都返回null */
	private <T> T send(String method, String path, Map<String, String> params, byte[] body, Class<T> type, HttpProgress progress) {
		HttpURLConnection conn = null;
		try {
			StringBuilder url = new StringBuilder(baseUrl).append(path);
			String sep = "?";
			for (Map.Entry<String, String> e : params.entrySet()) {
				// Parameters always go into the query string, for POST as well; the body is used
				// only for raw uploads such as the avatar.
				url.append(sep).append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
				sep = "&";
			}
			conn = (HttpURLConnection) new URL(url.toString()).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod(method);
			if (body != null) {
				conn.setDoOutput(true);
				// Fixed-length mode sends Content-Length up front and streams the body without
				// buffering it all inside the connection.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				// The body goes out in 8192-byte pieces so that progress can be reported: a
				// 20000-byte body reports 8192, 16384 and then 20000, each out of 20000.
				for (int off = 0; off < body.length; off += 8192) {
					out.write(body, off, Math.min(8192, body.length - off));
					if (progress != null) {
						progress.onProgress(Math.min(off + 8192, body.length), body.length);
					}
				}
				out.close();
			}
			// Any status other than 200 counts as failure and gives null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// The reply is parsed straight from the stream as UTF-8 JSON into the requested type.
			return gson.fromJson(new InputStreamReader(conn.getInputStream(), "UTF-8"), type);
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				// The connection is released on success, failure and early return alike.
				conn.disconnect();
			}
		}
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		try {
			// Reads until read returns 0 or less; the stream is closed even if a read throws.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}
}
