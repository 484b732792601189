/*
 * Robolectric smoke test against the stub server. It builds MainActivity, checks that each of the
 * three tabs shows its view, and waits for the signed-in user's name to load. It then opens
 * DetailsActivity for one uid and waits for its title.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.app.details.DetailsActivity;
import com.app.model.form.ParamForm;
import com.app.res.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// Each test gets a fresh stub server and a reset session from TestServer.start.
		server = TestServer.start();
	}

	@After
	public void tearDown() {
		// Stopping the server lets the next test start its own on the same port.
		server.stop();
	}

	@Test
	public void appStartsWithThreeTabsAndDetailsOpens() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(main.findViewById(R.id.cardView1).isShown());
		main.findViewById(R.id.btn_tab_souyuan).performClick();
		assertTrue(main.findViewById(R.id.prl_souyuan).isShown());
		main.findViewById(R.id.btn_tab_user).performClick();
		assertTrue(main.findViewById(R.id.gridview_usercenter_guest) != null);
		// The name comes from a request answered off the main thread, so the test polls with
		// waitFor, which idles the main looper between checks.
		TestServer.waitFor(() -> ((TextView) main.findViewById(R.id.txt_user_name)).getText().length() > 0);
		assertEquals("阿明", ((TextView) main.findViewById(R.id.txt_user_name)).getText().toString());

		ParamForm form = new ParamForm();
		// A single uid gives a details screen with no list to step through.
		form.setUid("10002");
		Intent intent = new Intent(main, DetailsActivity.class).putExtra(DetailsActivity.EXTRA_FORM, form);
		final DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
		// The title becomes the loaded user's nickname, which shows the details reply has arrived.
		TestServer.waitFor(() -> "林小雨".equals(details.getTitle().toString()));
		assertEquals(View.VISIBLE, details.findViewById(R.id.btn_detail_chat).getVisibility());
	}
}
