package com.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.app.model.AppSession;
import com.app.model.protocol.UserDetailP;
import com.app.res.R;

import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Starts the stand-in server on the port of the app's server_url setting, and runs the main looper
 * while the app's requests are answered on background threads.
 */
public class TestServer {
	/** Also clears the session, which a sandbox keeps from one test to the next. */
	public static StubServer start() throws Exception {
		AppSession.getInstance().setUser(new UserDetailP());
		AppSession.getInstance().setIfFavoriteListFresh(false);
		String url = RuntimeEnvironment.getApplication().getString(R.string.server_url);
		StubServer server = new StubServer(new URL(url).getPort());
		server.start();
		return server;
	}

	/** Idles the main looper until the condition holds (10 s at most). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}
}
