/*
 * Robolectric tests of the user details screen against the stub server. Each screen is opened
 * through the app's router, and the started Intent is fed back to build DetailsActivity. Results
 * are checked through the Intents that clicks start, read one at a time from the shadow
 * application, and through toasts, alert dialogs and view text. Waits use TestServer.waitFor so
 * that server replies reach the main looper.
 */
package com.app.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.MainActivity;
import com.app.TestServer;
import com.app.controller.AppServices;
import com.app.controller.ResponseCallback;
import com.app.controller.SearchApi;
import com.app.model.AppSession;
import com.app.model.form.ParamForm;
import com.app.model.protocol.GreetP;
import com.app.res.R;
import com.app.web.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DetailsJobsTest {
	private StubServer server;
	/**
	 * Kept from the last open call so a test can deliver a new Intent to the same activity.
	 */
	private ActivityController<DetailsActivity> controller;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** opens details the way the app does */
	private DetailsActivity open(ParamForm form, final String nickname) throws Exception {
		// The router only starts an activity, so the Intent is taken back from the shadow
		// application and used to build DetailsActivity.
		AppServices.getAppController().getRouter().openUserDetail(form);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		controller = Robolectric.buildActivity(DetailsActivity.class, intent).setup();
		final DetailsActivity a = controller.get();
		// A title matching the nickname shows that the details reply was applied; a null nickname
		// skips the wait for loads expected to fail.
		if (nickname != null)
			TestServer.waitFor(() -> nickname.equals(String.valueOf(a.getTitle())));
		return a;
	}

	private DetailsActivity open(String uid, String nickname) throws Exception {
		ParamForm form = new ParamForm();
		form.setUid(uid);
		return open(form, nickname);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** the URL of the next page opened through the host, or null */
	private static String openedUrl() {
		// getNextStartedActivity removes the Intent it returns, so successive calls read the
		// opened pages in click order, and a click that starts nothing reads null.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (i == null)
			return null;
		assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
		return i.getStringExtra(WebViewActivity.EXTRA_URL);
	}

	private static ViewGroup host(Activity a) {
		// The first child of the content view. Tests treat its child 0 as the DetailsWidget and
		// its child 1 as a view that must be gone once loading ends.
		return (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static void waitToast(final String msg) throws Exception {
		// Polls until the latest toast carries exactly this text.
		TestServer.waitFor(() -> msg.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void showsUserDetails() throws Exception {
		DetailsActivity a = open("10002", "林小雨");
		// These are the stub user's formatted fields: age with a unit, height in cm, labelled
		// education, distance, and province joined to city by a colon.
		assertEquals("24岁", text(a, R.id.txt_age));
		assertEquals("163cm", text(a, R.id.txt_tall));
		assertEquals("学历: 本科", text(a, R.id.txt_degree));
		assertEquals("1.2km", text(a, R.id.txt_distance));
		assertEquals("北京:海淀", text(a, R.id.txt_province));
		// The honest_4 drawable must be shown for this user's honesty level.
		assertEquals(R.drawable.honest_4, shadowOf(((ImageView) a.findViewById(R.id.img_lever)).getDrawable()).getCreatedFromResId());
		for (int id : new int[] { R.id.image_vip, R.id.image_saysomehing, R.id.img_identify, R.id.img_phone })
			assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
		assertEquals("喜欢安静的午后和一本好书。", text(a, R.id.txt_details_monologue));
		assertEquals("星座: 双鱼座", text(a, R.id.txt_star));
		assertEquals("婚后是否与父母同住: 愿意", text(a, R.id.txt_livewithparent_after_marry));
		assertEquals("年龄: 25-32", text(a, R.id.txt_request_condition_ranger_age));
		GridView grid = (GridView) a.findViewById(R.id.gdv_details_photos);
		// Seven cells, with the cell at index 4 showing the more label.
		assertEquals(7, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, grid.getChildAt(4).findViewById(R.id.txt_details_photo_more).getVisibility());
		// Chat is shown and greet hidden, follow already reads as followed, and next is hidden
		// because the form holds one uid.
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_detail_chat).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.btn_detail_greet).getVisibility());
		assertEquals("已关注", text(a, R.id.btn_detail_follow));
		assertEquals(View.GONE, a.findViewById(R.id.btn_detail_next).getVisibility());
		// A viewer without VIP sees QQ and phone masked behind a VIP notice.
		assertEquals("QQ: 开通VIP可见", text(a, R.id.txt_qq));
		assertEquals("手机: 开通VIP可见", text(a, R.id.txt_phone));
	}

	@Test
	public void greetShowsGreetedAtOnceAndKeepsIt() throws Exception {
		DetailsActivity a = open("10003", "王静");
		assertEquals("打招呼", text(a, R.id.btn_detail_greet));
		click(a, R.id.btn_detail_greet);
		// The label changes on the click itself, before the toast confirms the greet, and it stays
		// changed afterwards.
		assertEquals("已打招呼", text(a, R.id.btn_detail_greet));
		waitToast("招呼已发送");
		assertEquals("已打招呼", text(a, R.id.btn_detail_greet));
	}

	@Test
	public void followIsRecordedAndFlagsTheFavouriteList() throws Exception {
		DetailsActivity a = open("10003", "王静");
		assertEquals("关注", text(a, R.id.btn_detail_follow));
		click(a, R.id.btn_detail_follow);
		assertEquals("已关注", text(a, R.id.btn_detail_follow));
		// TestServer.start cleared this flag, so its turning true shows the follow reply was
		// handled.
		TestServer.waitFor(() -> AppSession.getInstance().getIfFavoriteListFresh());
		// Reopening loads the user from the server again, which now reports the follow.
		DetailsActivity again = open("10003", "王静");
		assertEquals("已关注", text(again, R.id.btn_detail_follow));
	}

	@Test
	public void chatAndGiftOpenTheirPages() throws Exception {
		DetailsActivity a = open("10002", "林小雨");
		click(a, R.id.btn_detail_chat);
		// Both pages open in WebViewActivity with the viewed uid in the query.
		assertTrue(openedUrl().endsWith("/chat?uid=10002"));
		click(a, R.id.btn_detail_sendgift);
		assertTrue(openedUrl().endsWith("/gift?uid=10002"));
	}

	@Test
	public void unpaidViewerIsSentToPay() throws Exception {
		DetailsActivity a = open("10002", "林小雨");
		// For a viewer without VIP the online state is replaced by a notice, and tapping it shows
		// the pay dialog instead.
		assertEquals("VIP会员可见", text(a, R.id.txt_onlinestate));
		click(a, R.id.txt_onlinestate);
		assertEquals(a.getString(R.string.nearby_pay_online_details),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		click(a, R.id.layout_qq);
		// The QQ and phone rows each send such a viewer to the payment page.
		assertTrue(openedUrl().endsWith("/payment"));
		click(a, R.id.layout_cellphone);
		assertTrue(openedUrl().endsWith("/payment"));
	}

	@Test
	public void photoMoreAndAvatarOpenTheirPages() throws Exception {
		DetailsActivity a = open("10002", "林小雨");
		GridView grid = (GridView) a.findViewById(R.id.gdv_details_photos);
		// Cell 1 opens that photo's image; cell 4, the more cell, opens the album page instead.
		grid.getChildAt(1).findViewById(R.id.img_details_photos_photo).performClick();
		assertTrue(openedUrl().endsWith("/img/u2_2.png"));
		grid.getChildAt(4).findViewById(R.id.img_details_photos_photo).performClick();
		assertTrue(openedUrl().endsWith("/user/album?uid=10002"));
		click(a, R.id.imgview_user_avatar);
		// The avatar opens the profile page for the same uid.
		assertTrue(openedUrl().endsWith("/user/profile?uid=10002"));
	}

	@Test
	public void nextAndPrevWalkTheUidsAndANewIntentLoadsItsUser() throws Exception {
		ParamForm form = new ParamForm();
		// Two uids starting at index 0, so next is shown and leads to the second user.
		form.setUids(Arrays.asList("10002", "10003"), 0);
		final DetailsActivity a = open(form, "林小雨");
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_detail_next).getVisibility());
		click(a, R.id.btn_detail_next);
		TestServer.waitFor(() -> "王静".equals(String.valueOf(a.getTitle())));
		// Next reloads inside the same activity and starts no new one.
		assertNull(openedUrl());
		((DetailsWidget) host(a).getChildAt(0)).onPrevPage();
		// onPrevPage, called on the widget directly just above, returns to index 0 and the first
		// user.
		TestServer.waitFor(() -> "林小雨".equals(String.valueOf(a.getTitle())));

		ParamForm single = new ParamForm();
		single.setUid("10006");
		// The new Intent replaces the form in the running activity, dropping back to a single uid.
		controller.newIntent(new Intent(a, DetailsActivity.class).putExtra(DetailsActivity.EXTRA_FORM, single));
		TestServer.waitFor(() -> "刘佳".equals(String.valueOf(a.getTitle())));
		// This user has no distance, so that row is hidden, and there are three photo cells.
		assertEquals(View.GONE, a.findViewById(R.id.txt_distance).getVisibility());
		assertEquals(3, ((GridView) a.findViewById(R.id.gdv_details_photos)).getAdapter().getCount());
	}

	@Test
	public void unknownUserOrServerDownEndsLoading() throws Exception {
		DetailsActivity a = open("99999", null);
		// An unknown uid ends with the server's reason as a toast and the loading view hidden.
		waitToast("该用户不存在");
		assertEquals(View.GONE, host(a).getChildAt(1).getVisibility());
		server.stop();
		DetailsActivity b = open("10002", null);
		// With the server down, the network error string is shown and loading still ends.
		waitToast(b.getString(R.string.network_error));
		assertEquals(View.GONE, host(b).getChildAt(1).getVisibility());
	}

	@Test
	public void failedGreetShowsTheReasonAndReverts() throws Exception {
		final GreetP[] earlier = new GreetP[1];
		// greeted in an earlier run of the app: this run does not know it, the server does
		new SearchApi(RuntimeEnvironment.getApplication().getString(R.string.server_url)).greet("10003", "test",
				new ResponseCallback<GreetP>() {
					@Override
					public void onResponse(GreetP obj) {
						earlier[0] = obj;
					}
				});
		// Waits for that greet to finish, so the server already holds it when the screen opens.
		TestServer.waitFor(() -> earlier[0] != null);
		DetailsActivity a = open("10003", "王静");
		// The screen still offers greet, since the app's own SearchApi never saw the earlier
		// greet.
		assertEquals("打招呼", text(a, R.id.btn_detail_greet));
		click(a, R.id.btn_detail_greet);
		assertEquals("已打招呼", text(a, R.id.btn_detail_greet));
		waitToast("您已经和TA打过招呼了");
		// After the failure toast with the server's reason, the label reverts and the button is
		// clickable again.
		assertEquals("打招呼", text(a, R.id.btn_detail_greet));
		assertTrue(a.findViewById(R.id.btn_detail_greet).isClickable());
	}

	@Test
	public void vipViewerSeesOnlineStateButContactsStayMasked() throws Exception {
		// The stub now reports the signed-in user as VIP.
		server.setVip(true);
		// the signed-in user is loaded by the user tab
		Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.btn_tab_user).performClick();
		// Waits until the session holds the VIP user before opening details.
		TestServer.waitFor(() -> AppSession.getInstance().getUser().isVip());
		DetailsActivity a = open("10002", "林小雨");
		// Even for a VIP viewer the contacts stay hidden, now behind the other user's privacy
		// notice, while the online state is shown.
		assertEquals("QQ: 对方设置了保密", text(a, R.id.txt_qq));
		assertEquals("手机: 对方设置了保密", text(a, R.id.txt_phone));
		assertEquals("在线", text(a, R.id.txt_onlinestate));
		click(a, R.id.txt_onlinestate);
		// No pay dialog appears, and the QQ row opens no payment page.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		click(a, R.id.layout_qq);
		assertNull(openedUrl());
	}
}
