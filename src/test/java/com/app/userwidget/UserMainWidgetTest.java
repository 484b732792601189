/*
 * Runs the user-center tab of MainActivity under Robolectric against a stub server started for
 * each test. openTab clicks the tab and waits for the user name to appear, which marks the
 * user-detail load as finished. Tests then read texts, drawable resource ids and the visitors
 * grid. They simulate an avatar pick by answering the activity-for-result request, and check page
 * links through the started intents. avatarAuthBranchesAndCaps skips the server and feeds
 * Gson-built details straight into showUserDetail. Server state is changed through setVip and
 * stop, and the tab is left and reopened when a fresh load is needed.
 */
package com.app.userwidget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.MainActivity;
import com.app.TestServer;
import com.app.controller.AppServices;
import com.app.model.protocol.UserDetailP;
import com.app.res.R;
import com.app.web.WebViewActivity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UserMainWidgetTest {
	// a real 3x2 PNG
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAMAAAACCAIAAAASFvFNAAAAEElEQVR4nGP4z8AAQQxwFgBB0gX7h/C5SAAAAABJRU5ErkJggg==";
	private StubServer server;
	/**
	 * The controller is kept so that an intent the widget starts can be delivered back to the
	 * running activity with newIntent.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private UserMainWidget widget;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		// The widget is only looked up here; tests that need its data call openTab, which triggers
		// the load.
		widget = (UserMainWidget) main.getWidget(MainActivity.TAB_USER);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String text(int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	private ImageView image(int id) {
		return (ImageView) widget.findViewById(id);
	}

	private int resId(int id) {
		// The drawable's source resource id, compared with R.drawable constants to tell which
		// image is shown.
		return shadowOf(image(id).getDrawable()).getCreatedFromResId();
	}

	private GridView grid() {
		return (GridView) widget.findViewById(R.id.gridview_usercenter_guest);
	}

	private void openTab() throws Exception {
		main.findViewById(R.id.btn_tab_user).performClick();
		// A non-empty name is taken as the sign that the detail response has been shown.
		TestServer.waitFor(() -> text(R.id.txt_user_name).length() > 0);
	}

	private void assertPage(String path) {
		// Takes the next started activity from the queue and checks it is WebViewActivity with the
		// server_url resource followed by path.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(main.getString(R.string.server_url) + path, intent.getStringExtra(WebViewActivity.EXTRA_URL));
	}

	@Test
	public void resumeShowsSignedInUser() throws Exception {
		openTab();
		// ids and texts are parallel arrays of nine entries, so ids[i] must show texts[i].
		int[] ids = { R.id.txt_user_name, R.id.txt_user_id, R.id.txt_user_money, R.id.tv_sale_info,
				R.id.btn_personal_data, R.id.tv_my_album, R.id.tv_user_looked_me_num, R.id.tv_myfollowed_num,
				R.id.tv_likeme_num };
		String[] texts = { "阿明", "ID: 10001", "120", "开通VIP会员，首月八折", "个人资料 60%", "相册(0)", "看过我(7)",
				"我关注(1)", "2" };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(texts[i], text(ids[i]));
		}
		assertEquals(R.drawable.user_avatar_boy_default, resId(R.id.imgview_user_avatar));
		assertEquals(View.GONE, image(R.id.imgview_user_avatar_state).getVisibility());
		assertEquals(R.drawable.honest__2, resId(R.id.iv_honest_level));
		// The id-card icon has a color filter set and the mobile icon has none, so the check tells
		// their two states apart.
		assertNotNull(image(R.id.iv_idcard_state).getColorFilter());
		assertNull(image(R.id.iv_mobile_state).getColorFilter());
		assertEquals(View.GONE, widget.findViewById(R.id.imageView_vip_opened).getVisibility());
		assertEquals(View.GONE, widget.findViewById(R.id.imageView_monthly_opened).getVisibility());
		// The progress bar is hidden once the load completes.
		assertFalse(widget.findViewById(R.id.pgb_user_main_widget_load).isShown());
		// 7 visitors, self dropped: 6; unpaid sees 5, the fifth "more"
		GridView grid = grid();
		assertTrue(grid.isShown());
		assertEquals(5, grid.getChildCount());
		// Cell tags hold visitor uids; the fifth cell, the "more" cell, has no uid tag.
		String[] uids = { "10002", "10003", "10005", "10006", null };
		for (int i = 0; i < 5; i++) {
			View cell = grid.getChildAt(i);
			assertEquals(uids[i], cell.findViewById(R.id.img_details_photos_photo).getTag());
			assertEquals(i == 4, cell.findViewById(R.id.txt_user_photo_more).isShown());
		}
		// the "more" cell recycled for another visitor drops the label
		View recycled = grid.getAdapter().getView(0, grid.getChildAt(4), grid);
		// The check is for GONE rather than not shown, so the label must be hidden by the adapter
		// itself and not just by a hidden parent.
		assertEquals(View.GONE, recycled.findViewById(R.id.txt_user_photo_more).getVisibility());
	}

	private void pick(File file) {
		// Tapping the avatar must start a GET_CONTENT picker for result; the file URI is returned
		// as its answer, as a picker would.
		widget.findViewById(R.id.imgview_user_avatar).performClick();
		Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	@Test
	public void avatarPickedPreviewedAndUploaded() throws Exception {
		openTab();
		// as a real decoder: no image, null (the file is missing: the shadow's ImageDecoder fails on bad data)
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// a file that does not decode: previewed with the waiting badge, not uploaded
		pick(new File(main.getCacheDir(), "gone.jpg"));
		// The file does not decode, yet the preview still shows the waiting badge and the local
		// avatar_auth becomes 3.
		assertTrue(image(R.id.imgview_user_avatar_state).isShown());
		assertEquals(R.drawable.avatar_auth_0_yf, resId(R.id.imgview_user_avatar_state));
		assertEquals(3, AppServices.getSearchApi().getCurrentUser().getAvatar_auth());
		final UserDetailP[] fetched = new UserDetailP[1];
		// The server's copy shows no avatar was uploaded; the one-element array lets the callback
		// lambda pass the result out.
		AppServices.getSearchApi().fetchUserDetail("", detail -> fetched[0] = detail);
		TestServer.waitFor(() -> fetched[0] != null);
		assertEquals("", fetched[0].getAvatar());

		// Turned back on so the shadow decoder accepts the written file.
		ShadowBitmapFactory.setAllowInvalidImageData(true);
		byte[] png = Base64.decode(PNG, Base64.DEFAULT);
		File file = new File(main.getCacheDir(), "good.png");
		FileOutputStream out = new FileOutputStream(file);
		out.write(png);
		out.close();
		pick(file);
		TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("头像上传成功，等待审核", ShadowToast.getTextOfLatestToast());
		assertTrue(image(R.id.imgview_user_avatar_state).isShown());
		assertEquals(R.drawable.avatar_auth_0_yf, resId(R.id.imgview_user_avatar_state));
		// the returned URL serves the uploaded bytes and is what the avatar shows
		InputStream in = new URL(AppServices.getSearchApi().getCurrentUser().getAvatar()).openStream();
		assertArrayEquals(png, in.readAllBytes());
		in.close();
		final ImageView avatar = image(R.id.imgview_user_avatar);
		// The avatar is polled until it holds a bitmap of height 2, the decoded file, rather than
		// a resource drawable.
		TestServer.waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getHeight() == 2);
	}

	@Test
	public void visitorTapRunsVipCheck() throws Exception {
		openTab();
		// For a non-VIP user, tapping a visitor opens the VIP dialog. Its buy button closes the
		// dialog and opens the member page, while ignore closes it and starts nothing.
		grid().getChildAt(0).findViewById(R.id.img_details_photos_photo).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btn_dialog_buy_vip_update).performClick();
		assertFalse(dialog.isShowing());
		assertPage("/medal/member");
		grid().getChildAt(1).findViewById(R.id.img_details_photos_photo).performClick();
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_dialog_buy_vip_ignore).performClick();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// VIP: all six visitors, and a tap opens the VIP settings
		server.setVip(true);
		// Leaving the tab and coming back reloads the details, so the server's new VIP state is
		// picked up.
		main.findViewById(R.id.btn_tab_yuanfen).performClick();
		main.findViewById(R.id.btn_tab_user).performClick();
		TestServer.waitFor(() -> widget.findViewById(R.id.imageView_vip_opened).isShown());
		// A VIP sees the whole list of six visitors, with no "more" cell.
		assertEquals(6, grid().getAdapter().getCount());
		grid().getChildAt(0).findViewById(R.id.img_details_photos_photo).performClick();
		assertPage("/vip/settings");
	}

	@Test
	public void linksOpenTheirPages() throws Exception {
		openTab();
		// ids and paths are parallel, 13 each; two entries lead to the same info page.
		int[] ids = { R.id.layout_my_info, R.id.btn_personal_data, R.id.tv_my_album, R.id.layout_my_verfity,
				R.id.layout_settings_item, R.id.layout_request_condition, R.id.layout_credit_authy, R.id.layout_yfzs,
				R.id.layout_app_store, R.id.layout_who_has_seen_me, R.id.tv_myfollowed_num, R.id.layout_mygift,
				R.id.layout_hivoice };
		String[] paths = { "/user/info", "/user/info", "/user/album", "/user/verify", "/settings",
				"/user/request_condition", "/user/credit_auth", "/yfzs", "/appstore", "/user/visitors",
				"/user/followed", "/user/gift", "/hivoice" };
		for (int i = 0; i < ids.length; i++) {
			// performClick returns true only when a click listener is set, so this also checks
			// that each view is wired.
			assertTrue(widget.findViewById(ids[i]).performClick());
			assertPage(paths[i]);
		}
		// This link starts MainActivity again with the yuanfen tab as an extra. Robolectric does
		// not deliver that intent by itself, so newIntent hands it to the running activity, which
		// then shows the card view and hides this widget.
		widget.findViewById(R.id.txt_user_toyuanfen).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(MainActivity.TAB_YUANFEN, intent.getIntExtra(MainActivity.EXTRA_TAB, -1));
		controller.newIntent(intent);
		assertTrue(main.findViewById(R.id.cardView1).isShown());
		assertFalse(widget.isShown());
	}

	@Test
	public void serverDownHidesLoadingAndReportsError() throws Exception {
		// With the server stopped before the tab opens, the progress bar shows at once and is
		// hidden after the network error toast.
		server.stop();
		main.findViewById(R.id.btn_tab_user).performClick();
		assertTrue(widget.findViewById(R.id.pgb_user_main_widget_load).isShown());
		TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(main.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		assertFalse(widget.findViewById(R.id.pgb_user_main_widget_load).isShown());
	}

	@Test
	public void avatarAuthBranchesAndCaps() throws Exception {
		// [avatar_auth, sex, badge (0: hidden), avatar]
		int[][] cases = { { 0, 1, R.drawable.avatar_auth_0_yf, R.drawable.avatar_default },
				{ 1, 1, 0, R.drawable.avatar_default },
				{ 2, 1, R.drawable.avatar_auth_2_yf, R.drawable.user_avatar_boy_default },
				{ 7, 2, 0, R.drawable.user_avatar_girl_default } };
		for (int[] c : cases) {
			// Gson's fromJson on a string parses leniently, so the unquoted keys and single quotes
			// are accepted. Visibility is compared directly because the tab is never opened, which
			// makes isShown false.
			widget.showUserDetail(new Gson().fromJson("{avatar:'',avatar_auth:" + c[0] + ",sex:" + c[1]
					+ ",total_visitors:250,total_followers:100}", UserDetailP.class));
			assertEquals(c[2] != 0, image(R.id.imgview_user_avatar_state).getVisibility() == View.VISIBLE);
			if (c[2] != 0) {
				assertEquals(c[2], resId(R.id.imgview_user_avatar_state));
			}
			assertEquals(c[3], resId(R.id.imgview_user_avatar));
		}
		// The counts of 250 and 100 are both shown as 99.
		assertEquals("看过我(99)", text(R.id.tv_user_looked_me_num));
		assertEquals("99", text(R.id.tv_likeme_num));
	}
}
